// Stand-in for the cocos2d-android engine: a text label; its content size is the text measured with
// android.graphics.Paint in the given font and size.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

public class CCLabel extends CCNode {
	private final Paint paint = new Paint();
	private String string;

	protected CCLabel(CharSequence s, String fontName, float fontSize) {
		setAnchorPoint(0.5f, 0.5f);
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize);
		setString(s);
	}

	public static CCLabel makeLabel(CharSequence s, String fontName, float fontSize) {
		return new CCLabel(s, fontName, fontSize);
	}

	public void setString(CharSequence s) {
		string = s.toString();
		Paint.FontMetrics m = paint.getFontMetrics();
		setContentSize(paint.measureText(string), m.descent - m.ascent);
	}

	public String getString() {
		return string;
	}
}
