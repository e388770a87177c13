/*
 * Shows the title screen with play and option buttons that lead to other scenes, plus two icons
 * that open social pages outside the app. The layout is built in onEnter rather than the
 * constructor, so it is rebuilt each time the layer enters. The static StartingFlg makes only the
 * first entry per process slide the buttons and doll into place. buttonFlag is reset on every
 * entry and lets only one navigation tap trigger a scene change. The back button finishes the
 * activity, and onExit detaches back-button handling from the parent SenseScene.
 */
package jp.ok.pdc.sense;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.EventObject;

import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;

public class TitleScene extends CCLayer
{
	public static SenseScene scene() 
	{
		SenseScene scene = SenseScene.scene();
		CCLayer layer = new TitleScene();
		scene.addChild(layer);
		return scene;
	}
	
	/**
	 * Static, so once the first intro animation has started it stays false for the rest of the
	 * process.
	 */
	private static boolean StartingFlg = true;
	
	protected  TitleScene()
	{
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.btn);
	}
	
	/**
	 * Set by whichever navigation button is pressed first, so a second tap before the scene swap
	 * cannot queue another replaceScene.
	 */
	private boolean buttonFlag;
	
	public void playAction(Object sender) 
	{
		if(buttonFlag != true){
			buttonFlag = true;
			// Cached director data and all textures are dropped before the next scene is created,
			// so that scene loads its images afresh.
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			Log.d("TitleScene", "playAction");
			SenseUtil.playEffect(R.raw.btn);
			CCDirector.sharedDirector().replaceScene(GameSelectScene.scene());
		}
	}
	
	public void optionAction(Object sender) 
	{
		
		if(buttonFlag != true){
			buttonFlag = true;
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			Log.d("TitleScene", "optionAction");
			SenseUtil.playEffect(R.raw.btn);
			CCDirector.sharedDirector().replaceScene(OptionScene.scene());
			
		}
	}
	public void twitterAction(Object sender) 
	{
		Log.d("TitleScene", "twitterAction");
		
		// Starting the activity is posted to the Android UI thread instead of running inside the
		// menu callback; ACTION_VIEW with a web address lets the system choose an app to show it.
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			public void run() {			
				Intent goTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/example_studio"));
				CCDirector.sharedDirector().getActivity().startActivity(goTwitter);
			}
		});
	}
	
	public void facebookAction(Object sender) 
	{
        Log.d("TitleScene", "facebookAction");
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			public void run() {			
				Intent goFB = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio"));
				CCDirector.sharedDirector().getActivity().startActivity(goFB);
			}
		});
	}
	
	@Override
	public void onExit() {
		super.onExit();
		((SenseScene)getParent()).removeOnBackButton();
	}

	public class BackButtonEvent extends EventObject {
		public BackButtonEvent(Object source) {
			super(source);	
		}
  }
 
	public void backPressed(BackButtonEvent ev)
	{
		// Back on the title screen closes the whole activity instead of returning to a previous
		// scene.
		CCDirector.sharedDirector().getActivity().finish();
	}
	

	public void backButtonPressed(CCLayer layer) {
		backPressed(new BackButtonEvent(this));
	    	
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
			
		
		// Registers as a targeted touch handler at priority 0 with swallowing on, so touches it
		// claims are not passed on to other handlers.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	
		setIsTouchEnabled(true);
		
		buttonFlag = false;
		
		// The ad is removed on the UI thread, where Android view changes must run.
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				((SenseActivity)CCDirector.sharedDirector().getActivity()).delAd();
			}
		});
				
		CCSprite test = CCSprite.sprite("effect/effect_none.png");
		test.setPosition(SenseUtil.convertCGPoint(160.0f, 240.0f));
		addChild(test);
		
		// Children added later draw above earlier ones at the same z order, so this background
		// covers the sprite added just before it.
		CCSprite background = CCSprite.sprite("etc/background.png");
		background.setScale(SenseUtil.OPTIMIZED_SCALE);
		background.setPosition(SenseUtil.DISP_CENTER);
		addChild(background);
		
		CCSprite title = CCSprite.sprite("title/title.png");
		title.setScale(SenseUtil.OPTIMIZED_SCALE);
		title.setPosition(SenseUtil.convertCGPoint(160.0f, 410.0f));
		addChild(title);
		
		
		SenseDoll doll = SenseDoll.winkDoll();
		doll.setScale(SenseUtil.OPTIMIZED_SCALE);
		// On first entry the doll starts 120 points lower (135 instead of 255) and both buttons
		// start 200 points lower; later entries place all three at their final spots directly.
		doll.setPosition(SenseUtil.convertCGPoint(160.0f,StartingFlg == true ? 135.0f : 255.0f));
		addChild(doll);
		
		CCMenuItemImage playButton = CCMenuItemImage.item("title/play.png", "title/play.png", "title/play.png", this,"playAction");
		playButton.setScale(SenseUtil.OPTIMIZED_SCALE);
		playButton.setPosition(SenseUtil.convertCGPoint(160.0f,StartingFlg == true ? -65.0f : 135.f));
		CCMenu playButtonMenu = CCMenu.menu(playButton);
		playButtonMenu.setPosition(0, 0);
		addChild(playButtonMenu);
		
		CCMenuItemImage optionButton = CCMenuItemImage.item("title/option.png", "title/option.png", "title/option.png", this,"optionAction");
		optionButton.setScale(SenseUtil.OPTIMIZED_SCALE);
		optionButton.setPosition(SenseUtil.convertCGPoint(160.0f,StartingFlg == true ? -135.0f : 65.0f));
		CCMenu optionButtonMenu = CCMenu.menu(optionButton);
		optionButtonMenu.setPosition(0, 0);
		addChild(optionButtonMenu);
		
		if( StartingFlg == true ){
			// Cleared before the animation starts, so returning to this screen skips the intro.
			StartingFlg = false;
			
			// Each button waits 0.1 s and then slides for 0.3 s, while the doll moves at once for
			// 0.4 s, so all three arrive together.
			CCDelayTime TIME1 = CCDelayTime.action(0.1f);
			CCMoveTo PLAYMOVE = CCMoveTo.action(0.3f, SenseUtil.convertCGPoint(160.0f,135.0f));
			CCSequence PLAYSEQ = CCSequence.actions(TIME1,PLAYMOVE);
			playButton.runAction(PLAYSEQ);
		
			CCDelayTime TIME2 = CCDelayTime.action(0.1f);
			CCMoveTo OPTIONMOVE = CCMoveTo.action(0.3f, SenseUtil.convertCGPoint(160.0f,65.0f));
			CCSequence OPTIONSEQ = CCSequence.actions(TIME2,OPTIONMOVE);
			optionButton.runAction(OPTIONSEQ);
			
			CCMoveTo DOLLMOVE = CCMoveTo.action(0.4f, SenseUtil.convertCGPoint(160.0f,255.0f));
			doll.runAction(DOLLMOVE);
			
		}
		
		
		CCSprite followUs = CCSprite.sprite("title/follow_us.png");
		followUs.setScale(SenseUtil.OPTIMIZED_SCALE);
		followUs.setPosition(SenseUtil.convertCGPoint(215.0f, 20.0f));
		addChild(followUs);
		
		CCMenuItemImage twitterButton = CCMenuItemImage.item("title/twitter_icon.png", "title/twitter_icon.png", "title/twitter_icon.png", this,"twitterAction");
		twitterButton.setScale(SenseUtil.OPTIMIZED_SCALE);
		twitterButton.setPosition(SenseUtil.convertCGPoint(265f, 20f));
		CCMenu twitterButtonMenu = CCMenu.menu(twitterButton);
		twitterButtonMenu.setPosition(0, 0);
		addChild(twitterButtonMenu);
		
		CCMenuItemImage facebookButton = CCMenuItemImage.item("title/facebook_icon.png", "title/facebook_icon.png", "title/facebook_icon.png", this,"facebookAction");
		facebookButton.setScale(SenseUtil.OPTIMIZED_SCALE);
		facebookButton.setPosition(SenseUtil.convertCGPoint(300f, 20f));
		CCMenu facebookButtonMenu = CCMenu.menu(facebookButton);
		facebookButtonMenu.setPosition(0, 0);
		addChild(facebookButtonMenu);
		
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Posted like the ad removal, so it runs once the UI thread reaches it, after this
				// method has built the layout.
				CCDirector.sharedDirector().setProjection(1);
			}
		});
		
		
	}
	
}
