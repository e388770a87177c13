// Stand-in for the cocos2d-android engine: fades the target's opacity to 0 over its duration.
package org.cocos2d.actions.interval;

public class CCFadeOut extends CCFadeTo {
	protected CCFadeOut(float d) {
		super(d, 0);
	}

	public static CCFadeOut action(float d) {
		return new CCFadeOut(d);
	}

	public CCFadeOut copy() {
		return new CCFadeOut(duration);
	}
}
