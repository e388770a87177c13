// Stand-in for the cocos2d-android engine: a button of a CCMenu; its content size is the normal
// image's size. A tap calls selector(Object sender) on its target.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;

public class CCMenuItemImage extends CCNode {
	private final Object target;
	private final String selector;

	protected CCMenuItemImage(String normal, Object target, String selector) {
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCTextureCache.sharedTextureCache().addImage(normal).getContentSize());
		this.target = target;
		this.selector = selector;
	}

	/**
	 * Selected and disabled images are loaded, never shown, unlike cocos2d.
	 */
	public static CCMenuItemImage item(String normal, String selected, String disabled, Object target, String selector) {
		CCTextureCache.sharedTextureCache().addImage(selected);
		CCTextureCache.sharedTextureCache().addImage(disabled);
		return new CCMenuItemImage(normal, target, selector);
	}

	/** Calls selector(this) on the target; a null target or an empty selector does nothing. */
	public void activate() {
		if (target != null && selector != null && !selector.isEmpty()) {
			CCNode.invoke(target, selector, Object.class, this);
		}
	}
}
