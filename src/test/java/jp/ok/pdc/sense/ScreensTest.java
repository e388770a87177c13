/*
 * Covers the screens around the games. The finish screen is reached after all four games and has a
 * timed reveal, a ranking button, retry and home. The other tests cover the ranking sheets and
 * doll averages, the options toggles and what they store, and the confirmation dialogs for ranking
 * reset and Twitter logout. The rest check the locale default for the length unit, the Menu key's
 * node dump and the debug doll scene's step buttons. Preferences are read back from the
 * SenseSetting file to see what each screen stored.
 */
package jp.ok.pdc.sense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The finish, ranking, option and debug doll screens, and the keys. */
public class ScreensTest extends GameDriver {

	private SharedPreferences prefs() {
		// 0 is Context.MODE_PRIVATE.
		return activity.getSharedPreferences("SenseSetting", 0);
	}

	private static int sprites(CCNode node) {
		int n = 0;
		for (CCNode child : node.getChildren()) {
			// This is an exact class match, so sprite subclasses are not counted.
			n += child.getClass() == CCSprite.class ? 1 : 0;
		}
		return n;
	}

	private static List<String> labels(CCNode node) {
		List<String> s = new ArrayList<>();
		for (CCNode child : node.getChildren()) {
			if (child instanceof CCLabel) {
				s.add(((CCLabel)child).getString());
			}
		}
		return s;
	}

	/** Plays one Length round as the last of the four and taps Next. */
	private FinishScene finishAfterLength() {
		// Marking the other three games as finished makes Length the last one, so Next leads to
		// the finish screen.
		GameScene.finishCircle = GameScene.finishTime = GameScene.finishAngle = true;
		play(240, 120);
		// A horizontal stroke 200 units long across the middle of the screen.
		drag(60, 240, 110, 240, 160, 240, 210, 240, 260, 240);
		// 120 frames let the result buttons appear before Next is tapped.
		frames(120);
		tap(270.4f, 153.6f);
		assertTrue(layer() instanceof FinishScene);
		// The finish layer is the scene's child under tag 1.
		assertSame(layer(), scene().getChildByTag(1));
		return (FinishScene)layer();
	}

	@Test
	public void finishRevealsResultsRankingPopsBackAndHomeGoesToTitle() {
		FinishScene finish = finishAfterLength();
		assertFalse(finish.doll.getVisible());
		int before = sprites(finish);
		// 95 frames cover the whole reveal, which adds five plain sprites.
		frames(95);
		for (CCNode n : new CCNode[] { finish.circle, finish.time, finish.angle, finish.length, finish.doll }) {
			assertTrue(n.getVisible());
		}
		assertEquals(before + 5, sprites(finish));
		// This point opens the ranking; Back then pops to the same finish layer instance.
		tap(40, 90);
		assertTrue(layer() instanceof RankingScene);
		key(KeyEvent.KEYCODE_BACK);
		assertSame(finish, layer());
		tap(34.5f, 435);
		assertTrue(layer() instanceof TitleScene);
	}

	@Test
	public void finishHomeJustBeforeARevealTickStopsTheReveal() {
		FinishScene finish = finishAfterLength();
		// Idling 1 ms at a time stops just after the first reveal tick, so the time to the next
		// tick is known.
		while (!finish.circle.getVisible()) {
			idle(1);
		}
		// 14 of the 15 frames to the next tick; the tap's frame would run it before the title
		idle(33 * 14);
		// Home has to cancel the pending tick so that the title is still showing after the tap's
		// frame.
		tap(34.5f, 435);
		assertTrue(layer() instanceof TitleScene);
	}

	@Test
	public void finishRetryStartsTheGameAfterTheLastAndClearsScores() {
		finishAfterLength();
		// The Length round just played counts as one retry.
		assertEquals(1, LengthScene.retryCount);
		frames(95);
		// This point is the finish screen's retry, which restarts at Circle and clears every
		// game's retry count and score.
		tap(265, 90);
		assertTrue(layer() instanceof CircleScene);
		assertEquals(0, LengthScene.retryCount + CircleScene.retryCount + TimeScene.retryCount + AngleScene.retryCount);
		assertEquals(0, LengthScene.ScoreValue, 0);
	}

	@Test
	public void rankingSheetsShowTheTopFiveAndTheDollAverages() {
		RankingScene.saveRanking(GameSceneType.GameSceneTypeCircle, 100, 97, -3);
		RankingScene.saveRanking(GameSceneType.GameSceneTypeCircle, 100, 78, -22);
		tap(160, 65);
		tap(160, 140);
		RankingScene ranking = (RankingScene)layer();
		// scores 100 and 50 over five slots
		assertEquals(30, ranking.doll.getCircleScore(), 0.01);
		// Errors average the same way: (-3 - 22) / 5 = -5.
		assertEquals(-5, ranking.doll.getCircleError(), 0.01);
		// Opens the circle sheet, with target, result and error for each of five slots; empty
		// slots show 0%.
		tap(64, 350);
		CCNode sheet = ranking.getChildByTag(2);
		assertNotNull(sheet);
		assertEquals(Arrays.asList("100%", "97%", "-3%", "100%", "78%", "-22%", "0%", "0%", "0%",
				"0%", "0%", "0%", "0%", "0%", "0%"), labels(sheet));
		// While a sheet is open, another sheet button does nothing, and no time ranking is built.
		tap(256, 350);
		assertSame(sheet, ranking.getChildByTag(2));
		assertNull(ranking.timeRanking);
		// This is the sheet's close button; after it, the time sheet can open.
		tap(279.6f, 393.1f);
		assertNull(ranking.getChildByTag(2));
		tap(256, 350);
		assertNotNull(ranking.timeRanking);
		// Home from the ranking returns to the options screen, where the ranking was opened.
		tap(34.5f, 435);
		assertTrue(layer() instanceof OptionScene);
	}

	@Test
	public void optionsToggleAndKeepSettings() {
		tap(160, 65);
		OptionScene option = (OptionScene)layer();
		assertTrue(labels(option).contains("ver1.0"));
		tap(160, 370);
		// Each toggle writes its preference at once and applies it, so turning sound off stops the
		// music.
		assertFalse(prefs().getBoolean("soundState", true));
		assertFalse(SoundEngine.sharedEngine().isPlaying(R.raw.bgm));
		tap(160, 370);
		assertTrue(prefs().getBoolean("soundState", false));
		assertTrue(SoundEngine.sharedEngine().isPlaying(R.raw.bgm));
		tap(160, 295);
		assertFalse(prefs().getBoolean("guideState", true));
		boolean inch = OptionScene.getLengthState();
		tap(160, 220);
		// The default for a missing key is the old value, so only a stored flip passes this check.
		assertEquals(!inch, prefs().getBoolean("lengthState", inch));
		tap(34.5f, 435);
		assertTrue(layer() instanceof TitleScene);
		tap(160, 65);
		// Back on the options screen returns to the title, just as home does.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(layer() instanceof TitleScene);
	}

	private AlertDialog dialog(String title) {
		// Only the latest dialog is checked, so each step idles first to let it show.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	@Test
	public void rankingResetAndLogoutAskFirst() {
		RankingScene.saveRanking(GameSceneType.GameSceneTypeCircle, 100, 97, -3);
		RankingScene.saveRanking(GameSceneType.GameSceneTypeTime, 7, 7.5f, 0.5f);
		tap(160, 65);
		tap(225, 70);
		// The dialog appears through the looper, so the test idles before looking for it.
		idle(10);
		dialog(activity.getString(R.string.RankingResetTitle)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		// After the reset, every float stored in the settings reads 0.
		for (Object v : prefs().getAll().values()) {
			if (v instanceof Float) {
				assertEquals(0f, (Float)v, 0);
			}
		}
		// A removed key would return the default 1, so 0 shows the reset writes zeros.
		assertEquals(0f, prefs().getFloat("circleKeyTarget0", 1), 0);
		OptionScene option = (OptionScene)layer();
		SharedPreferences twitter = activity.getSharedPreferences("Twitter_Preferences", 0);
		// Puts values under the Twitter session keys so the logout has something to clear.
		twitter.edit().putString("auth_key", "token").putString("auth_secret_key", "secret").putString("user_name", "user").commit();
		tap(90, 70);
		idle(10);
		AlertDialog logout = dialog(activity.getString(R.string.SNSLogoutTitle));
		// A second tap while the dialog is up opens no new dialog.
		tap(90, 70);
		idle(10);
		assertSame(logout, ShadowAlertDialog.getLatestAlertDialog());
		logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertFalse(logout.isShowing());
		assertFalse(option.SNSLogoutFlag);
		// Confirming clears every Twitter session key and resets the logout flag.
		assertTrue(twitter.getAll().isEmpty());
	}

	@Test
	public void lengthUnitFollowsTheLocaleWithoutAStoredValue() {
		Locale saved = Locale.getDefault();
		try {
			// With no stored lengthState, the unit follows the default locale: true for the US,
			// false for Japan.
			Locale.setDefault(Locale.US);
			assertTrue(OptionScene.getLengthState());
			Locale.setDefault(Locale.JAPAN);
			assertFalse(OptionScene.getLengthState());
		} finally {
			// The default locale is shared by later tests, so it is restored even if an assertion
			// fails.
			Locale.setDefault(saved);
		}
	}

	@Test
	public void menuKeyLogsTheNodeTree() {
		tap(160, 65);
		// Menu writes the running scene's node tree to the log under the tag SenseScene.
		key(KeyEvent.KEYCODE_MENU);
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SenseScene")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.toString().contains("<<SenseScene>>"));
		assertTrue(log.toString().contains("'OptionScene'"));
	}

	private void taps(float x, float y, int n) {
		for (int i = 0; i < n; i++) {
			tap(x, y);
		}
	}

	@Test
	public void debugDollStepsScoresWithinLimits() {
		// The debug scene replaces the running one directly, and its layer is child 0, not 2.
		CCDirector.sharedDirector().replaceScene(TestScene.scene());
		frames(2);
		TestScene test = (TestScene)scene().getChildren().get(0);
		tap(50, 80);
		assertEquals(14, test.doll.getCircleScore(), 0);
		assertEquals("14.0", test.circleLabel.getString());
		taps(50, 80, 30);
		assertEquals("100.0", test.circleLabel.getString());
		tap(50, 10);
		assertEquals(97, test.doll.getCircleScore(), 0);
		// The time label is signed and can go negative, while the doll's time score stays
		// positive.
		taps(120, 10, 34);
		assertEquals("-2.0", test.timeLabel.getString());
		assertEquals(2, test.doll.getTimeScore(), 0);
		assertEquals(-1, test.doll.getTimeError(), 0);
		taps(120, 10, 40);
		assertEquals("-100.0", test.timeLabel.getString());
		tap(120, 80);
		assertEquals(97, test.doll.getTimeScore(), 0);
		// The columns at x 200 and 270 drive angle and length; one row steps down and the other
		// steps up.
		tap(200, 10);
		tap(270, 10);
		assertEquals(97, test.doll.getAngleScore(), 0);
		assertEquals("97.0", test.lengthLabel.getString());
		tap(200, 80);
		tap(270, 80);
		assertEquals("100.0", test.angleLabel.getString());
		assertEquals(100, test.doll.getLengthScore(), 0);
	}
}
