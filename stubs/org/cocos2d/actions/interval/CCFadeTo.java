// Stand-in for the cocos2d-android engine: changes the target's opacity (0..255) over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCFadeTo extends CCAction {
	protected final int to;
	private int from;

	protected CCFadeTo(float d, int opacity) {
		super(d);
		to = opacity;
	}

	public static CCFadeTo action(float d, int opacity) {
		return new CCFadeTo(d, opacity);
	}

	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		from = node.getOpacity();
	}

	public void update(float t) {
		target.setOpacity((int)(from + (to - from) * t));
	}

	public CCFadeTo copy() {
		return new CCFadeTo(duration, to);
	}
}
