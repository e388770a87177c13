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

	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
	}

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
		tap(265, 20);
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://mobile.twitter.com/example_studio", twitter.getDataString());
		tap(300, 20);
		assertEquals("http://www.facebook.com/examplestudio", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());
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
		tap(34.5f, 435);
		assertTrue(layer() instanceof TitleScene);
	}

	/** Draws a circle of the given radius round the screen's centre, in 36 steps. */
	private void drawCircle(float radius) {
		float[] xy = new float[2 * 37];
		for (int i = 0; i <= 36; i++) {
			xy[2 * i] = 160 + radius * (float)Math.cos(i * Math.PI / 18);
			xy[2 * i + 1] = 240 + radius * (float)Math.sin(i * Math.PI / 18);
		}
		drag(xy);
	}

	@Test
	public void circleIsScoredOnRoundnessAndFadesTheGuide() {
		tap(160, 135);
		tap(80, 300);
		CircleScene circle = (CircleScene)layer();
		assertNotNull(circle.getChildByTag(2));
		tap(160, 240);
		assertNull(circle.getChildByTag(2));
		drawCircle(80);
		assertNotNull(circle.resultLayer);
		assertEquals(100, CircleScene.targetValue, 0);
		assertTrue(CircleScene.ScoreValue > 80);
		frames(70);
		assertEquals(0, circle.circleGuide.getOpacity());
	}
}
