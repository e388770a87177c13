/*
 * A slide-out bar of scene buttons laid over a background strip. The menu button toggles the
 * static isShow flag and moves the whole layer between two positions. While the bar is out it also
 * turns off touches on ResultLayer.shareMenu when that menu exists. The four scene buttons share
 * one pattern: ignore repeat taps, empty the director cache and texture cache, play the button
 * sound, let a TimeScene parent run checkBgm, then replace the running scene.
 */
package jp.ok.pdc.sense;

import android.util.Log;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

public class MenuBar extends CCLayer{

	/**
	 * Static, so it is shared by every bar; each constructor resets it to false, meaning a new bar
	 * starts hidden.
	 */
	static boolean isShow;
    public static final int MenuBarTag = 99;
    /**
     * Set on the first scene-button tap and never cleared, so this bar handles at most one scene
     * change.
     */
    private boolean buttonFlag = false;			// ボタンの連打をおさえる
	
	protected MenuBar() {
		
		setScale(SenseUtil.OPTIMIZED_SCALE);
		
		// set flag
		isShow = false;
		
		setTag(MenuBarTag);		// Tag
		// The layer itself takes no touches; only its child menus respond.
		setIsTouchEnabled(false);
		
        // Background item with no target and an empty selector, so it does nothing when tapped.
        CCMenuItemImage backLayer = CCMenuItemImage.item("etc/menu2.png", "etc/menu2.png", "etc/menu2.png", null, "");
        backLayer.setAnchorPoint(0, 0.5f);	// 真ん中定位に
        backLayer.setPosition(0, backLayer.getContentSize().height / 2);
        CCMenu backMenu = CCMenu.menu(backLayer);
        backMenu.setContentSize(backLayer.getContentSize());		// サイズ指定（絶対座標よりも左に出す場合必要かも)
        backMenu.setPosition(0, 0);	// 位置変える
        backMenu.setIsTouchEnabled(true);
        addChild(backMenu);
        
        // set content size
        setContentSize(SenseUtil.convertCGSize(backLayer.getContentSize().width, backLayer.getContentSize().height));
        // set anchor
        setAnchorPoint(0, 0);
        
        CCMenuItemImage showBtn = CCMenuItemImage.item("etc/menu.png", "etc/menu.png", "etc/menu.png", this, "showCloseAction");
        showBtn.setAnchorPoint(0.5f, 0);	// 真ん中定位に
        showBtn.setPosition(25, 0);
        CCMenu showMenu = CCMenu.menu(showBtn);
        showMenu.setContentSize(showBtn.getContentSize());		// サイズ指定（絶対座標よりも左に出す場合必要かも)
        showMenu.setPosition(0, 0);	// 位置変える
        addChild(showMenu);

        CCMenuItemImage circle = CCMenuItemImage.item("circle/circle_s.png", "circle/circle_s.png", "circle/circle_s.png", this, "circleAction");
        // The four scene buttons sit at 22%, 43%, 64% and 85% of the strip's width, centred
        // vertically.
        circle.setPosition(backLayer.getContentSize().width * 0.22f, backLayer.getContentSize().height / 2);
        CCMenu circleMenu = CCMenu.menu(circle);
        circleMenu.setContentSize(circle.getContentSize());		// サイズ指定（絶対座標よりも左に出す場合必要かも)
        circleMenu.setPosition(0, 0);	// 位置変える
        addChild(circleMenu);
        
        CCMenuItemImage time = CCMenuItemImage.item("time/time_s.png", "time/time_s.png", "time/time_s.png", this, "timeAction");
        time.setPosition(backLayer.getContentSize().width * 0.43f, backLayer.getContentSize().height / 2);
        CCMenu timeMenu = CCMenu.menu(time);
        timeMenu.setContentSize(time.getContentSize());		// サイズ指定（絶対座標よりも左に出す場合必要かも)
        timeMenu.setPosition(0, 0);	// 位置変える
        addChild(timeMenu);

        CCMenuItemImage angle = CCMenuItemImage.item("angle/angle_s.png", "angle/angle_s.png", "angle/angle_s.png", this, "angleAction");
        angle.setPosition(backLayer.getContentSize().width * 0.64f, backLayer.getContentSize().height / 2);
        CCMenu angleMenu = CCMenu.menu(angle);
        angleMenu.setContentSize(angle.getContentSize());		// サイズ指定（絶対座標よりも左に出す場合必要かも)
        angleMenu.setPosition(0, 0);	// 位置変える
        addChild(angleMenu);

        CCMenuItemImage length = CCMenuItemImage.item("length/length_s.png", "length/length_s.png", "length/length_s.png", this, "lengthAction");
        length.setPosition(backLayer.getContentSize().width * 0.85f, backLayer.getContentSize().height / 2);
        CCMenu lengthMenu = CCMenu.menu(length);
        lengthMenu.setContentSize(length.getContentSize());		// サイズ指定（絶対座標よりも左に出す場合必要かも)
        lengthMenu.setPosition(0, 0);	// 位置変える
        addChild(lengthMenu);

        // サウンドロード
        SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.btn);
	}
	
    /**
     * The menu item calls this and the scene actions by their name strings, so their names and
     * Object parameter must stay as written.
     */
    public void showCloseAction(Object sender) {
        Log.d("MenuBar", "showCloseAction");
        SenseUtil.playEffect(R.raw.btn);
    	
    	CCMoveTo move = null;
    	if(isShow == true) {
    		// Both positions use the same y; on a 320 by 480 display with OFFSET_Y 0, the hidden x
    		// is 300.5, the shown x is 1 and y is 51.
    		move = CCMoveTo.action(0.2f, CGPoint.make(SenseUtil.DISP_SIZE.width * 0.9390625f, SenseUtil.OFFSET_Y + (SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y * 2) * 0.10625f));
    		if(ResultLayer.shareMenu != null) {
    			ResultLayer.shareMenu.setIsTouchEnabled(true);
    		}
    		isShow = false;
    	}else {
    		move = CCMoveTo.action(0.1f, CGPoint.make(SenseUtil.DISP_SIZE.width * 0.003125f, SenseUtil.OFFSET_Y + (SenseUtil.DISP_SIZE.height - SenseUtil.OFFSET_Y * 2) * 0.10625f));
    		if(ResultLayer.shareMenu != null) {
    			ResultLayer.shareMenu.setIsTouchEnabled(false);
    		}
    		isShow = true;
    	}
    	
    	runAction(move);
    }
    
    public void circleAction(Object sender) {
    	if(buttonFlag) {
    		return;
    	}else {
    		buttonFlag = true;
    	}

    	// Textures are dropped before the new scene is built, so that scene loads its images
    	// again.
    	CCDirector.sharedDirector().purgeCachedData();
    	CCTextureCache.sharedTextureCache().removeAllTextures();

        Log.d("MenuBar", "circleAction");
        SenseUtil.playEffect(R.raw.btn);

        // A TimeScene parent gets to run checkBgm before the scene is replaced.
        if(getParent() instanceof TimeScene) {
        	((TimeScene) getParent()).checkBgm();
        }
        
        CCDirector.sharedDirector().replaceScene(CircleScene.scene());
    }

    public void timeAction(Object sender) {
    	if(buttonFlag) {
    		return;
    	}else {
    		buttonFlag = true;
    	}
    	
    	CCDirector.sharedDirector().purgeCachedData();
    	CCTextureCache.sharedTextureCache().removeAllTextures();
    	
        Log.d("MenuBar", "timeAction");
        SenseUtil.playEffect(R.raw.btn);

        if(getParent() instanceof TimeScene) {
        	((TimeScene) getParent()).checkBgm();
        }

        CCDirector.sharedDirector().replaceScene(TimeScene.scene());
    }

    public void angleAction(Object sender) {
    	if(buttonFlag) {
    		return;
    	}else {
    		buttonFlag = true;
    	}
    	
    	CCDirector.sharedDirector().purgeCachedData();
    	CCTextureCache.sharedTextureCache().removeAllTextures();
    	
        Log.d("MenuBar", "angleAction");
        SenseUtil.playEffect(R.raw.btn);
    	
        if(getParent() instanceof TimeScene) {
        	((TimeScene) getParent()).checkBgm();
        }
        
        CCDirector.sharedDirector().replaceScene(AngleScene.scene());
    }

    public void lengthAction(Object sender) {
    	if(buttonFlag) {
    		return;
    	}else {
    		buttonFlag = true;
    	}
    	
    	CCDirector.sharedDirector().purgeCachedData();
    	CCTextureCache.sharedTextureCache().removeAllTextures();
    	
        Log.d("MenuBar", "lengthAction");
        SenseUtil.playEffect(R.raw.btn);

        if(getParent() instanceof TimeScene) {
        	((TimeScene) getParent()).checkBgm();
        }

        CCDirector.sharedDirector().replaceScene(LengthScene.scene());
    }
    
}
