// Stand-in for the cocos2d-android engine: drawing helpers; nothing is drawn here.
package org.cocos2d.opengl;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGPoint;

public class CCDrawingPrimitives {
	public static void ccDrawPoint(GL10 gl, CGPoint p) {
	}

	public static void ccDrawCircle(GL10 gl, CGPoint center, float r, float a, int segments, boolean drawLineToCenter) {
	}
}
