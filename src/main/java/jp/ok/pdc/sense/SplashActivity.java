/*
 * Shows a splash layout with no title bar, then hands off to the main activity after a short
 * delay. The hand-off is a runnable posted on a handler kept in a field, so the pending callback
 * can still be removed when the activity is destroyed. A separate method reports whether an
 * active, connected network exists.
 */
package jp.ok.pdc.sense;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

/**
 * スプラッシュ画面用アクティビティ
 */
public class SplashActivity extends Activity {
	/** テストモード */
	private static final boolean IS_TEST_MODE = false;
	/** LogCatに出力するか */
	private static final boolean IS_LOG_OUTPUT = false;
	
	private final static int		SITE_ID = 0;				// サイトID
	private final static String	SITE_KEY = "YOUR_SITE_KEY";	// サイトキー
	private final static int		CAMPAIGN_ID = 0;					// キャンペーンID
	private final static boolean	APP_DRIVER = false;					// 広告表示フラグ
	// App-driver
	private final static String	APP_DRIVER_ADVERTISEMENT = "install";
	private Handler hdl;
	
	/**
	 * Activity生成時処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// ウィンドウのタイトルを消す
		setContentView(R.layout.splash);												// splash.xmlからレイアウトを読み出す
		
		// 0.5秒後に遷移
		hdl = new Handler();
		// The handler is created in onCreate, so the runnable runs once on the main thread after
		// 500 ms.
		hdl.postDelayed( new splashHandler(), 500);
	}
	
	/**
	 * イントロ表示完了後に次画面に遷移
	 */
	class splashHandler implements Runnable {
		@Override
		public void run() {
			Intent i = new Intent(getApplication(), SenseActivity.class);		// インテント構築
			startActivity(i);																			// 次画面へ遷移
			// Finishing takes the splash off the back stack, so pressing back from the next screen
			// does not return here.
			finish();																						// 終了
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("SplashActivity", "### onStop ###");
	}
	
	/**
	 * 終了時処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the delay is up starts no next screen.
		hdl.removeCallbacksAndMessages(null);
		Log.d("SplashActivity", "### onDestroy ###");
	}
	
	/**
	 *  ネット接続確認
	 */
	public boolean isConnectionNetwork(){
		Log.d("SplashActivity", "isConnectionNetwork");
		boolean connection = false;
		
		ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is why that case is
		// checked first.
		NetworkInfo info = manager.getActiveNetworkInfo();
		
		if( info == null ){
			Log.d( "SplashActivity" , "ネットワークに接続されていません" );
			return false;
		}
		
		// A network that is present but not connected also yields false; only a connected one
		// yields true.
		if( info.isConnected() ){
			Log.d( "SplashActivity" , "ネットワークに接続されています" );
			connection = true;
		}else{
			Log.d( "SplashActivity" , "ネットワークに接続されていません" );
			return false;
		}
		
		return connection;
	}
}
