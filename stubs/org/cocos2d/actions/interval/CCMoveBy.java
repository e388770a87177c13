// Stand-in for the cocos2d-android engine: moves the target by an offset over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
	private final CGPoint delta;

	protected CCMoveBy(float d, CGPoint p) {
		super(d, p);
		delta = CGPoint.make(p.x, p.y);
	}

	public static CCMoveBy action(float d, CGPoint p) {
		return new CCMoveBy(d, p);
	}

	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		end.x = start.x + delta.x;
		end.y = start.y + delta.y;
	}

	public CCMoveBy copy() {
		return new CCMoveBy(duration, delta);
	}
}
