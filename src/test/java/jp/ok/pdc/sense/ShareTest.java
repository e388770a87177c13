/*
 * Drives the game under Robolectric through sharing a finished round. The setup sets Build.BRAND
 * and Build.DEVICE, mounts external storage, calls play and drawCircle from GameDriver, then runs
 * 125 frames so the round's result is on screen. The helpers tap Share and wait for the chooser,
 * pick an item from it, poll until a condition holds, and confirm alerts by their title. The tests
 * cover the capture's size and a failed capture, saving to storage, the e-mail chooser, offline
 * errors with a Facebook post, and a Twitter sign-in, upload and logout against a local server.
 */
package jp.ok.pdc.sense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ad.android.AdGeneration;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import twitterserver.TwitterServer;

/** Sharing a circle round's result: capture, chooser, Save SDCard, E-Mail, Facebook, Twitter. */
public class ShareTest extends GameDriver {

	@Before
	public void listedModelAndRound() {
		ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
		ReflectionHelpers.setStaticField(Build.class, "DEVICE", "SC-02C");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		play(80, 300);
		drawCircle();
		frames(125);
	}

	/**
	 * Each loop calls idle(20) and also sleeps 20 ms of real time, so work on other threads can
	 * finish. The loop fails with "timed out" once 10 s of wall time have passed.
	 */
	private static void poll(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(20);
			Thread.sleep(20);
		}
	}

	/**
	 * True only when the latest alert dialog is still showing and its title equals the given
	 * string resource, so an alert that was dismissed or has another title gives false.
	 */
	private boolean alert(int title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && activity.getString(title).equals(String.valueOf(shadowOf(d).getTitle()));
	}

	/** Taps Share; returns the open chooser. */
	private AlertDialog share() throws InterruptedException {
		tap(240, 81.6f);
		poll(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// There are exactly four items with Save SDCard last. The tests rely on this order: 0
		// Twitter, 1 Facebook, 2 E-Mail, 3 Save SDCard.
		assertEquals(4, shadowOf(d).getItems().length);
		assertEquals("Save SDCard", shadowOf(d).getItems()[3]);
		return d;
	}

	private void pick(int item) throws InterruptedException {
		// Every pick opens a fresh chooser with a new Share tap before clicking the item.
		shadowOf(share()).clickOnItem(item);
		idle(20);
	}

	private void ok(int title) throws InterruptedException {
		poll(() -> alert(title));
		ok();
	}

	/**
	 * This clicks the positive button of whatever alert is latest, without checking it; use
	 * ok(title) when a specific alert must be showing.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(20);
	}

	/**
	 * listFiles gives null when the sense folder is missing or is a plain file, so this returns an
	 * empty array in those cases.
	 */
	private static File[] saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "sense").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void chooserSharesTheCaptureAboveTheAdAndAFailedCaptureShowsTheError() throws Exception {
		AlertDialog chooser = share();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The capture covers the full display width and the display height minus the ad banner's
		// height, which is the screen above the ad.
		assertEquals(dm.widthPixels, activity.SNS_CaptureImage.getWidth());
		assertEquals(dm.heightPixels - AdGeneration.adMob.getHeight(), activity.SNS_CaptureImage.getHeight());
		chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(20);
		// back closes the chooser as Cancel does, and the error alert likewise
		share().onBackPressed();
		idle(20);
		// With invalid image data disallowed, decoding a file that is not a real image gives null
		// instead of a placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		for (int i = 0; i < 2; i++) {
			// A directory named capture.png makes the capture unreadable, so Share shows the
			// picture error alert. mkdirs is asserted true on both passes, so the failed attempt
			// must remove that path again.
			assertTrue(new File(activity.getCacheDir(), "capture.png").mkdirs());
			tap(240, 81.6f);
			poll(() -> alert(R.string.SNSPictureErrorTitle));
			ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
			idle(20);
		}
	}

	@Test
	public void saveSdCardWritesAJpegWhenMountedAndToastsOtherwise() throws Exception {
		// With storage removed, Save SDCard only shows the SDCardError toast and writes no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pick(3);
		assertEquals(activity.getString(R.string.SDCardError), ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved().length);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick(3);
		ok(R.string.SNSSaveTitle);
		assertEquals(1, saved().length);
		assertTrue(saved()[0].getName().endsWith(".jpg") && saved()[0].length() > 0);
		// a file that fails to write toasts instead of the saved alert
		assertTrue(saved()[0].delete() && saved().length == 0);
		// A plain file named sense replaces the folder, so the write fails. That gives the
		// SessionError toast and no saved alert, and the final share() checks that the chooser
		// still opens afterwards.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "sense").delete());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "sense").createNewFile());
		pick(3);
		poll(() -> activity.getString(R.string.SessionError).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(alert(R.string.SNSSaveTitle));
		share();
	}

	@Test
	public void eMailStartsASendChooserWithTheTempJpeg() throws Exception {
		// with no storage there is no file to send, and the chooser opens again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pick(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick(2);
		poll(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The e-mail path writes the image to tmp/sense.jpg on external storage and passes that
		// file's Uri as EXTRA_STREAM.
		File tmp = new File(Environment.getExternalStorageDirectory(), "tmp/sense.jpg");
		assertEquals(Uri.fromFile(tmp), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(tmp.length() > 0);
	}

	@Test
	public void offlineSnsShowTheNetworkErrorAndFacebookPostsWhenOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network counts as offline. Twitter (0) and Facebook (1) then both show
		// NetworkError, and cancelling it leaves savePath and SNSUploadDialog null.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int item = 0; item < 2; item++) {
			pick(item);
			poll(() -> alert(R.string.NetworkError));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertNull(activity.savePath);
			assertNull(activity.SNSUploadDialog);
		}
		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, Facebook posts and shows its alert. SNSUploadFlag is false once that alert
		// is confirmed.
		pick(1);
		ok(R.string.SNSFacebookTitle);
		assertFalse(activity.SNSUploadFlag);
		share();
	}

	@Test
	public void twitterSignsInThenUploadsAndLogoutForgetsTheToken() throws Exception {
		// Port 0 lets the server choose a free port. The twitter4j properties point the REST and
		// OAuth endpoints at it, and the finally block clears them.
		TwitterServer server = TwitterServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort();
		String[] keys = { "restBaseURL", "oauth.requestTokenURL", "oauth.authorizationURL", "oauth.accessTokenURL" };
		String[] paths = { "/1.1/", "/oauth/request_token", "/oauth/authorize", "/oauth/access_token" };
		for (int i = 0; i < 4; i++) {
			System.setProperty("twitter4j." + keys[i], base + paths[i]);
		}
		try {
			SharedPreferences prefs = activity.getSharedPreferences("Twitter_Preferences", 0);
			pick(0);
			// The sign-in dialog is the latest dialog that is not an AlertDialog, and its content
			// view's first child is the WebView.
			poll(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
			Dialog signIn = ShadowDialog.getLatestDialog();
			WebView web = (WebView)((ViewGroup)signIn.findViewById(android.R.id.content)).getChildAt(0);
			HttpURLConnection c = (HttpURLConnection)new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
			c.setInstanceFollowRedirects(false);
			String location = c.getHeaderField("Location");
			assertTrue(location.startsWith("sense://connect?") && location.contains("oauth_verifier="));
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
			poll(() -> !signIn.isShowing());
			// Signing in stores auth_key but posts no status yet.
			assertNotNull(prefs.getString("auth_key", null));
			assertNull(server.getLastStatus());

			// With a token saved, this pick uploads: the status "sense" and a non-empty image
			// reach the server. The temp file at savePath is deleted when the alert is confirmed.
			pick(0);
			poll(() -> alert(R.string.SNSTwitterTitle));
			assertEquals("sense", server.getLastStatus());
			assertTrue(server.getLastMediaSize() > 0);
			File tmp = new File(activity.savePath);
			assertTrue(tmp.exists());
			ok();
			assertFalse(tmp.exists());
			// with no storage the upload fails and the task still ends
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			pick(0);
			poll(() -> activity.SNS_CaptureImage == null);
			assertFalse(activity.SNSUploadFlag);

			// These three taps lead to the Twitter logout alert, and confirming it removes
			// auth_key.
			tap(34.5f, 435);
			tap(160, 65);
			tap(90, 70);
			ok(R.string.SNSLogoutTitle);
			assertNull(prefs.getString("auth_key", null));
		} finally {
			for (String k : keys) {
				System.clearProperty("twitter4j." + k);
			}
			server.stop();
		}
	}
}
