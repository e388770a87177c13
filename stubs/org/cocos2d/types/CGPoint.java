// Stand-in for the cocos2d-android engine: a point (public x, y) and the point helpers the game calls.
package org.cocos2d.types;

public class CGPoint {
	public float x, y;

	public CGPoint() {
	}

	public static CGPoint make(float x, float y) {
		CGPoint p = new CGPoint();
		p.x = x;
		p.y = y;
		return p;
	}

	public static CGPoint zero() {
		return new CGPoint();
	}

	public static float ccpDistance(CGPoint a, CGPoint b) {
		return (float)Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** v turned counter-clockwise about pivot by angle radians. */
	public static CGPoint ccpRotateByAngle(CGPoint v, CGPoint pivot, float angle) {
		float c = (float)Math.cos(angle), s = (float)Math.sin(angle), dx = v.x - pivot.x, dy = v.y - pivot.y;
		return make(pivot.x + dx * c - dy * s, pivot.y + dx * s + dy * c);
	}
}
