// Stand-in for the cocos2d-android engine: the sound engine. It plays no audio; it keeps which sound
// is playing and whether it is paused, and the effects played, for tests to read.
package org.cocos2d.sound;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SoundEngine {
	private static SoundEngine shared;
	private final ArrayList<Integer> effects = new ArrayList<>();
	private int sound;
	private boolean paused;

	public static SoundEngine sharedEngine() {
		if (shared == null) {
			shared = new SoundEngine();
		}
		return shared;
	}

	/** Forgets everything; the next sharedEngine() is a new engine. */
	public static void purgeSharedEngine() {
		shared = null;
	}

	public void preloadSound(Context c, int resId) {
	}

	public void preloadEffect(Context c, int resId) {
	}

	public void playSound(Context c, int resId, boolean loop) {
		// The loop flag is ignored. Unlike real playback, an unlooped sound never finishes here.
		sound = resId;
		paused = false;
	}

	public void pauseSound() {
		paused = true;
	}

	public void playEffect(Context c, int resId) {
		effects.add(resId);
	}

	/** True while resId is the sound last played and it is not paused. */
	public boolean isPlaying(int resId) {
		return sound == resId && !paused;
	}

	/** The effects played so far, oldest first. */
	public List<Integer> getPlayedEffects() {
		return effects;
	}
}
