// Stand-in for the cocos2d-android engine: the director. It renders nothing. Frames are messages on
// the main looper, one per animation interval; each frame advances the running scene's actions and
// schedules by dt = the animation interval, then makes a pending scene change.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	/** There is no GL here: always null. */
	public static GL10 gl;
	private static CCDirector shared;
	private final ArrayList<CCScene> stack = new ArrayList<>();
	private final Runnable frame = this::drawScene;
	private CCScene running, next;
	private boolean cleanupRunning, paused;
	private CCGLSurfaceView view;
	private Activity activity;
	private CGSize size = CGSize.zero();
	private float interval = 1 / 60f;
	private Handler handler;

	public static CCDirector sharedDirector() {
		if (shared == null) {
			shared = new CCDirector();
		}
		return shared;
	}

	/** Binds the view and its activity; the screen size is the activity's display in pixels. */
	public void attachInView(CCGLSurfaceView v) {
		view = v;
		activity = (Activity)v.getContext();
		DisplayMetrics m = activity.getResources().getDisplayMetrics();
		size = CGSize.make(m.widthPixels, m.heightPixels);
		if (!paused) {
			startAnimation();
		}
	}

	private void startAnimation() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	private void drawScene() {
		if (running != null) {
			((CCNode)running).tick(interval);
		}
		if (next != null) {
			CCScene s = next;
			next = null;
			if (running != null) {
				running.onExit();
				if (cleanupRunning) {
					running.cleanup();
				}
			}
			running = s;
			s.onEnter();
		}
		if (!paused && activity != null) {
			handler.removeCallbacks(frame);
			handler.postDelayed(frame, Math.max(1, Math.round(interval * 1000)));
		}
	}

	public void runWithScene(CCScene s) {
		stack.clear();
		stack.add(s);
		next = s;
		cleanupRunning = true;
	}

	public void replaceScene(CCScene s) {
		stack.set(stack.size() - 1, s);
		next = s;
		cleanupRunning = true;
	}

	/** The running scene is kept (its onExit runs) until popScene brings it back. */
	public void pushScene(CCScene s) {
		stack.add(s);
		next = s;
		cleanupRunning = false;
	}

	public void popScene() {
		stack.remove(stack.size() - 1);
		next = stack.get(stack.size() - 1);
		cleanupRunning = true;
	}

	public CCScene getRunningScene() {
		return running;
	}

	public void pause() {
		paused = true;
		if (handler != null) {
			handler.removeCallbacks(frame);
		}
	}

	public void resume() {
		paused = false;
		if (activity != null) {
			startAnimation();
		}
	}

	/** Stops the frames, exits and cleans the running scene, and forgets scenes, view and activity. */
	public void end() {
		if (handler != null) {
			handler.removeCallbacks(frame);
		}
		if (running != null) {
			running.onExit();
			running.cleanup();
		}
		running = next = null;
		stack.clear();
		paused = false;
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		view = null;
		activity = null;
	}

	public Activity getActivity() {
		return activity;
	}

	public CCGLSurfaceView getOpenGLView() {
		return view;
	}

	public CGSize winSize() {
		return CGSize.make(size.width, size.height);
	}

	public CGSize displaySize() {
		return winSize();
	}

	/** Flips y: a view point (x, y) is (x, height - y) in the scene. */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.make(p.x, size.height - p.y);
	}

	public float getContentScaleFactor() {
		return 1;
	}

	public void setAnimationInterval(double seconds) {
		interval = (float)seconds;
	}

	/**
	 * No FPS counter is drawn here, whatever the argument.
	 */
	public void setDisplayFPS(boolean b) {
	}

	/**
	 * Orientation is ignored here; the size stays the display's pixel size.
	 */
	public void setDeviceOrientation(int o) {
	}

	public void setProjection(int p) {
	}

	/**
	 * Empty here; cocos2d drops its cached textures and other cached data.
	 */
	public void purgeCachedData() {
	}
}
