// Stand-in for the cocos2d-android engine: moves the target to a point over its duration.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCAction {
	protected final CGPoint end;
	protected CGPoint start;

	protected CCMoveTo(float d, CGPoint p) {
		super(d);
		end = CGPoint.make(p.x, p.y);
	}

	public static CCMoveTo action(float d, CGPoint p) {
		return new CCMoveTo(d, p);
	}

	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		start = node.getPosition();
	}

	public void update(float t) {
		target.setPosition(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t);
	}

	public CCMoveTo copy() {
		return new CCMoveTo(duration, end);
	}
}
