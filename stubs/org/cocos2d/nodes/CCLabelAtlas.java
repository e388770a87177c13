// Stand-in for the cocos2d-android engine: a label drawn from a character map image; its content
// size is one w x h cell per character.
package org.cocos2d.nodes;

public class CCLabelAtlas extends CCNode {
	private final int w, h;
	private String string;

	protected CCLabelAtlas(CharSequence s, String charMapFile, int w, int h) {
		CCTextureCache.sharedTextureCache().addImage(charMapFile);
		this.w = w;
		this.h = h;
		setString(s);
	}

	public static CCLabelAtlas label(CharSequence s, String charMapFile, int w, int h, char startChar) {
		// Unlike the engine, startChar is ignored here.
		return new CCLabelAtlas(s, charMapFile, w, h);
	}

	public void setString(CharSequence s) {
		string = s.toString();
		setContentSize(string.length() * w, h);
	}

	public String getString() {
		return string;
	}
}
