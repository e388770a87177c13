// Stand-in for the cocos2d-android engine: a sprite; its content size is its texture's size.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSprite extends CCNode {
	protected CCSprite(CCTexture2D t) {
		setAnchorPoint(0.5f, 0.5f);
		setTexture(t);
	}

	public static CCSprite sprite(String path) {
		return new CCSprite(CCTextureCache.sharedTextureCache().addImage(path));
	}

	public static CCSprite sprite(CCTexture2D t) {
		return new CCSprite(t);
	}

	public void setTexture(CCTexture2D t) {
		setContentSize(t.getContentSize());
	}

	/** Nothing is drawn, so flipping changes nothing. */
	public void setFlipY(boolean b) {
	}
}
