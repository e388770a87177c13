// Stand-in for the cocos2d-android engine: calls a public no-argument method, by name, on its target.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCAction {
	private final Object receiver;
	private final String selector;

	protected CCCallFunc(Object t, String s) {
		super(0);
		receiver = t;
		selector = s;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	public void update(float t) {
		CCNode.invoke(receiver, selector, null, null);
	}

	public CCCallFunc copy() {
		return new CCCallFunc(receiver, selector);
	}
}
