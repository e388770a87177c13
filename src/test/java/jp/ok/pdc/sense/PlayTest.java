/*
 * Drives the app from the title through the game select screen into the Circle game, using taps in
 * 320x480 design coordinates. Each check looks at which layer is showing and counts its doll and
 * menu nodes. Every test starts on the title that GameDriver sets up.
 */
package jp.ok.pdc.sense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** The title, the game select screen and the four games, played through the screen. */
public class PlayTest extends GameDriver {

	/**
	 * Counts only direct children, and instances of subclasses of type count too.
	 */
	private static int count(CCNode node, Class<?> type) {
		int n = 0;
		for (CCNode child : node.getChildren()) {
			n += type.isInstance(child) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void startShowsTheTitleWithDollButtonsAndLinks() {
		assertTrue(scene() instanceof SenseScene);
		assertTrue(layer() instanceof TitleScene);
		assertEquals(1, count(layer(), SenseDoll.class));
		assertEquals(4, count(layer(), CCMenu.class));
	}

	@Test
	public void titleLinksOpenTheStudioPagesAndBackFinishes() {
		// These points are the title's two link buttons; each one starts a browser view intent.
		tap(265, 20);
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://mobile.twitter.com/example_studio", twitter.getDataString());
		tap(300, 20);
		assertEquals("http://www.facebook.com/examplestudio", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());
		// Back on the title finishes the activity instead of changing scenes.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playShowsTheGamesAndBackReturnsToTheTitle() {
		tap(160, 135);
		assertTrue(layer() instanceof GameSelectScene);
		assertEquals(5, count(layer(), CCMenu.class));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(layer() instanceof TitleScene);
		tap(160, 135);
		// This point is the home button, which every game screen shares.
		tap(34.5f, 435);
		assertTrue(layer() instanceof TitleScene);
	}

	@Test
	public void circleIsScoredOnRoundnessAndFadesTheGuide() {
		tap(160, 135);
		tap(80, 300);
		CircleScene circle = (CircleScene)layer();
		// Tag 2 is the guide that appears on entry; a tap at the centre removes it.
		assertNotNull(circle.getChildByTag(2));
		tap(160, 240);
		assertNull(circle.getChildByTag(2));
		drawCircle();
		assertNotNull(circle.resultLayer);
		assertEquals(100, CircleScene.targetValue, 0);
		// A circle of radius 80 drawn in 36 steps is round enough to score above 80 against the
		// target of 100.
		assertTrue(CircleScene.ScoreValue > 80);
		// 70 frames of 34 ms each are about 2.4 s, by which time the circle guide has faded to
		// zero opacity.
		frames(70);
		assertEquals(0, circle.circleGuide.getOpacity());
	}
}
