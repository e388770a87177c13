package jp.ok.pdc.sense;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as a user does (the launcher's SplashActivity, then SenseActivity) and drives it
 * through touches on its view, keys and frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameDriver {
	protected ActivityController<SenseActivity> controller;
	protected SenseActivity activity;

	@Before
	public void startApp() {
		// These statics outlive a test in the same JVM; clearing them makes every test start with
		// no game finished.
		GameScene.rounded = false;
		GameScene.finishCircle = GameScene.finishTime = GameScene.finishAngle = GameScene.finishLength = false;
		RankingScene.fromfinishScene = false;
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Must be long enough for the splash to start the next activity, which
		// getNextStartedActivity reads below.
		idle(600);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		// SenseActivity is built with the very intent the splash started.
		controller = Robolectric.buildActivity(SenseActivity.class, next).setup();
		activity = controller.get();
		// the title's buttons slide in over 0.4 s
		frames(15);
	}

	@After
	public void stopApp() {
		// Runs the whole teardown so the next test starts a fresh activity.
		controller.pause().stop().destroy();
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs n frames of the director (1/30 s each). */
	protected static void frames(int n) {
		// 34 ms rather than 33.3 so that every step covers at least one frame; 15 frames idle 510
		// ms.
		idle(n * 34L);
	}

	protected static CCScene scene() {
		return CCDirector.sharedDirector().getRunningScene();
	}

	/** The running scene's layer, child 2 of every SenseScene. */
	protected static CCNode layer() {
		// Depends on the order in which SenseScene adds its children.
		return scene().getChildren().get(2);
	}

	/** A touch event at a point of the 320x480 design space, as the view receives it. */
	protected void touch(int action, float x, float y) {
		CGPoint p = SenseUtil.convertCGPoint(x, y);
		long now = SystemClock.uptimeMillis();
		// The converted point counts y upward, while the view's events count it downward from the
		// top.
		MotionEvent event = MotionEvent.obtain(now, now, action, p.x, SenseUtil.DISP_SIZE.height - p.y, 0);
		activity._glSurfaceView.dispatchTouchEvent(event);
		// Returns the event to the pool, so dispatch must be done with it first.
		event.recycle();
	}

	/** Taps a point of the design space and lets the next frame run. */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Down and up fall in the same frame.
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** Drags one finger through the given design-space points (x0, y0, x1, y1, ...). */
	protected void drag(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// One frame per move, so the game sees each point in its own frame; xy needs an even
		// length of at least 2.
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		frames(1);
	}

	/** Presses a key on the activity and lets the next frame run. */
	protected void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
	}

	/** From the title: Play, the game's button, then a tap that closes the guide. */
	protected void play(float x, float y) {
		// Play sits at (160, 135); a tap at the centre closes the guide.
		tap(160, 135);
		tap(x, y);
		tap(160, 240);
	}

	/** Draws a circle of radius 80 round the screen's centre, in 36 steps. */
	protected void drawCircle() {
		// 37 points, because the last one at 360° closes the loop on the first; each step is 10°.
		float[] xy = new float[2 * 37];
		for (int i = 0; i <= 36; i++) {
			xy[2 * i] = 160 + 80 * (float)Math.cos(i * Math.PI / 18);
			xy[2 * i + 1] = 240 + 80 * (float)Math.sin(i * Math.PI / 18);
		}
		drag(xy);
	}
}
