// Stand-in for the cocos2d-android engine: a screen-sized layer that can take touches. A running,
// touch-enabled layer registered with CCTouchDispatcher gets ccTouches* for each touch event.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
	private boolean touchEnabled;

	public CCLayer() {
		setRelativeAnchorPoint(false);
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	/**
	 * Disabling keeps the registration, unlike cocos2d, which removes it; dispatch skips disabled
	 * layers.
	 */
	public void setIsTouchEnabled(boolean b) {
		touchEnabled = b;
		if (b && isRunning()) {
			registerWithTouchDispatcher();
		}
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/** Registers once, with priority 0 and not swallowing, unless already registered. */
	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
	}

	public void onEnter() {
		super.onEnter();
		if (touchEnabled) {
			registerWithTouchDispatcher();
		}
	}

	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}
}
