// Stand-in for the AdMob SDK (com.google.ads): no ad network here.
package com.google.ads;

public class AdSize {
	/** 320 x 50 dp */
	public static final AdSize BANNER = new AdSize(320, 50);
	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
