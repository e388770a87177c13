// Stand-in for the cocos2d-android engine: base of the actions. A running node steps its actions by
// the director's frame dt; an action is done once its elapsed time reaches its duration.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected final float duration;
	protected CCNode target;
	protected float elapsed;

	protected CCAction(float duration) {
		this.duration = duration;
	}

	public float getDuration() {
		return duration;
	}

	public void startWithTarget(CCNode node) {
		target = node;
		elapsed = 0;
	}

	public void step(float dt) {
		elapsed += dt;
		update(isDone() ? 1 : elapsed / duration);
	}

	public boolean isDone() {
		return elapsed >= duration - 1e-4f;
	}

	/** t runs from 0 to 1 over the duration. */
	public void update(float t) {
	}

	public abstract CCAction copy();
}
