// Stand-in for the cocos2d-android engine: runs its actions one after the other on the same target.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCAction {
	private final CCAction[] actions;
	private int started, done;

	protected CCSequence(CCAction[] a) {
		super(total(a));
		actions = a;
	}

	private static float total(CCAction[] a) {
		float d = 0;
		for (CCAction x : a) {
			d += x.getDuration();
		}
		return d;
	}

	public static CCSequence actions(CCAction... a) {
		return new CCSequence(a);
	}

	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		started = done = 0;
	}

	public void update(float t) {
		float now = t * duration, begin = 0;
		for (int i = 0; i < actions.length; i++) {
			CCAction a = actions[i];
			float end = begin + a.getDuration();
			if (i >= done) {
				if (now < begin - 1e-4f) {
					return;
				}
				if (i >= started) {
					a.startWithTarget(target);
					started = i + 1;
				}
				if (now < end - 1e-4f) {
					a.update((now - begin) / a.getDuration());
					return;
				}
				done = i + 1;
				a.update(1);
			}
			begin = end;
		}
	}

	public CCSequence copy() {
		CCAction[] c = new CCAction[actions.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = actions[i].copy();
		}
		return new CCSequence(c);
	}
}
