// Stand-in for the cocos2d-android engine: a layer holding menu items. CCTouchDispatcher hit-tests
// the items of touch-enabled menus itself, so a menu does not register as a touch layer.
package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
	protected CCMenu() {
		CGSize s = getContentSize();
		setPosition(s.width / 2, s.height / 2);
		setIsTouchEnabled(true);
	}

	public static CCMenu menu(CCMenuItemImage... items) {
		CCMenu m = new CCMenu();
		for (CCMenuItemImage i : items) {
			m.addChild(i);
		}
		return m;
	}

	protected void registerWithTouchDispatcher() {
	}
}
