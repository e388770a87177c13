/*
 * Plays full rounds of the Time, Angle, Length and Circle games and checks each result against
 * ScoreCalculate and the length conversion from the screen's dpi. It also covers the result
 * layer's delayed buttons, retry and next, the ad overlay added on entering a game and the sliding
 * menu bar. The last tests check how the crayon loop and the background music follow touches,
 * activity pause and resume, and the sound option. The games read System.currentTimeMillis, so the
 * timing tests sleep the thread instead of only advancing the looper.
 */
package jp.ok.pdc.sense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ad.android.AdGeneration;

import java.util.HashSet;

import jp.ok.pdc.sense.ScoreCalculate.KindOfGame_Key;
import jp.ok.pdc.sense.sound.SoundLib;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** A round of each game, the result layer, the menu bar, the ad overlay and the sounds. */
public class RoundTest extends GameDriver {
	private final ScoreCalculate calc = new ScoreCalculate();

	private static int menus(CCNode node) {
		int n = 0;
		for (CCNode child : node.getChildren()) {
			n += child instanceof CCMenu ? 1 : 0;
		}
		return n;
	}

	/** True while the loop has a stream (pause then resume succeeds); leaves it playing. */
	private static boolean crayonOn() {
		// If the stream is already paused, pause does nothing and resume still unpauses it, so the
		// probe leaves any existing stream playing.
		SoundLib.sharedSound().pause(R.raw.crayon);
		return SoundLib.sharedSound().resume(R.raw.crayon);
	}

	/** Puts a finger down and moves it for over 100 ms of wall clock, the loop's check interval. */
	private void startStroke() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 240, 240);
		touch(MotionEvent.ACTION_MOVE, 240, 250);
		frames(1);
		Thread.sleep(150);
		touch(MotionEvent.ACTION_MOVE, 240, 260);
		frames(1);
	}

	@Test
	public void timeMeasuresTheWallClockBetweenTwoTaps() throws Exception {
		play(240, 300);
		TimeScene time = (TimeScene)layer();
		// start is taken before the first tap, so passed is an upper bound on the interval the
		// game measures.
		long start = System.currentTimeMillis();
		tap(160, 240);
		// the game reads System.currentTimeMillis, which the looper's clock does not drive
		Thread.sleep(300);
		frames(1);
		tap(160, 240);
		float passed = (System.currentTimeMillis() - start) / 1000f;
		assertNotNull(time.resultLayer);
		// resultValue is in seconds and must cover at least the 300 ms sleep.
		assertTrue(TimeScene.resultValue >= 0.3f && TimeScene.resultValue <= passed);
		float target = TimeScene.targetValue;
		// Targets are whole seconds from 5 to 9.
		assertTrue(target >= 5 && target <= 9 && target == (int)target);
		// The shown score is the rounded magnitude of the signed ScoreCalculate value, so a second
		// over or under target 7 both show 50.
		assertEquals(Math.abs(Math.round(calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameTime, target, TimeScene.resultValue))),
				TimeScene.ScoreValue, 0);
	}

	@Test
	public void angleIsTheTurnOfTheLineAndTargetsRunFrom5To360() {
		play(80, 120);
		AngleScene angle = (AngleScene)layer();
		float[] xy = new float[2 * 19];
		// Nineteen points on a radius-120 arc, in steps of PI/36 (5 degrees) from 0 to 90 degrees,
		// so the line turns 90 degrees.
		for (int i = 0; i <= 18; i++) {
			xy[2 * i] = 160 + 120 * (float)Math.cos(i * Math.PI / 36);
			xy[2 * i + 1] = 240 + 120 * (float)Math.sin(i * Math.PI / 36);
		}
		drag(xy);
		assertNotNull(angle.resultLayer);
		// The result must be within one degree of 90.
		assertEquals(90, AngleScene.resultValue, 1);
		assertEquals(Math.abs(Math.round(calc.getScoreCalculateDataforKind(KindOfGame_Key.KindOfGameAngle, AngleScene.targetValue, AngleScene.resultValue))),
				AngleScene.ScoreValue, 0);
		HashSet<Float> targets = new HashSet<>();
		// 3000 draws give the 72 multiples of 5 from 5 to 360 ample chance to include 360.
		for (int i = 0; i < 3000; i++) {
			angle.resetGame();
			// resetGame stores the new target in this private field, which is read by reflection
			// under its own name.
			targets.add(ReflectionHelpers.<Float>getField(angle, "tmpTatgetValue"));
		}
		assertTrue(targets.contains(360f));
		for (float t : targets) {
			assertTrue(t >= 5 && t <= 360 && t % 5 == 0);
		}
	}

	/** A straight line of 450 design units (900 px) in 10 steps. */
	private void line() {
		float[] xy = new float[22];
		for (int i = 0; i <= 10; i++) {
			// Each step moves 27 across and 36 along, a 3-4-5 triangle of 45 units, so ten steps
			// make 450.
			xy[2 * i] = 20 + 27 * i;
			xy[2 * i + 1] = 50 + 36 * i;
		}
		drag(xy);
	}

	@Test
	public void lengthIsConvertedFromTheScreenDpiToCmOrInch() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The expected value is converted with the mean of the x and y dpi.
		float dpi = (dm.xdpi + dm.ydpi) / 2;
		// false and true select the two unit label sets checked below.
		OptionScene.setLengthState(false);
		play(240, 120);
		LengthScene length = (LengthScene)layer();
		assertEquals("HIJK", length.targetNumberLbl._unitChar);
		line();
		assertNotNull(length.resultLayer);
		// 900 px divided by the dpi gives inches, and times 2.54 gives cm, rounded to one decimal:
		// at 160 dpi, 900 / 160 * 2.54 = 14.2875, which shows as 14.3.
		assertEquals(Math.round(900 * (2.54f / dpi) * 10) / 10f, LengthScene.resultValue, 0);
		OptionScene.setLengthState(true);
		// Home, Play and the Length button again restart the game so it picks up the new unit.
		tap(34.5f, 435);
		tap(160, 135);
		tap(240, 120);
		length = (LengthScene)layer();
		assertEquals("LMNO", length.targetNumberLbl._unitChar);
		line();
		// In inches at 160 dpi, 900 / 160 = 5.625, which rounds to 5.6.
		assertEquals(Math.round(900 / dpi * 10) / 10f, LengthScene.resultValue, 0);
	}

	@Test
	public void circleResultRevealsButtonsSavesTheRankingAndRetriesWithAdsUntilHome() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int views = content.getChildCount();
		play(80, 300);
		CircleScene circle = (CircleScene)layer();
		// Entering a game adds one overlay view to the content frame, and that overlay holds the
		// ad views.
		assertEquals(views + 1, content.getChildCount());
		ViewGroup overlay = (ViewGroup)content.getChildAt(views);
		ViewGroup ads = (ViewGroup)overlay.getChildAt(0);
		assertTrue(ads.indexOfChild(AdGeneration.adMob) >= 0 && ads.indexOfChild(AdGeneration.adMaker) >= 0);
		// Idling lets queued main-looper work run before the ad state is read.
		idle(100);
		assertEquals(View.GONE, AdGeneration.adMob.getVisibility());
		assertTrue(AdGeneration.adMaker.isStarted());

		drawCircle();
		ResultLayer result = circle.resultLayer;
		// At 34 ms a frame, 110 frames (about 3.7 s) are not enough to show the result buttons; 15
		// more bring in all three menus.
		frames(110);
		assertEquals(0, menus(result));
		frames(15);
		assertEquals(3, menus(result));
		// The round was saved when the result appeared: slot 0 of the circle ranking holds target
		// 100.
		assertEquals(100, RankingScene.loadRankig(GameSceneType.GameSceneTypeCircle).get(0).get("circleKeyTarget0"), 0);

		// This point is the result layer's retry button, which removes the layer and zeroes the
		// score.
		tap(52.8f, 153.6f);
		assertNull(circle.resultLayer);
		assertFalse(circle.getChildren().contains(result));
		assertEquals(0, CircleScene.ScoreValue, 0);
		drawCircle();
		assertNotNull(circle.resultLayer);
		assertTrue(CircleScene.ScoreValue > 80);

		tap(34.5f, 435);
		assertTrue(layer() instanceof TitleScene);
		// Going home empties the overlay, which takes the ads away.
		assertEquals(0, overlay.getChildCount());
	}

	@Test
	public void nextGoesToTimeAndTheOpenedMenuBarSwitchesGames() {
		play(80, 300);
		drawCircle();
		frames(125);
		// The right-hand result button is Next, which leads from Circle to Time.
		tap(270.4f, 153.6f);
		assertTrue(layer() instanceof TimeScene);
		// the closed bar keeps its icons off screen
		tap(193, 76);
		assertTrue(layer() instanceof TimeScene);
		// This point opens the bar, and five frames let it slide out before an icon is tapped.
		tap(313, 76);
		frames(5);
		tap(193, 76);
		assertTrue(layer() instanceof AngleScene);
	}

	@Test
	public void crayonLoopFollowsTheFingerAndTheActivityWithBgm() throws Exception {
		// The background music is already playing on the title.
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.bgm));
		play(80, 300);
		startStroke();
		assertTrue(crayonOn());
		touch(MotionEvent.ACTION_MOVE, 240, 270);
		controller.pause();
		assertFalse(SoundEngine.sharedEngine().isPlaying(R.raw.bgm));
		// This resume succeeds only because activity_pause left the crayon stream marked paused.
		// It also clears that mark, so the next activity_resume has nothing to resume.
		assertTrue(SoundLib.sharedSound().resume(R.raw.crayon));
		controller.resume();
		touch(MotionEvent.ACTION_MOVE, 240, 280);
		controller.pause();
		// A full pause and resume now pauses the crayon stream and resumes it through
		// pausedByActivity, so nothing is left paused and a direct resume returns false.
		controller.resume();
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.bgm));
		assertFalse(SoundLib.sharedSound().resume(R.raw.crayon));
		assertTrue(crayonOn());
		// Lifting the finger stops the stream, so the probe finds none.
		touch(MotionEvent.ACTION_UP, 240, 280);
		assertFalse(crayonOn());
	}

	@Test
	public void soundOffInTheOptionsSilencesBgmAndCrayon() throws Exception {
		// Opens the options from the title, then taps the sound toggle.
		tap(160, 65);
		tap(160, 370);
		assertFalse(OptionScene.getSoundState());
		tap(34.5f, 435);
		play(80, 300);
		startStroke();
		// With sound off, SoundLib.play returns at once, so no crayon stream exists and no effects
		// are recorded.
		assertFalse(crayonOn());
		assertTrue(SoundEngine.sharedEngine().getPlayedEffects().isEmpty());
		controller.pause();
		// A pause and resume cycle must not restart the music while sound is off.
		controller.resume();
		assertFalse(SoundEngine.sharedEngine().isPlaying(R.raw.bgm));
	}
}
