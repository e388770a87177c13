// Stand-in for the cocos2d-android engine: the macro the game uses.
package org.cocos2d.config;

public class ccMacros {
	public static float CC_DEGREES_TO_RADIANS(float angle) {
		return angle * (float)Math.PI / 180f;
	}
}
