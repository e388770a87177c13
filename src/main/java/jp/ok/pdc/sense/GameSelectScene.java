/*
 * Game selection screen: the constructor lays out the background, a rules image, a back button, a
 * title and four game buttons in two rows of two, each button in its own menu. Every handler runs
 * at most once per instance, guarded by buttonFlag; it frees cached textures, plays the click and
 * replaces the scene with the title or the chosen game. scene() wraps the layer in a SenseScene
 * and registers it for the hardware back key, which backPressed routes to backAction. onExit
 * unregisters the layer again.
 */
package jp.ok.pdc.sense;

import android.util.Log;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;

public class GameSelectScene extends CCLayer implements SenseScene.BackButtonListener {

	private boolean buttonFlag;
	
	/**
	 * Builds every sprite and menu up front; all positions go through convertCGPoint.
	 */
	protected GameSelectScene()
	{		
		//このシーンからのインスタンスはボタンが押されるまでは１つのみに限定するためのフラグ
		buttonFlag = false;
		
		//タッチディスパッチャにリスナーを追加
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,0,true);
		
		//有効化
		setIsTouchEnabled(true);
		
		//背景画像を作成する
		CCSprite backgroundSprite = CCSprite.sprite("etc/background.png");
		//画面にあわせて拡縮させる
		backgroundSprite.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		backgroundSprite.setPosition(SenseUtil.convertCGPoint(160,240));
		addChild(backgroundSprite);

		//ルール画像を作成する
		CCSprite ruleSprite = CCSprite.sprite("select/rule.png");
		//画面にあわせて拡縮させる
		ruleSprite.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		ruleSprite.setPosition(SenseUtil.convertCGPoint(160,195));
		addChild(ruleSprite);
		
		//戻るボタンを作成する
		CCMenuItemImage backItem = CCMenuItemImage.item("etc/back.png", "etc/back.png", "etc/back.png", this, "backAction");
		//画面にあわせて拡縮させる
		backItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		backItem.setPosition(SenseUtil.convertCGPoint(34.5f,435));
		//メニューを作成し、メインウィンドウに追加する
		CCMenu backMenu = CCMenu.menu(backItem);
		// A CCMenu centers itself by default; placing it at (0, 0) makes the item's own position
		// its actual place in the layer.
		backMenu.setPosition(0,0);
		addChild(backMenu);
		
		//けーむせんたくの文字を作成する
		CCSprite selectTextSprite = CCSprite.sprite("select/gameselection.png");
		//画面にあわせて拡縮させる
		selectTextSprite.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		selectTextSprite.setPosition(SenseUtil.convertCGPoint(160,445));
		addChild(selectTextSprite);
		
		
		//ボタンを上下二段で２つずつ配置する
		
		//1つめのまる
		CCMenuItemImage circleItem = CCMenuItemImage.item("circle/circle.png", "circle/circle.png", "circle/circle.png", this, "circleAction");
		//画面にあわせて拡縮させる
		circleItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		circleItem.setPosition(SenseUtil.convertCGPoint(80,300));
		//メニューを作成し、メインウィンドウに追加する
		CCMenu circleMenu = CCMenu.menu(circleItem);
		// Buttons form a top row at y 300 and a bottom row at y 120, each with x 80 and 240.
		circleMenu.setPosition(0,0);
		addChild(circleMenu);
		
		//とけい
		CCMenuItemImage timeItem = CCMenuItemImage.item("time/time.png", "time/time.png", "time/time.png", this, "timeAction");
		//画面にあわせて拡縮させる
		timeItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		timeItem.setPosition(SenseUtil.convertCGPoint(240,300));
		//メニューを作成し、メインウィンドウに追加する
		CCMenu timeMenu = CCMenu.menu(timeItem);
		timeMenu.setPosition(0,0);
		addChild(timeMenu);
		
		//のこぎり
		CCMenuItemImage angleItem = CCMenuItemImage.item("angle/angle.png", "angle/angle.png", "angle/angle.png", this, "angleAction");
		//画面にあわせて拡縮させる
		angleItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		angleItem.setPosition(SenseUtil.convertCGPoint(80,120));
		//メニューを作成し、メインウィンドウに追加する
		CCMenu angleMenu = CCMenu.menu(angleItem);
		angleMenu.setPosition(0,0);
		addChild(angleMenu);
		
		//ものさし
		CCMenuItemImage lengthItem = CCMenuItemImage.item("length/length.png", "length/length.png", "length/length.png", this, "lengthAction");
		//画面にあわせて拡縮させる
		lengthItem.setScale(SenseUtil.OPTIMIZED_SCALE);
		//配置
		lengthItem.setPosition(SenseUtil.convertCGPoint(240,120));
		//メニューを作成し、メインウィンドウに追加する
		CCMenu lengthMenu = CCMenu.menu(lengthItem);
		lengthMenu.setPosition(0,0);
		addChild(lengthMenu);
		
		// Preloads the click effect that every button handler plays.
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(),R.raw.btn);
	}
	
	/**
	 * Adds a new layer to a fresh SenseScene and registers that layer as the scene's back-button
	 * listener; onExit removes it again.
	 */
	public static SenseScene scene()
	{
		SenseScene scene = SenseScene.scene();
		CCLayer layer = new GameSelectScene();
		scene.addChild(layer);
		scene.setOnBackButton((GameSelectScene)layer);
		return scene;
	}
	
	public void backAction(Object sender)
	{
		// The first handler to run sets buttonFlag, so a double tap or a second button during the
		// transition cannot start another scene change.
		if(buttonFlag == false){
			buttonFlag = true;
			/* シーン遷移時のメモリ確保を行う */
			CCDirector.sharedDirector().purgeCachedData();
			// The old scene's textures are dropped before the next scene loads its own.
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			Log.d("select", "backAction");
			
			SenseUtil.playEffect(R.raw.btn);
			
			CCDirector.sharedDirector().replaceScene(TitleScene.scene());
		}
	}

	public void circleAction(Object sender)
	{
		if(buttonFlag == false){
			buttonFlag = true;
			/* シーン遷移時のメモリ確保を行う */
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			Log.d("select", "circleAction");
		
			SenseUtil.playEffect(R.raw.btn);
			
			CCDirector.sharedDirector().replaceScene(CircleScene.scene());
		}
	}
	
	public void timeAction(Object sender)
	{
		if(buttonFlag == false){
			buttonFlag = true;
			/* シーン遷移時のメモリ確保を行う */
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			Log.d("select", "timeAction");
			
			//クリック音
			SenseUtil.playEffect(R.raw.btn);
			
			CCDirector.sharedDirector().replaceScene(TimeScene.scene());
		}
	}
	
	public void angleAction(Object sender)
	{
		if(buttonFlag == false){
			buttonFlag = true;
			/* シーン遷移時のメモリ確保を行う */
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();			
			
			Log.d("select", "angleAction");
			//クリック音
			SenseUtil.playEffect(R.raw.btn);
			
			CCDirector.sharedDirector().replaceScene(AngleScene.scene());
		}
	}
	
	public void lengthAction(Object sender)
	{
		if(buttonFlag == false){
			buttonFlag = true;
			/* シーン遷移時のメモリ確保を行う */
			CCDirector.sharedDirector().purgeCachedData();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			Log.d("select", "lengthAction");
			//クリック音
			SenseUtil.playEffect(R.raw.btn);
			
			CCDirector.sharedDirector().replaceScene(LengthScene.scene());
		}
	}
	
	@Override
	public void onExit()
	{
		// getParent is cast to SenseScene, as scene() set up. Removing the listener stops back
		// presses from reaching a layer that has left.
		super.onExit();
		
		//シーンから抜けるときにリスナ削除
		((SenseScene)getParent()).removeOnBackButton();
	}

	/**
	 * 戻る操作に対する処理をここに記述する
	 */
	@Override
	public void backPressed(SenseScene.BackButtonEvent ev) {
		// Passes null as the sender, which backAction ignores; once any button has fired, the back
		// key does nothing.
		backAction(null);
	}
}
