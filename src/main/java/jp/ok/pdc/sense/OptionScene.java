/*
 * Builds and runs the options screen layer. On entry it lays out the background bars, a version
 * label and buttons for back, sound, guide, length unit, ranking, social logout and reset. The
 * three toggle settings are booleans in the private "SenseSetting" preferences, read and written
 * through the static getters and setters. Each toggle handler flips its stored value and rebuilds
 * its own menu with the matching image. Back and ranking clear caches and replace the scene, and
 * the logout dialog is shown on the Android UI thread.
 */
package jp.ok.pdc.sense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.EventObject;
import java.util.Locale;

import jp.ok.pdc.sense.sound.SoundLib;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class OptionScene extends CCLayer {

	/**
	 * Image paths for each button; the ON and OFF pair of a toggle share one position, so swapping
	 * the path is all that changes on screen.
	 */
	private static final String SOUND_ON = "option/sound_on.png";
	private static final String SOUND_OFF = "option/sound_off.png";
	private static final String GUIDE_ON = "option/guide_on.png";
	private static final String GUIDE_OFF = "option/guide_off.png";
	private static final String LENGTH_CM = "option/length_cm.png";
	private static final String LENGTH_INCH = "option/length_inch.png";
	private static final String RANKING = "option/ranking_btn.png";
	private static final String RESET = "option/ranking_reset.png";
    private static final String LOGOUT = "option/share_logout.png";
	
	/**
	 * Preference keys inside "SenseSetting"; the getters and setters below must use the same key
	 * for a setting to round-trip.
	 */
	private static final String SOUND_STATE = "soundState";
	private static final String GUIDE_STATE = "guideState";
	private static final String LENGTH_STATE = "lengthState";
	
	/**
	 * Recomputed on every getLengthState call rather than once, so it follows the current default
	 * locale.
	 */
	private static boolean defaultInchFlg;
	
	/**
	 * Kept as fields so the toggle handlers can remove the existing menu before adding its
	 * replacement; the other menus are never rebuilt and stay local.
	 */
	CCMenu soundMenu;
	CCMenu guideMenu;
	CCMenu lengthMenu;
	
	/**
	 * Set while a logout dialog or logout run is pending, so further taps on the logout button
	 * only log and open no second dialog.
	 */
	boolean SNSLogoutFlag = false;
	
	/**
	 * Set by the first back or ranking tap; later taps on either are ignored, so a double tap
	 * cannot start a second cache purge and scene replacement.
	 */
	private boolean buttonFlag = false;

	protected OptionScene() {
    	
		// Preloads the button click sound so the first tap on any button can play it at once.
		SoundEngine.sharedEngine()
		.preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.btn);
	}
	
	/**
	 * Wraps a new layer in a SenseScene; callers pass the result to the director's replaceScene.
	 */
	public static SenseScene scene () {
		SenseScene scene = SenseScene.scene();

		CCLayer layer = new OptionScene();

		// add layer as a child to scene
		scene.addChild(layer);

		// return the scene
		return scene;
	}

	public class BackButtonEvent extends EventObject{
		public BackButtonEvent(Object source) {
			super(source);
		}
	}	
	
	//------------------------- バックキーが押されたときの処理 -------------------------

	public void backPressed( BackButtonEvent ev ){
		// Routes the hardware back key through the same path as the on-screen back button,
		// including the buttonFlag guard.
		backAction(null);
	}

	public void backButtonPressed( CCLayer layer ) {
		backPressed(new BackButtonEvent(this));
	}
	
	//---------------------------------------------------------------------------
	
	@Override
	public void onEnter(){
		super.onEnter();
		Log.d("OptionScene", "OptionScene");
		
		// Registers with priority 0 and swallows claimed touches, so touches this layer takes do
		// not reach lower-priority delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0,true);
		setIsTouchEnabled(true);
		
		// ウィンドウサイズを取得
		CGSize s = CCDirector.sharedDirector().winSize();

		setRelativeAnchorPoint(false);
		setAnchorPoint(0.5f,0.5f);
		setContentSize(s);
		
		// 上のバー
		float offsetHeigthUp = SenseUtil.OFFSET_Y + 40;
		// Bar heights are given in points and converted by dividing the image height of 50 by
		// POINT_SCALE; the Y scale is then offset divided by that height. For example, with
		// OFFSET_Y 0 and POINT_SCALE 1 the top bar gets a Y scale of 40 / 50 = 0.8.
		float barHeight = 50.0f/SenseUtil.POINT_SCALE;
		CCSprite bg_UpBar = CCSprite.sprite("etc/background_bar.jpg");
		bg_UpBar.setScale(SenseUtil.OPTIMIZED_SCALE);
		// Set after setScale, which sets both axes, so only the vertical factor is replaced here
		// and the width keeps the optimized scale.
		bg_UpBar.setScaleY(offsetHeigthUp/barHeight);
		bg_UpBar.setAnchorPoint(0.0f,0.0f);
		// With a bottom-left anchor, placing the bar offset below the screen height makes its top
		// edge meet the top of the screen.
		bg_UpBar.setPosition(0.0f,SenseUtil.DISP_SIZE.height - offsetHeigthUp);
		addChild(bg_UpBar);
		
		// 下のバー
		float offsetHeigthDown = SenseUtil.OFFSET_Y + 130;
		CCSprite bg_DownBar = CCSprite.sprite("etc/background_bar.jpg");
		bg_DownBar.setScale(SenseUtil.OPTIMIZED_SCALE);
		bg_DownBar.setScaleY(offsetHeigthDown/barHeight);
		bg_DownBar.setAnchorPoint(0.0f,0.0f);
		bg_DownBar.setPosition(0.0f,0.0f);
		addChild(bg_DownBar);
		
        // 広告削除
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
            // Removing the ad touches Android views, so the call is posted to the UI thread
            // instead of running inside this cocos2d callback.
            @Override
            public void run() {
                ((SenseActivity)
                        CCDirector.sharedDirector().getActivity()).delAd();
            }
        });
		
		// 背景
		CCSprite background = CCSprite.sprite("etc/background.png");
		background.setScale(SenseUtil.OPTIMIZED_SCALE);
		background.setPosition(SenseUtil.DISP_CENTER);
		addChild(background);	
		
		// ver
		PackageInfo pi = ((SenseActivity)CCDirector.sharedDirector().getActivity()).getPackageInfo();
        // The label reads "ver" followed by the installed package's version name.
        String verName = pi.versionName;
		verName = "ver" + verName;
        CCLabel versionNumberLbl = CCLabel.makeLabel(verName, "Droid Sans", 25);
        versionNumberLbl.setColor(ccColor3B.ccGRAY);
        versionNumberLbl.setScale(SenseUtil.OPTIMIZED_SCALE);
        versionNumberLbl.setAnchorPoint(0.0f,0.0f);
        versionNumberLbl.setPosition(SenseUtil.convertCGPoint(10, 15));
        addChild(versionNumberLbl);
		
		//Copyright   
		CCSprite copyright = CCSprite.sprite("etc/Copyright.png");
		copyright.setScale(SenseUtil.OPTIMIZED_SCALE);
		copyright.setPosition(SenseUtil.convertCGPoint(160,20));
		addChild(copyright);
		
		// 戻るボタン
		CCMenuItemImage backItem = CCMenuItemImage.item(
				"etc/back.png",
				"etc/back.png",
				"etc/back.png",
				this, "backAction");
		backItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		backItem.setPosition(SenseUtil.convertCGPoint(34.5f,435));
    	CCMenu backMenu = CCMenu.menu(backItem);
    	backMenu.setPosition(0,0);
    	addChild(backMenu);
    	
    	// サウンドボタン
		CCMenuItemImage soundItem;
    	// The starting image reflects the stored setting, which defaults to on when no value has
    	// been saved.
    	if(getSoundState()){
    		soundItem = CCMenuItemImage.item(SOUND_ON, SOUND_ON, SOUND_ON, this, "soundAction");
    	}else{
    		soundItem = CCMenuItemImage.item(SOUND_OFF, SOUND_OFF, SOUND_OFF, this, "soundAction");
    	}
    	soundItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		soundItem.setPosition(SenseUtil.convertCGPoint(160, 370));
    	soundMenu = CCMenu.menu(soundItem);
    	soundMenu.setPosition(0,0);
    	addChild(soundMenu);	
    	
    	// ガイドボタン
		CCMenuItemImage guideItem;
    	if(getGuideState()){
    		guideItem = CCMenuItemImage.item(GUIDE_ON, GUIDE_ON, GUIDE_ON, this, "guideAction");
    	}else{
    		guideItem = CCMenuItemImage.item(GUIDE_OFF, GUIDE_OFF, GUIDE_OFF, this, "guideAction");
    	}
    	guideItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		guideItem.setPosition(SenseUtil.convertCGPoint(160, 295));
    	guideMenu = CCMenu.menu(guideItem);
    	guideMenu.setPosition(0,0);
    	addChild(guideMenu);    	
    	
    	// レングスボタン
		CCMenuItemImage lengthItem;
    	// True means inch: the inch image shows when the stored or locale-based default value is
    	// true, the cm image otherwise.
    	if(getLengthState()){
    		lengthItem = CCMenuItemImage.item(LENGTH_INCH, LENGTH_INCH, LENGTH_INCH, this, "lengthAction");
    	}else{
    		lengthItem = CCMenuItemImage.item(LENGTH_CM, LENGTH_CM, LENGTH_CM, this, "lengthAction");
    	}
    	lengthItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		lengthItem.setPosition(SenseUtil.convertCGPoint(160, 220));
    	lengthMenu = CCMenu.menu(lengthItem);
    	lengthMenu.setPosition(0,0);
    	addChild(lengthMenu);
    	    	
    	// ランキングボタン
		CCMenuItemImage rankingItem = CCMenuItemImage.item(
				RANKING,
				RANKING,
				RANKING,
				this, "rankingAction");
		rankingItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		rankingItem.setPosition(SenseUtil.convertCGPoint(160, 140));
    	CCMenu rankingMenu = CCMenu.menu(rankingItem);
    	rankingMenu.setPosition(0,0);
    	addChild(rankingMenu);
    	
    	
        // ログアウトボタン
        CCMenuItemImage logoutItem = CCMenuItemImage.item(
        		LOGOUT,
        		LOGOUT,
        		LOGOUT,
                this,
                "logoutAction"
        );
        logoutItem.setScale(SenseUtil.OPTIMIZED_SCALE);
        logoutItem.setPosition(SenseUtil.convertCGPoint(90,70));
        CCMenu logoutMenu = CCMenu.menu(logoutItem);
        logoutMenu.setPosition(0,0);
        addChild(logoutMenu);
    	
    	// リセットボタン
		CCMenuItemImage resetItem = CCMenuItemImage.item(
				RESET,
				RESET,
				RESET,
				this, "resetAction");
		resetItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		resetItem.setPosition(SenseUtil.convertCGPoint(225, 70));
    	CCMenu resetMenu = CCMenu.menu(resetItem);
    	resetMenu.setPosition(0,0);
    	addChild(resetMenu);
	} 
	
	
    /**
     * Only the first call runs: it clears cached director data and all textures, plays the click,
     * and replaces this scene with the title scene.
     */
    public void backAction(Object sender){
    	if (!buttonFlag){
    	buttonFlag = true;
    	Log.d("OptionScene", "backAction");
    	CCDirector.sharedDirector().purgeCachedData();
        CCTextureCache.sharedTextureCache().removeAllTextures();
    	SenseUtil.playEffect(R.raw.btn);    	
    	CCDirector.sharedDirector().replaceScene(TitleScene.scene());
    	}
    }
    
    /**
     * Plays the click before flipping the stored value, so the rebuild below reads the new state
     * back through getSoundState.
     */
    public void soundAction(Object sender){	
    	
    	SenseUtil.playEffect(R.raw.btn);
    	setSoundState(!getSoundState());
    	
    	// The old menu is removed with cleanup before a new one is created at the same position,
    	// so only one sound button exists at a time.
    	removeChild(soundMenu, true);
   		soundMenu = null;

		CCMenuItemImage soundItem;
    	if(getSoundState()){   		
    		soundItem = CCMenuItemImage.item(SOUND_ON, SOUND_ON, SOUND_ON, this, "soundAction");
    		SenseUtil.playBGM();
    		// Effects are preloaded again here because turning sound off purges the shared engine,
    		// which discards the earlier preload.
    		SoundEngine.sharedEngine()
    		.preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.btn);
    		SoundLib.sharedSound().setSoundEnabled(true);
    		Log.d("OptionScene", "soundAction on");
    	}else{
    		soundItem = CCMenuItemImage.item(SOUND_OFF, SOUND_OFF, SOUND_OFF, this, "soundAction");
    		SenseUtil.stopBGM();
    		// Purging the shared engine releases its loaded sounds; the next sound-on toggle
    		// recreates them through the preload above.
    		SoundEngine.purgeSharedEngine();
    		SoundLib.sharedSound().setSoundEnabled(false);
    		Log.d("OptionScene", "soundAction off");
    	}
    	soundItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		soundItem.setPosition(SenseUtil.convertCGPoint(160, 370));
    	soundMenu = CCMenu.menu(soundItem);
    	soundMenu.setPosition(0,0);
    	addChild(soundMenu);	
    }
 
    /**
     * Works like soundAction: it flips the stored guide flag and swaps the button image, but
     * starts or stops no audio.
     */
    public void guideAction(Object sender){
    	
    	SenseUtil.playEffect(R.raw.btn);
    	setGuideState(!getGuideState());
    	
    	removeChild(guideMenu, true);
    	guideMenu = null;

		CCMenuItemImage guideItem;
    	if(getGuideState()){   		
    		guideItem = CCMenuItemImage.item(GUIDE_ON, GUIDE_ON, GUIDE_ON, this, "guideAction");
    		Log.d("OptionScene", "guideAction on");
    	}else{
    		Log.d("OptionScene", "guideAction off");
    		guideItem = CCMenuItemImage.item(GUIDE_OFF, GUIDE_OFF, GUIDE_OFF, this, "guideAction");
    	}
    	guideItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		guideItem.setPosition(SenseUtil.convertCGPoint(160, 295));
    	guideMenu = CCMenu.menu(guideItem);
    	guideMenu.setPosition(0,0);
    	addChild(guideMenu);
    }
    
    /**
     * Flips between inch (true) and cm (false). Once a value is saved, the locale default in
     * getLengthState no longer applies.
     */
    public void lengthAction(Object sender){
    	
    	SenseUtil.playEffect(R.raw.btn);

    	setLengthState(!getLengthState());
    	
    	removeChild(lengthMenu, true);
    	lengthMenu = null;

		CCMenuItemImage lengthItem;
    	if(getLengthState()){   		
    		lengthItem = CCMenuItemImage.item(LENGTH_INCH, LENGTH_INCH, LENGTH_INCH, this, "lengthAction");
    		Log.d("OptionScene", "lengthAction inch");
    	}else{
    		lengthItem = CCMenuItemImage.item(LENGTH_CM, LENGTH_CM, LENGTH_CM, this, "lengthAction");
    		Log.d("OptionScene", "lengthAction cm");
    	}
    	lengthItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		lengthItem.setPosition(SenseUtil.convertCGPoint(160, 220));
    	lengthMenu = CCMenu.menu(lengthItem);
    	lengthMenu.setPosition(0,0);
    	addChild(lengthMenu);
    }
    
    /**
     * Shares buttonFlag with backAction, so after either has fired, neither can fire again on this
     * layer.
     */
    public void rankingAction(Object sender){
    	if (!buttonFlag){
    	buttonFlag = true;
        CCDirector.sharedDirector().purgeCachedData();
        CCTextureCache.sharedTextureCache().removeAllTextures();
        Log.d("OptionScene", "rankingAction");
    	SenseUtil.playEffect(R.raw.btn);
    	CCDirector.sharedDirector().replaceScene(RankingScene.scene());
    	}
    }

    /**
     * The first tap sets the flag and posts the dialog; any tap while the flag is set only logs.
     */
    public void logoutAction(Object sender){
    	// Twitter ＆　Facebook
        Log.d("OptionScene", "logoutAction");
        if(SNSLogoutFlag){
            Log.d("facebook", "ログアウト処理中です！");
        } else {
        	SNSLogoutFlag = true;
            CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("facebook", "ログアウト処理開始！");
                    AlertDialog.Builder builder;
                    AlertDialog alertDialog;

                    builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
                    builder.setTitle(R.string.SNSLogoutTitle); // タイトル
                    builder.setMessage(R.string.SNSLogoutMessage); //本文
                    // With cancel disabled, only the two buttons can close the dialog, so one of
                    // them is always the path that clears SNSLogoutFlag.
                    builder.setCancelable(false); // 表示後キャンセルできなくする。

                    builder.setPositiveButton(R.string.SNSLogoutOK, new DialogInterface.OnClickListener() {
						@Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The OK button leaves the flag set; the two runnables posted by these
                            // calls each clear it after their logout call runs.
                            facebookLogout();
                            twitterLogout();
                        }
                    });

                    builder.setNegativeButton(R.string.SNSLogoutCancel, new DialogInterface.OnClickListener() {
						@Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling clears the flag right away so the logout button can open
                            // the dialog again.
                            SNSLogoutFlag = false;
                            dialog.cancel();
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Posts the activity's Facebook logout to the UI thread and clears the pending flag after it
     * returns.
     */
    public void facebookLogout(){
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("facebook", "Facebook Logout");
                ((SenseActivity)CCDirector.sharedDirector().getActivity()).facebookLogout();
                SNSLogoutFlag = false;
            }
        });
    }

    /**
     * Same pattern as facebookLogout, for the activity's Twitter logout.
     */
    public void twitterLogout(){
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("twitter", "twitter Logout");
                ((SenseActivity)CCDirector.sharedDirector().getActivity()).twitterLogout();
                SNSLogoutFlag = false;
            }
        });
    }

    /**
     * Sends what-code 0 to the activity's handler; handling the message is left to the activity.
     */
    public void resetAction(Object sender){
    	Log.d("OptionScene", "resetAction");
    	SenseUtil.playEffect(R.raw.btn);
    	SenseActivity activity =
    			(SenseActivity)CCDirector.sharedDirector().getActivity();
    	activity.getHandler().sendEmptyMessage(0);
    }
    
	/**
	 * Each getter opens "SenseSetting" in private mode on the director's current activity, so it
	 * needs that activity to exist.
	 */
	public static boolean getSoundState(){
		SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		return pref.getBoolean(SOUND_STATE, true);
	}
    
	public static boolean getGuideState(){
		SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		return pref.getBoolean(GUIDE_STATE, true);
	}
    
	/**
	 * With nothing saved, the result depends on the locale: Japan or Japanese gives false (cm) and
	 * every other locale gives true (inch).
	 */
	public static boolean getLengthState(){
		SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		// defaultInchFlg is false for a Japan or Japanese default locale and true otherwise. It is the
		// default for the length setting, so only non-Japanese locales start in inch mode.
		if(Locale.getDefault().equals(Locale.JAPAN) ||
				Locale.getDefault().equals(Locale.JAPANESE)){
			defaultInchFlg =false;
		} else{
			defaultInchFlg =true;
		}
		return pref.getBoolean(LENGTH_STATE, defaultInchFlg);
	}  
	
	/**
	 * Each setter uses commit, which writes synchronously, so a read right after a toggle already
	 * sees the new value.
	 */
	public static void setSoundState(boolean state){
		SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(SOUND_STATE, state);
		editor.commit();
	}
    
	public static void setGuideState(boolean state){
		SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(GUIDE_STATE, state);
		editor.commit();
	}
    
	public static void setLengthState(boolean state){
		SharedPreferences pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("SenseSetting", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(LENGTH_STATE, state);
		editor.commit();
	} 
	
	/**
	 * Calls removeOnBackButton on the parent, which assumes this layer was added to a SenseScene,
	 * as scene() does.
	 */
	public void onExit() {
        super.onExit();
        ((SenseScene)getParent()).removeOnBackButton();
	}	
	
}
