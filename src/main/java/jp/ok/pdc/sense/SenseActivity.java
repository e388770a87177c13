/*
 * Runs the cocos2d OpenGL view inside an Android Activity and connects the game scenes to the
 * platform. Lifecycle callbacks drive the shared director and the sound classes, and the back and
 * menu keys go to the running scene. SNSShowDialog captures the screen on the GL thread,
 * sns_dialog_handler then shows a chooser on the UI thread, and each choice starts a Twitter or
 * Facebook upload, an e-mail share chooser or a save to external storage. Those paths share
 * SNSUploadFlag, SNSUploadDialog, SNS_CaptureImage and savePath: a path sets the flag and shows
 * the progress dialog, and its closing alert or its failure branch clears them.
 */
package jp.ok.pdc.sense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ad.android.AdGeneration;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.twitter.android.TwitterApp;
import com.twitter.android.TwitterSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.ok.pdc.sense.sound.SoundLib;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;

import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class SenseActivity extends Activity {
    
    /**
     * Assigned only in comAd; getCapture and loadBitmapFromFile call Ad.geHeight(), so comAd must
     * have run before either of them.
     */
    private AdGeneration Ad;
    private RelativeLayout adL;
	/**
	 * Path of the temporary JPEG written by saveRootToImage, read later by the Twitter and e-mail
	 * tasks; null when saving failed or after some paths delete the file.
	 */
	public  String 			 savePath;
	protected CCGLSurfaceView _glSurfaceView;
	/**
	 * Message codes for sns_dialog_handler; 0 selects the capture-error alert and any other value
	 * selects the share chooser.
	 */
	private static final int HANDLER_CAPTURE_ERROR = 0;
	private static final int HANDLER_DISP_SNS_DIALOG = 1;
	/**
	 * Set in onCreate and cleared by the first onStart, so runWithScene(TitleScene) runs once per
	 * Activity instance and later restarts keep the current scene.
	 */
	private boolean isInitBootup;			//trueなら初めての起動（プリロードするため）
    private TwitterApp mTwitterApp;
    Facebook facebook  = new Facebook("YOUR_FACEBOOK_APP_ID");
	AsyncFacebookRunner runner = new AsyncFacebookRunner(facebook);
	/**
	 * Frame captured by SNSShowDialog and passed to whichever share path is chosen;
	 * SNS_CaptureImageRelease recycles it.
	 */
	Bitmap SNS_CaptureImage;
	ProgressDialog SNSUploadDialog;
	/**
	 * True while a share is running; SNSShowDialog ignores calls until an alert's OK button or a
	 * failure branch resets it.
	 */
	boolean SNSUploadFlag = false;
	/**
	 * True from the start of a capture until the chooser or the capture-error alert is closed, so
	 * repeated taps cannot queue a second capture.
	 */
	private boolean isShowSnsDialog = false;
	
    /**
     * Gives other classes a way to post to the Handler below; it is created with the Activity on
     * the main thread, so handleMessage runs there.
     */
    public Handler getHandler() {
        return handler;
    }
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's what field is ignored; onCreateDialog builds the same ranking-reset
            // confirmation for every id, so any message here asks to reset the ranking.
            showDialog(HANDLER_CAPTURE_ERROR);
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {

        // The id is not checked; the Activity's managed-dialog mechanism caches the dialog it
        // returns per id and reuses it on later showDialog calls.
        return new AlertDialog.Builder(this)
            .setTitle(R.string.RankingResetTitle)
            .setMessage(R.string.RankingResetWording)
            .setCancelable(true)
            .setPositiveButton(R.string.RankingResetOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button resets; Cancel, back or a touch outside just closes
                    // the dialog.
                    RankingScene.resetRanking();
                }
            })
            .setNegativeButton(R.string.RankingResetCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // don't show the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView, or the platform throws; the
        // two flags make the window full screen and stop the screen from dimming during play.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // attach the OpenGL view to a window
        _glSurfaceView = new CCGLSurfaceView(this);
        setContentView(_glSurfaceView);
        
        isInitBootup = true;
		
        // タイトルシーンBGMのプリロード
        SoundEngine.sharedEngine().preloadSound(this, R.raw.bgm);
        
    }
    
    // アプリが動き出してからの設定はここに記述する
    @Override
    public void onStart() {
        super.onStart();
        
        // 画面表示
        CCDirector.sharedDirector().attachInView(_glSurfaceView);
        
        // FPS表示なし
        CCDirector.sharedDirector().setDisplayFPS(false);
        
        // 画面を縦向きに固定
        CCDirector.sharedDirector().setDeviceOrientation(1);
        
        // 画面描画間隔を1/30秒に設定する
        CCDirector.sharedDirector().setAnimationInterval(1 / 30.0f);
        
        // タイトルシーンを実行
        if (isInitBootup) {
        	// Cleared before runWithScene so this branch cannot run again for this instance.
        	isInitBootup = false;
        	CCDirector.sharedDirector().runWithScene(TitleScene.scene());
        }
        else {
			// シーンから戻ってくるとき反映される
        	SNSUploadFlag = false;
		}
		
		// The sound setting is applied on every start, so a change made in OptionScene holds after
		// returning to the game.
		SoundLib.sharedSound().setSoundEnabled(OptionScene.getSoundState());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Pause and resume mirror each other: the director, the BGM and SoundLib are stopped here
        // and restarted in onResume.
        CCDirector.sharedDirector().pause();
        SenseUtil.stopBGM();

		SoundLib.sharedSound().activity_pause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        CCDirector.sharedDirector().resume();
        SenseUtil.playBGM();
        
		SoundLib.sharedSound().activity_resume(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // BGM is stopped again here as well as in onPause.
        SenseUtil.stopBGM();
    }
    
    @Override
    protected void onDestroy() {
        // アクティビティ終了処理
    	handler = null;
    	// getHandler returns null after this point; ending the director before super.onDestroy
    	// stops the scene loop while the Activity still exists.
    	_glSurfaceView = null;
        CCDirector.sharedDirector().end();
		SoundLib.sharedSound().activity_destroy();
    	super.onDestroy();
    }
    
    /**
     * Saves the image to the temporary file first, then uploads only when a Twitter access token
     * is already stored; after authorize() this method starts no upload itself, so the user has to
     * pick Twitter again.
     */
    public void twitterShowContributeDialog(Bitmap bitmap)
    {
	    Log.d("twitter", "ツイッター投稿開始");
		// 一時画像ファイルの保存（パス取得）
		savePath = saveRootToImage(bitmap);
	    mTwitterApp = new TwitterApp(this,  "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		if(!mTwitterApp.hasAccessToken()) 
		{
		    mTwitterApp.authorize();
		}
		else 
		{ 
			// The task shows the progress dialog, uploads the file at savePath and ends in
			// twitterShowAlert on success.
			new imageTransToTwitter().execute();
		}
    }
    
    /**
     * Built inside runOnUiThread so it can be called from any thread; the dialog cannot be
     * cancelled, so OK is its only exit.
     */
    public void twitterShowAlert(){
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        // ダイアログの表示を行う
				Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
				builder.setTitle(R.string.SNSTwitterTitle);
				builder.setMessage(R.string.SNSTwitterFinishPost);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.SNSTwitterOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						// OK ends the Twitter share: it clears the flag, closes the progress
						// dialog and deletes the temporary image.
						SNSUploadFlag = false;
						if(SNSUploadDialog != null)
						{
							SNSUploadDialog.cancel();
							SNSUploadDialog = null;
						}
						// ツイッター送信後は、送信用画像を削除
						fileDelete(new File(savePath));
						savePath = null;
					}
				});
				builder.create().show();
			}
		});
    }

    /**
     * The progress dialog is built here but shown only after authorization completes;
     * FORCE_DIALOG_AUTH asks for the dialog login, requesting the offline_access and
     * publish_stream permissions.
     */
    public void facebookShowContributeDialog(final Bitmap bitmap) {
		SNSUploadFlag = true;
		SNSUploadDialog = new ProgressDialog(SenseActivity.this);
		SNSUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SNSUploadDialog.setCancelable(false);
		SNSUploadDialog.setMessage(getApplicationContext().getString(R.string.SNSMessageSending));
    	// Authorization results that come back through another Activity reach this listener
    	// through facebook.authorizeCallback in onActivityResult.
    	facebook.authorize(this, new String[]{"offline_access","publish_stream"}, Facebook.FORCE_DIALOG_AUTH,new DialogListener() 
    	{
	        @Override
	        public void onComplete(Bundle values) 
	        {
				SNSUploadDialog.show();
				Bundle params = new Bundle();
				try 
				{
	                ByteArrayOutputStream os = new ByteArrayOutputStream();
	                // JPEG quality 90 keeps the upload smaller than the quality-100 files saved
	                // elsewhere; the bytes go in the "source" parameter that the me/photos POST
	                // reads.
	                bitmap.compress(CompressFormat.JPEG, 90, os);
	                os.flush();
	                byte[] imgData = os.toByteArray();
	                os.close();
	                params.putByteArray("source", imgData);
				} 
				catch (IOException e1) 
				{
					e1.printStackTrace();
				}

	        	// On network or API failures the image is released and the dialog closed, with no
	        	// alert. The alert and its OK button are reached only through onComplete.
	        	runner.request("me/photos", params, "POST", new RequestListener() {

					@Override
					public void onMalformedURLException(MalformedURLException e,
							Object state) {
						// 画像を解放
						SNS_CaptureImageRelease();
						SNSUploadFlag = false;
						SNSUploadDialog.dismiss();
						SNSUploadDialog = null;
					}

					@Override
					public void onIOException(IOException e, Object state) {
						// 画像を解放
						SNS_CaptureImageRelease();
						SNSUploadFlag = false;
						SNSUploadDialog.dismiss();
						SNSUploadDialog = null;
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {
						// 画像を解放
						SNS_CaptureImageRelease();
						SNSUploadFlag = false;
						SNSUploadDialog.dismiss();
						SNSUploadDialog = null;
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						// 画像を解放
						SNS_CaptureImageRelease();
						SNSUploadFlag = false;
						SNSUploadDialog.dismiss();
						SNSUploadDialog = null;
					}

					@Override
					public void onComplete(String response, Object state) {
						// Success releases the image but leaves the flag and progress dialog to
						// the OK button in facebookShowAlert.
						SNS_CaptureImageRelease();
						facebookShowAlert();
					}
	        	}, null);
	        }
	
	        @Override
	        public void onFacebookError(FacebookError error) {
				// Failure or cancel during authorization clears the same state as the request
				// failures; the progress dialog was never shown, and dismiss on it is harmless.
				SNS_CaptureImageRelease();
				SNSUploadFlag = false;
				SNSUploadDialog.dismiss();
				SNSUploadDialog = null;
	        }
	
	        @Override
	        public void onError(DialogError e) {
				SNS_CaptureImageRelease();
				SNSUploadFlag = false;
				SNSUploadDialog.dismiss();
				SNSUploadDialog = null;
	        }
	
	        @Override
	        public void onCancel() {
				SNS_CaptureImageRelease();
				SNSUploadFlag = false;
				SNSUploadDialog.dismiss();
				SNSUploadDialog = null;
	        }
	    });
    }

	/**
	 * Built inside runOnUiThread so it can be called from whatever thread delivers the request
	 * callback; OK clears the flag and closes the progress dialog.
	 */
	public void facebookShowAlert(){
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        // ダイアログの表示を行う
				Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
				builder.setTitle(R.string.SNSFacebookTitle);
				builder.setMessage(R.string.SNSFacebookFinishPost);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.SNSFacebookOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						SNSUploadFlag = false;
						SNSUploadDialog.dismiss();
						SNSUploadDialog = null;									
					}
				});
				builder.create().show();
			}
		});
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Every activity result is forwarded so the Facebook object can finish an authorization it
	    // started in another Activity.
	    facebook.authorizeCallback(requestCode, resultCode, data);
	    Log.d("facebook","<authorizeCallback> data : "+data);
	}

	/**
	 * Network errors during logout are reported with a toast; the user stays in the game either
	 * way.
	 */
	public void facebookLogout(){
		try {
			facebook.logout(getApplicationContext());
		} catch (MalformedURLException e) {
			e.printStackTrace();
	    	Toast.makeText(getApplicationContext(),R.string.NetworkError, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
	    	Toast.makeText(getApplicationContext(),R.string.NetworkError, Toast.LENGTH_LONG).show();
		}
	}
    
    public void twitterLogout(){
    	try{
    		// Clears the stored token, so the next Twitter share goes through authorize() again;
    		// any exception is only logged.
    		new TwitterSession(this).resetAccessToken();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
   
    /**
     * A null bitmap or a failed save does nothing at all: no flag is set and no dialog is shown.
     */
    public void EMAilShowContributeDialog(Bitmap bitmap){
	    Log.d("E-Mail", "E-Mail開始");
	
	    // 一時画像ファイルの保存（パス取得）
	    if(bitmap != null){
		    savePath = saveRootToImage(bitmap);
		    if(savePath != null){
				new imageTransToEMail().execute();
		    }
	    }
    }
    
    /**
     * Same pattern as twitterShowAlert: OK clears the flag, closes the progress dialog and deletes
     * the temporary image.
     */
    public void eMailShowAlert(){
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        // ダイアログの表示を行う
				Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
				builder.setTitle(R.string.SNSEMailTitle);
				builder.setMessage(R.string.SNSEMailFinishPost);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.SNSEMailOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						SNSUploadFlag = false;
						SNSUploadDialog.cancel();
						SNSUploadDialog = null;
						// e-mail送信後は、送信用画像を削除
						fileDelete(new File(savePath));
					}
				});
				builder.create().show();
			}
		});
    }
    
    
    /**
     * Unlike the other paths this writes a permanent file named by imageTransToLocal into a
     * "sense" folder at the storage root; mkdir creates only that one level.
     */
    public void LocalSaveShowContributeDialog(Bitmap bitmap){
	    Log.d("LOCAL-SAVE", "LOCAL-SAVE開始");
	
	    // An unmounted or read-only volume fails here with a toast, before any flag is set.
	    if(!sdcardWriteReady()){
		    Log.d("Error", "SDcardが認識されません");
			Toast.makeText(this, R.string.SDCardError, Toast.LENGTH_LONG).show();
	    }
	    else{
		    /* SDCardにフォルダを作成 */
		    sfolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + appendedFileName + "/");
		    if (!sfolder.exists()) {
			    sfolder.mkdir();
		    }
		    // Handed to the task through a field because doInBackground takes no bitmap argument.
		    sbitmap = bitmap;
			new imageTransToLocal().execute();
	    }
    }
    
    /**
     * Folder, name prefix and bitmap used by imageTransToLocal; all three are set before the task
     * is executed.
     */
    private File sfolder;
    private String appendedFileName = "sense";
    private Bitmap sbitmap;
    
    /**
     * OK is the only exit and ends the save: it clears the flag and closes the progress dialog.
     */
    public void localSaveShowAlert(){
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        // ダイアログの表示を行う
				Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
				builder.setTitle(R.string.SNSSaveTitle);
				builder.setMessage(R.string.SNSSaveFinishPost);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.SNSSaveOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						SNSUploadFlag = false;
						SNSUploadDialog.cancel();
						SNSUploadDialog = null;
					}
				});
				builder.create().show();
			}
		});
    }
    

    /**
     * Returns the current screen as a Bitmap, or null if the file capture cannot be decoded. It
     * calls glReadPixels for most devices, so it must run on the GL thread, as SNSShowDialog
     * arranges through queueEvent.
     */
    public Bitmap getCapture()
    {
    	Bitmap bmp = null;
	    // For the device pairs listed in isDeviceSumsung the frame comes from CaptureHelper's file
	    // instead of the GL buffer.
	    if(isDeviceSumsung()){
			int admob_height = Ad.geHeight();
	    	File file = CaptureHelper.startCapture(this.getApplicationContext());
	        Bitmap temp_bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
	        if(temp_bmp != null){
	            // Cuts Ad.geHeight() rows from the bottom; a result height of zero or less makes
	            // createBitmap throw.
	            bmp = Bitmap.createBitmap(temp_bmp, 0, 0, temp_bmp.getWidth(), temp_bmp.getHeight() - admob_height); 
	            temp_bmp.recycle();
	        }
	        file.delete();
	        file.deleteOnExit();
	    }else{
	    	// Reads a band that skips OFFSET_Y rows at top and bottom; with a display height of
	    	// 800 and OFFSET_Y of 40, it starts at y=40 with h=720.
	    	int x = 0;
	    	int y = (int)SenseUtil.OFFSET_Y;
	    	int w = (int)SenseUtil.DISP_SIZE.width;
	    	int h = (int)(SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y*2);
	    	GL10 gl = CCDirector.gl;
	    	bmp = SavePixels(x, y, w, h, gl);
	    }
    	return bmp;
    }
    
    /**
     * Reads a w by h block of the GL frame buffer and returns it as a Bitmap in Android's pixel
     * order, flipped upright.
     */
    public Bitmap SavePixels(int x, int y, int w, int h,GL10 gl){
        int b[]=new int[w*h];
        int bt[]=new int[w*h];
        IntBuffer ib=IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        // GL rows run bottom-up, so source row i is written to row h-1-i; k always equals i.
        for(int i=0, k=0; i<h; i++, k++)
        {//remember, that OpenGL bitmap is incompatible with Android bitmap
         //and so, some correction need.        
            for(int j=0; j<w; j++)
            {
                    // Swaps bits 16-23 with bits 0-7 and keeps alpha and green; 0xFF332211 gives
                    // pb=0x33, pr=0x00110000 and pix1=0xFF112233.
                    int pix=b[i*w+j];
                    int pb=(pix>>16)&0xff;
                    int pr=(pix<<16)&0x00ff0000;
                    int pix1=(pix&0xff00ff00) | pr | pb;
                    bt[(h-k-1)*w+j]=pix1;
            }        
        }

        // The drawing-cache copy is used only for its Config, which the new Bitmap takes; it is
        // recycled right after.
        _glSurfaceView.setDrawingCacheEnabled(true);
        Bitmap sb=Bitmap.createBitmap(_glSurfaceView.getDrawingCache());
        Bitmap bitmap = Bitmap.createBitmap(bt, w, h, sb.getConfig());
        sb.recycle();
        _glSurfaceView.setDrawingCacheEnabled(false);

        b = null;
        bt = null;
		return bitmap;
    }
    
    /**
     * Returns the image in file f with Ad.geHeight() rows cut from the bottom, or null when
     * reading, decoding or memory fails.
     */
    public Bitmap loadBitmapFromFile(File f) 
    {
    	Bitmap bmp = null;

        try {
        	int admob_height = Ad.geHeight();
        	
        	FileInputStream fis = new FileInputStream(f);
        	// The whole file is read into memory once, so the bounds pass and the full decode both
        	// work from the same bytes.
        	byte[] bytes = new byte[fis.available()];
        	fis.read(bytes);
        	fis.close();

        	BitmapFactory.Options opt = new BitmapFactory.Options();
        	// With inJustDecodeBounds only the width and height are filled in and no pixels are
        	// allocated.
        	opt.inJustDecodeBounds = true;
    		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);

    		Log.d("SENSE", "out w=" + opt.outWidth + " / h=" + opt.outHeight);
    		
    		int w = opt.outWidth;
    		int h = opt.outHeight - admob_height;
    		
    		// The full decode is cropped to those bounds; a height of zero or less after the
    		// subtraction makes createBitmap throw.
    		bmp = Bitmap.createBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), 0, 0, w, h);
    		
        	
        } catch(OutOfMemoryError e) {
            Log.e("SENSE", "### !!!!!  OutOfMemory !!!! ###");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return bmp;
    }
    

    
    /**
     * Writes bmp as a quality-100 JPEG to tmp/sense.jpg on external storage and returns its
     * absolute path. Each call replaces the previous file. The path is also stored under "imgRoot"
     * in default SharedPreferences. Returns null when storage is not mounted (logged only) or the
     * write fails (with a toast).
     */
    public String saveRootToImage(Bitmap bmp) {
        // 画像を保存するフォルダ名
    	String appendedFileName = "sense";
    	String imgRoot = null;
        if(!sdcardWriteReady()){
            Log.d("Error", "SD card is not recognized");
        }
        else{
            /* SDCardにフォルダを作成 */
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/tmp/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            imgRoot = folder.getAbsolutePath() + "/" + appendedFileName + ".jpg";
            File saveFile = new File(imgRoot);
            // An existing file from an earlier share is deleted before the new one is written.
            if(SaveConfirmation(saveFile)){
            	fileDelete(saveFile);
            }
            try{
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(CompressFormat.JPEG, 100, baos);
                baos.flush();
                byte[] bytes = baos.toByteArray();
                baos.close();
                FileOutputStream out = new FileOutputStream(imgRoot);
                out.write(bytes, 0, bytes.length);
                out.flush();
                out.close();

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                Editor e = sp.edit();
                e.putString("imgRoot", imgRoot);
                e.commit();
            }
            catch(FileNotFoundException e){
            	Toast.makeText(this, R.string.SDCardError, Toast.LENGTH_LONG).show();
            	imgRoot = null;
            }
            catch(IOException e){
            	Toast.makeText(this, R.string.SDCardError, Toast.LENGTH_LONG).show();
            	imgRoot = null;
            }
        }
        return imgRoot;
    }
    
    private boolean sdcardWriteReady(){
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as ready; a read-only mount or a missing card returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    
    public void fileDelete(File file){
    	// The boolean result of delete is ignored, so a failed delete goes unnoticed.
    	file.delete();
    }
    
    public boolean SaveConfirmation(File sf){
    	return sf.exists();
    }
    
    /**
     * Entry point of every share path; does nothing while a share runs or a capture or chooser is
     * already open.
     */
    public void SNSShowDialog(){
    	if(!SNSUploadFlag && !isShowSnsDialog){
			// twitterへの画像転送中でない場合
	    	isShowSnsDialog = true;
	        // Queued onto the GL thread because the capture reads the frame buffer; the result is
	        // passed to sns_dialog_handler, which shows dialogs on the main thread.
	        _glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
			        SNS_CaptureImage = ((SenseActivity) CCDirector.sharedDirector().getActivity()).getCapture();
			        if(SNS_CaptureImage != null){
			        	sns_dialog_handler.sendEmptyMessage(HANDLER_DISP_SNS_DIALOG);
			        }else{
			        	sns_dialog_handler.sendEmptyMessage(HANDLER_CAPTURE_ERROR);
			        }
				}
	        });
    	}
    }
    
    /**
     * Recycles and drops the capture only when it still holds live pixels; calling it twice is
     * harmless.
     */
    private void SNS_CaptureImageRelease(){
        if((SNS_CaptureImage != null) && (!SNS_CaptureImage.isRecycled())){
        	SNS_CaptureImage.recycle();
        	SNS_CaptureImage = null;
        }
    }
    
    /**
     * Shows either the capture-error alert or the share chooser, depending on the code sent from
     * SNSShowDialog.
     */
    private Handler sns_dialog_handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		if(msg.what == HANDLER_CAPTURE_ERROR){
    			Builder builder = new AlertDialog.Builder(SenseActivity.this);
    			builder.setMessage(getString(R.string.SNSPictureError));
    			builder.setTitle(getString(R.string.SNSPictureErrorTitle));
    			builder.setPositiveButton(getString(R.string.SNSSaveOK), new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(final DialogInterface dialog, final int id) {
    					// OK and cancel both reopen sharing by clearing isShowSnsDialog.
    					isShowSnsDialog = false;
    				}
    			});
    			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					isShowSnsDialog = false;
    				}
    			});
    	        builder.create().show();
    		}else{
    		    Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
    			// The item index passed to onClick follows this array order, which the switch
    			// below relies on.
    			final CharSequence[] items = { "Twitter", "Facebook", "E-Mail", "Save SDCard" };
    			// アイテムを設定します
    			builder.setItems(items, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(final DialogInterface dialog, final int id) {
    					// Cleared before the share starts; SNSUploadFlag then blocks a new capture
    					// until the share ends.
    					isShowSnsDialog = false;
    					// SNSアップロード中ステートを更新
    					CCNode node = CCDirector.sharedDirector().getRunningScene().getChildByTag(FinishScene.FINISH_SCENE_TAG_NO);
    					if((node != null)&&(node instanceof FinishScene)){
    						((FinishScene)node).buttonFlagInit();
    					}
    					switch(id){
    					case 0:	// Twitter
    						Log.d("SNS", "Twitter投稿選択");
    						// Only Twitter and Facebook check the network; e-mail and local save
    						// go ahead without a connection.
    						if(!isConnectionNetwork()){
    							showNetworkErrorAlert();
    							break;
    						}
    						twitterShowContributeDialog(SNS_CaptureImage);
    						break;
    					case 1: // Facebook
    						Log.d("SNS", "Facebook投稿選択");
    						if(!isConnectionNetwork()){
    							showNetworkErrorAlert();
    							break;
    						}
    						facebookShowContributeDialog(SNS_CaptureImage);
    						break;
    					case 2: // E-Mail
    						Log.d("SNS", "E-Mail送信選択");
    						EMAilShowContributeDialog(SNS_CaptureImage);
    						break;
    					case 3: // Save SD-Card
    						Log.d("SNS", "デバイス保存選択");
    						LocalSaveShowContributeDialog(SNS_CaptureImage);
    						break;
    					}
    				}
    			});
    			builder.setCancelable(true);
    			builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int id){
    					dialog.cancel();
    				}
    			});
    			// Cancel, back and a touch outside all cancel the chooser.
    			builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
    				@Override
    				public void onCancel(DialogInterface dialog){
    					// SNSアップロード中ステートを更新
    					CCNode node = CCDirector.sharedDirector().getRunningScene().getChildByTag(FinishScene.FINISH_SCENE_TAG_NO);
    					if((node != null)&&(node instanceof FinishScene)){
    						((FinishScene)node).buttonFlagInit();
    					}
    					isShowSnsDialog = false;
    				}
    			});
    		    builder.create().show();
    		}
    	}
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Returning false without calling super keeps the platform's default back handling from
    	// running, so the scene decides what back does.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		boolean ret = false;
			CCScene scene = CCDirector.sharedDirector().getRunningScene();
			// Assumes the running scene has at least three children; the third is tested for
			// TitleScene and OptionScene.
			CCLayer layer = (CCLayer)scene.getChildren().get(2);
			if(layer instanceof TitleScene){
				((TitleScene)layer).backButtonPressed(layer);
				return ret;
			}
			if(layer instanceof OptionScene){
				((OptionScene)layer).backButtonPressed(layer);
				return ret;
			}
			// A key that none of these checks handles falls through to super.onKeyDown and gets
			// the default behaviour.
			if(scene instanceof SenseScene){
				((SenseScene)scene).backButtonPressed();
				return ret;
			}
    	}else if(keyCode == KeyEvent.KEYCODE_MENU){
            // Menu on SenseScene writes the scene's log output and consumes the key.
            if(CCDirector.sharedDirector().getRunningScene() instanceof SenseScene){
                SenseScene scene = (SenseScene)CCDirector.sharedDirector().getRunningScene();
                scene.outputlog();
                return false;
            }
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Returns null, after logging an error, when the package cannot be found; callers must check
     * for that.
     */
    public PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			String packegeName = this.getPackageName();
			packageInfo = this.getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
			Log.i(this.getClass().getName(), "packegeName=" + packegeName);
			Log.i(this.getClass().getName(), "versionCode=" + packageInfo.versionCode);
			Log.i(this.getClass().getName(), "versionName=" + packageInfo.versionName);
		} catch (NameNotFoundException e) {
			Log.e(this.getClass().getName(), "package can not be found");
		}

		return packageInfo;
	}
    
    public void comAd(){// 広告読み込み
		// A transparent full-screen layout is laid over the GL view; each call adds another layout
		// and builds a new AdGeneration.
		adL = new RelativeLayout(this);
		adL.setBackgroundColor(Color.TRANSPARENT);
		addContentView(adL, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    	Ad = new AdGeneration(this);
		Ad.createAdMaker();
		Ad.createAdMob();
        adL.addView(Ad.getAdMob_AdMaker());
    }

    public void delAd(){// 広告の削除
    	// Removes the child views but keeps the layout and the Ad object, so Ad.geHeight() can
    	// still be called afterwards.
    	if(adL != null){
    		adL.removeAllViews();
    	}
    }
    
    /**
     * Uses the ranking dialog's cancel string as its only button label.
     */
    public void showNetworkErrorAlert(){
    	CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			new AlertDialog.Builder(CCDirector.sharedDirector().getActivity())
    			.setTitle(R.string.NetworkError)
    			.setMessage(R.string.NetworkErrorMessage)
    			.setCancelable(true)
    			.setNegativeButton(R.string.RankingResetCancel, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			})
    			.create().show();
    		}
    	});
    }
    
    
    public boolean isConnectionNetwork(){
    	boolean isConnection = false;
    	
    	// ConnectivityManager：インスタンス化
    	ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

    	//ネットワークの接続状態を取得
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	// No active network, for example with all radios off, gives null and counts as not
    	// connected.
    	if (networkInfo == null) {
    		// ネットワークに接続されていません
    		Log.d("SenseActivity", "ネットワークに接続されていません");
    	}else if (networkInfo.isConnected()) {
    		// ネットワークに接続されています
    		Log.d("SenseActivity", "ネットワークに接続されています");
    		isConnection = true;
    	} else {
    		// ネットワークに接続されていません
    		Log.d("SenseActivity", "ネットワークに接続されていません");
    	}
    	return isConnection;
    }
    
    /**
     * True only when Build.BRAND and Build.DEVICE both equal one of the listed pairs exactly;
     * equals is case-sensitive.
     */
    public boolean isDeviceSumsung(){
    	boolean isSamsung = false;
    	ArrayList<DeviceItem> array = new ArrayList<DeviceItem>();
    	array.add(new DeviceItem("samsung", "SC-02C"));
    	array.add(new DeviceItem("KDDI", "ISW11SC"));
    	
    	int size = array.size();
    	for(int i=0; i<size; i++){
    		DeviceItem item = array.get(i);
    		if(item.isSumsung()){
    			isSamsung = true;
    			break;
    		}
    	}
    	return isSamsung;
    }
    
    /**
     * A brand and device pair used to pick the file-based capture path; the constructor takes the
     * brand first.
     */
    private class DeviceItem{
    	public String mDevice;
    	public String mBrand;
    	public DeviceItem(String brand, String device){
    		mDevice = device;
    		mBrand = brand;
    	}
    	public boolean isSumsung(){
    		boolean isSamsung = false;
    		
    		if(Build.BRAND.equals(mBrand) && Build.DEVICE.equals(mDevice)){
    			isSamsung = true;
    		}
    		return isSamsung;
    	}
    }
    
    /**
     * Shares savePath through an ACTION_SEND chooser. onPreExecute and onPostExecute run on the UI
     * thread around doInBackground. The file is kept on success so the receiving app can still
     * read it.
     */
    public class imageTransToEMail extends AsyncTask<URL, Integer, Long> {
        
        protected void onPreExecute() {
            SNSUploadFlag = true;
            SNSUploadDialog = new ProgressDialog(SenseActivity.this);
            SNSUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            SNSUploadDialog.setCancelable(false);
            SNSUploadDialog.setMessage(getApplicationContext().getString(R.string.SNSMessageLoading));
            SNSUploadDialog.show();
        }
        
        @Override
        protected Long doInBackground(URL... urls) {
		    // Stays 1 unless no Activity can take the chooser intent, in which case the image is
		    // deleted and 0 is returned.
		    long result = 1;
		    Uri uri;
		    Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_SEND);
		    File saveFile = new File(savePath);
		    
		    uri = Uri.fromFile(saveFile);
		    
		    // The file Uri goes in EXTRA_STREAM, where receiving apps look for the attachment.
		    intent.setType("image/jpg");
		    intent.putExtra(Intent.EXTRA_STREAM, uri);
		    try{
			    startActivity(Intent.createChooser(intent, null));
		    }catch(ActivityNotFoundException e){
			    Log.e("Error", "" + e.toString());
				result = 0;
				SNSUploadDialog.dismiss();
				// 送信用画像を削除
				fileDelete(new File(savePath));
				savePath = null;
				SNSUploadFlag = false;
		    }
            return result;
        }

        protected void onProgressUpdate(Integer... progress) {
            Log.d("SENSE_ACTIVITY", "### onProgressUpdate()");
        }

        protected void onPostExecute(Long result) {
            Log.d("SENSE_ACTIVITY", "### onPostExecute()");
			// A 0 result gets a toast; the capture is released in both cases.
			if(result == 0){
				Toast.makeText(SenseActivity.this, R.string.SessionError, Toast.LENGTH_LONG).show();
			}
			SNS_CaptureImageRelease();
			// The flag is cleared only if the dialog is still showing; after the failure branch it
			// was already cleared.
			if((SNSUploadDialog != null) && (SNSUploadDialog.isShowing())) {
				SNSUploadDialog.dismiss();
				SNSUploadFlag = false;
			}
			SNSUploadDialog = null;
        }
    }
    
    
    
    /**
     * Saves sbitmap as a quality-100 JPEG named from the "sense" prefix and the current time in
     * milliseconds, for example sense12345.jpg, in sfolder. It reports through localSaveShowAlert
     * on success or a toast on failure.
     */
    public class imageTransToLocal extends AsyncTask<URL, Integer, Long> {
        
        protected void onPreExecute() {
            SNSUploadFlag = true;
            SNSUploadDialog = new ProgressDialog(SenseActivity.this);
            SNSUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            SNSUploadDialog.setCancelable(false);
            SNSUploadDialog.setMessage(getApplicationContext().getString(R.string.SNSMessageLoading));
            SNSUploadDialog.show();
        }
        
        @Override
        protected Long doInBackground(URL... urls) {
		    long result = 1;
		    // 画像ファイル名を作成
		    String imgName = sfolder.getAbsolutePath() + "/"+
		            appendedFileName + System.currentTimeMillis() + ".jpg";
		    
		    // 同名のファイルが存在した場合は再度作成
		    File saveFile = new File(imgName);
		    // If a file with that name exists, the name is rebuilt until the time has moved on
		    // enough to give an unused one.
		    while(saveFile.exists()) {
			    imgName = sfolder.getAbsolutePath() + "/"+
			            appendedFileName + System.currentTimeMillis() + ".jpg";
			    saveFile = new File(imgName);
		    }
		
		    try {
			    FileOutputStream out = new FileOutputStream(imgName);
                sbitmap.compress(CompressFormat.JPEG, 100, out);
			    out.flush();
			    out.close();
		    } catch (Exception e) {
			    Log.e("Error", "" + e.toString());
			    // This runs in doInBackground, off the UI thread, so onPostExecute shows the error.
			    result = 0;
		    }
            return result;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
        	// On success the flag and progress dialog are left for the alert's OK button; on
        	// failure they are cleared here.
        	if(result == 1){
        		localSaveShowAlert();
        	}else{
        		Toast.makeText(SenseActivity.this, R.string.SessionError, Toast.LENGTH_LONG).show();
        		SNSUploadFlag = false;
        		SNSUploadDialog.dismiss();
        		SNSUploadDialog = null;
        	}
        }
    }
    
    
    /**
     * Uploads the image at savePath with the stored access token and keeps the returned url for
     * the log.
     */
    public class imageTransToTwitter extends AsyncTask<URL, Integer, Long> {
    	private String url;
        protected void onPreExecute() {
        	SNSUploadFlag = true;
    		SNSUploadDialog = new ProgressDialog(SenseActivity.this);
    		SNSUploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		SNSUploadDialog.setCancelable(false);
    		SNSUploadDialog.setMessage(getApplicationContext().getString(R.string.SNSMessageSending));
			SNSUploadDialog.show();
        }
        
        @Override
        protected Long doInBackground(URL... urls) {
        	// Starts at 0 and becomes 1 only after upload returns, so any exception leaves the
        	// failure result.
        	long result = 0;
			TwitterSession twitterSession = new TwitterSession(SenseActivity.this);
			AccessToken accessToken = twitterSession.getAccessToken();
			ConfigurationBuilder cd = new ConfigurationBuilder();
			cd.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
			cd.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
			cd.setOAuthAccessToken(accessToken.getToken());
			cd.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
			// Sets the upload provider to TWITTER through twitter4j's ImageUploadFactory
			// configuration.
			cd.setMediaProvider("TWITTER");
			Configuration conf = cd.build();
			ImageUpload imageUpload = new ImageUploadFactory(conf).getInstance();
			Log.d("twitter", "Start sending image...");
			try {
				url = imageUpload.upload(new File(savePath), "sense");
				result = 1;
				Log.d("twitter", "Image uploaded, Twitpic url is " + url);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the flag, progress dialog and temporary image are cleared here, so
				// onPostExecute only releases the capture.
				SNSUploadFlag = false;
				SNSUploadDialog.dismiss();
				SNSUploadDialog = null;
				// 送信用画像を削除
				if(savePath != null){
					fileDelete(new File(savePath));
				}
				savePath = null;
			}
            return result;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
        	// The capture is released on both results; only success shows the alert, whose OK
        	// deletes the temporary file.
        	SNS_CaptureImageRelease();
        	if(result == 1){
        		twitterShowAlert();
        	}
        }
    }
}
