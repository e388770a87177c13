package jp.ok.pdc.sense;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): runs the game in its host, Robolectric, from the launcher's
 * SplashActivity, and prints the title screen's node tree.
 */
public class SenseStart extends GameDriver {
	@Test
	public void start() {
		frames(15);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Only lines logged under the SenseScene tag are printed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SenseScene")) {
			System.out.println(item.msg);
		}
	}
}
