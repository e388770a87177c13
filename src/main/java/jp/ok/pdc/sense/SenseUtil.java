/*
 * Maps layout coordinates from a 320-point-wide asset space onto the real display, and adds small
 * helpers for logging, sound and DPI. The scale and offset constants are computed once from the
 * director's display size when the class is first loaded. Every convert method reads those
 * constants, so the display size must already be set before any member here is touched. The sound
 * helpers check the option scene's sound flag before playing.
 */
package jp.ok.pdc.sense;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class SenseUtil {
	// いろんなサイズで使いそうな定数群
	// アセットサイズ（640 x 960）を基本に調整する
	
	public static final float IPHONE_HEIGHT = 480.0f;
	public static final float IPHONE_WIDTH = 320.0f;

	public static final float IPHONE_RETINA_WIDTH = 640.0f;
	public static final float IPHONE_RETINA_HEIGHT = 960.0f;
	
	public static final CGSize DISP_SIZE = CCDirector.sharedDirector().displaySize();					// 画面の全サイズ
	/**
	 * Ratio of display width to the 640-wide asset width; for a 720x1280 screen it is 720 / 640 =
	 * 1.125.
	 */
	public static final float OPTIMIZED_SCALE = (DISP_SIZE.width) / IPHONE_RETINA_WIDTH;							// デバイス最適化スケール
	/**
	 * Gap between the scaled asset height and the display height, halved to centre the layout; for
	 * 720x1280 it is |960 * 1.125 - 1280| / 2 = 100. The absolute value keeps it non-negative
	 * whichever of the two is taller.
	 */
	public static final float OFFSET_Y = Math.abs( (IPHONE_RETINA_HEIGHT * OPTIMIZED_SCALE) - (DISP_SIZE.height) ) / 2.0f;		// （タブレット用）スマートに入らない時、余った幅を求めて半分シフト
	/**
	 * Always twice OPTIMIZED_SCALE because 320 is half of 640; for a 720-wide screen it is 2.25.
	 */
	public static final float POINT_SCALE = DISP_SIZE.width / IPHONE_WIDTH;
	
	public static final CGPoint DISP_CENTER	= CGPoint.make(DISP_SIZE.width/2, DISP_SIZE.height/2);	// 画面の中心
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 座標変換
	 * アセットのIPHONE_WIDTH座標をPOINT_SCALE分大きくしてOFFSET_Y足す
	 */
	public static CGPoint convertCGPoint( float x , float y ){
		// Only y gets the offset; on 720x1280, (160, 240) becomes (160 * 2.25, 240 * 2.25 + 100) =
		// (360, 640), the screen centre.
		return CGPoint.make( x * POINT_SCALE, y * POINT_SCALE + OFFSET_Y );
	}
	/**
	 * サイズ変換
	 * アセットのサイズをPOINT_SCALE分大きくする
	 */
	public static CGSize convertCGSize( float width , float height ){
		// Sizes are scaled but never shifted, because the offset only moves positions.
		float conv_w = width * POINT_SCALE;
		float conv_h = height * POINT_SCALE;
		
		return CGSize.make( conv_w, conv_h );
	}
	/**
	 * 矩形変換
	 * アセットの座標とサイズをPOINT_SCALE分大きくしてY座標にOFFSET_Y足す
	 */
	public static CGRect convertCGRect( float x , float y , float width , float height ){
		float conv_x = x * POINT_SCALE;
		float conv_y = y * POINT_SCALE + OFFSET_Y;
		float conv_w = width * POINT_SCALE;
		float conv_h = height * POINT_SCALE;
		
		return CGRect.make( conv_x, conv_y, conv_w, conv_h );
	}
	
	/**
	 * CGPointをログに出力
	 * @param point
	 */
	public static void printCGPoint( String TAG , String str, CGPoint point ){
		Log.d( TAG , str + "(" +point.x+", "+point.y+")" );
	}
	
	public static void printCGPoint( String str, CGPoint point ){
		// Uses an empty tag.
		printCGPoint( "" , str, point);
	}
	
	/**
	 * CGSizeをログに出力
	 * @param size
	 */
	public static void printCGSize( String TAG, String str, CGSize size ){
		Log.d( TAG , str + "(" +size.width+", "+size.height+")" );
	}
	public static void printCGSize( String str, CGSize size ){
		printCGSize( "" , str, size );
	}
	
	/**
	 * スクリーンショット用のBitmapを返す（現在は常にnull）
	 * @return Bitmap
	 */
	public static Bitmap getCapture(){
		return null;
	}
	
	/**
	 * 効果音を再生
	 * @param effectID 音声リソースID
	 */
	public static void playEffect( int effectID ){
		// Plays only when the option scene's sound flag is on; otherwise the call does nothing.
		if(OptionScene.getSoundState())SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), effectID );
	}
	
	/**
	 * BGMをループで再生
	 */
	public static void playBGM(){
		// The true argument loops the track, and nothing starts while sound is off.
		if(OptionScene.getSoundState())SoundEngine.sharedEngine().playSound(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.bgm, true );
	}
	
	/**
	 * BGMを止める
	 */
	public static void stopBGM(){
		// Pauses without checking the sound flag, so it also runs when sound is off.
		SoundEngine.sharedEngine().pauseSound();
	}

	/**
	 * デバイス固有の解像度取得
	 */
	public static CGSize deviceDpiSize(){
		DisplayMetrics metrics = new DisplayMetrics();	// ディスプレイ情報		
		CCDirector.sharedDirector().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Raw horizontal and vertical DPI as the platform reports them for the default display.
		CGSize	DEVICE_DPI = CGSize.make( metrics.xdpi , metrics.ydpi );

		// 機種依存のDPI崩壊を修正
		if(Build.BRAND.equals("docomo")){
			if(Build.DEVICE.equals("SO-01B") && Build.MANUFACTURER.equals("Sony Ericsson")){
				// For one particular device of one brand, the reported DPI is multiplied by the
				// density factor; every other device keeps the raw values.
				DEVICE_DPI = CGSize.make( metrics.xdpi*metrics.density , metrics.ydpi*metrics.density );
			}
		}else if(Build.BRAND.equals("au")){
			
		}else if(Build.BRAND.equals("soft bank")){
			
		}
		
		return DEVICE_DPI ;
	}
	
}
