/*
 * Plays sounds through one SoundPool, created lazily and shared through a singleton, and keeps the
 * loaded sound, volume and current stream for each resource id. play restarts a sound on a fresh
 * stream. pause and resume toggle that stream, and the paused set keeps a stream from being paused
 * twice. activity_pause pauses only the streams that are still playing, and activity_resume
 * resumes just those, so a sound the game paused itself stays paused. activity_destroy releases
 * the pool and drops the singleton, so the next sharedSound call starts empty and every sound must
 * be loaded again.
 */
package jp.ok.pdc.sense.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Looping sounds (crayon, thread) on SoundPool: one stream per resource, paused and resumed with
 * the player's moves and with the activity. Nothing plays while sound is disabled.
 */
public class SoundLib {
	private static SoundLib sharedSound;
	private SoundPool soundPool;
	private final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();	// resId -> SoundPool id
	private final HashMap<Integer, Float> volumes = new HashMap<Integer, Float>();
	private final HashMap<Integer, Integer> streamIds = new HashMap<Integer, Integer>();	// resId -> stream
	private final HashSet<Integer> paused = new HashSet<Integer>();
	private final HashSet<Integer> pausedByActivity = new HashSet<Integer>();
	private boolean soundEnabled = true;

	public static SoundLib sharedSound() {
		if (sharedSound == null) {
			sharedSound = new SoundLib();
		}
		return sharedSound;
	}

	public void loadSound(Context context, int resId, float volume) {
		if (soundPool == null) {
			// Allows at most four streams at once, on the music audio stream.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		}
		volumes.put(resId, volume);
		// Each resource is loaded only once; a repeated call only updates the volume used by the
		// next play.
		if (!soundIds.containsKey(resId)) {
			soundIds.put(resId, soundPool.load(context, resId, 1));
		}
	}

	public void play(int resId, boolean loop) {
		Integer soundId = soundIds.get(resId);
		// Nothing plays for a resource that was never loaded, or while sound is disabled.
		if (!soundEnabled || soundId == null) {
			return;
		}
		// Stopping first keeps at most one stream per resource.
		stop(resId);
		float volume = volumes.get(resId);
		// A loop count of -1 repeats until the stream is stopped; 0 plays the sound once.
		streamIds.put(resId, soundPool.play(soundId, volume, volume, 1, loop ? -1 : 0, 1.0f));
	}

	public void pause(int resId) {
		Integer streamId = streamIds.get(resId);
		// add returns false if the resource is already paused, so a second pause does nothing.
		if (streamId != null && paused.add(resId)) {
			soundPool.pause(streamId);
		}
	}

	/** false when nothing is paused to resume */
	public boolean resume(int resId) {
		Integer streamId = streamIds.get(resId);
		// Only a stream paused through pause can be resumed, and remove clears that mark at the
		// same time.
		if (!soundEnabled || streamId == null || !paused.remove(resId)) {
			return false;
		}
		soundPool.resume(streamId);
		return true;
	}

	public void stop(int resId) {
		Integer streamId = streamIds.remove(resId);
		paused.remove(resId);
		if (streamId != null) {
			soundPool.stop(streamId);
		}
	}

	public void release(int resId) {
		stop(resId);
		Integer soundId = soundIds.remove(resId);
		if (soundId != null) {
			soundPool.unload(soundId);
		}
	}

	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		if (!enabled) {
			// The loop walks a copy of the keys because stop removes entries from streamIds.
			for (Integer resId : new ArrayList<Integer>(streamIds.keySet())) {
				stop(resId);
			}
		}
	}

	public void activity_pause() {
		// pause only adds to paused and leaves streamIds unchanged, so the key set can be walked
		// directly.
		for (Integer resId : streamIds.keySet()) {
			if (!paused.contains(resId)) {
				pause(resId);
				pausedByActivity.add(resId);
			}
		}
	}

	public void activity_resume(Context context) {
		// resume refuses while sound is disabled, but the set is cleared anyway, so those streams
		// stay paused.
		for (Integer resId : pausedByActivity) {
			resume(resId);
		}
		pausedByActivity.clear();
	}

	public void activity_destroy() {
		if (soundPool != null) {
			soundPool.release();
		}
		// Once the singleton is cleared, the next sharedSound call builds a new instance, and a
		// new pool is only created on loadSound.
		sharedSound = null;
	}
}
