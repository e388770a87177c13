// Stand-in for the cocos2d-android engine: a rectangle (public origin, size).
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin = CGPoint.zero();
	public CGSize size = CGSize.zero();

	public static CGRect make(float x, float y, float w, float h) {
		CGRect r = new CGRect();
		r.origin = CGPoint.make(x, y);
		r.size = CGSize.make(w, h);
		return r;
	}
}
