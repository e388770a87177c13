/*
 * Runs a Twitter OAuth sign-in with twitter4j. authorize fetches a request token on a background
 * thread, then moves to the UI thread to open a dialog whose WebView loads the authorization page.
 * When that page sends the WebView to TwitterConst.CALLBACK_URL, the verifier query parameter is
 * exchanged for an access token on another thread. The token is stored through TwitterSession, and
 * the dialog is closed on the UI thread. The same Twitter instance and request token are passed
 * from authorize into the dialog, so the exchange uses the consumer key and secret that started
 * it.
 */
package com.twitter.android;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Signs in to Twitter with OAuth: Twitter's sign-in page is shown in a WebView dialog, and the access token
 * it leads to is kept through TwitterSession. Network calls run on their own thread.
 */
public class TwitterApp {
	private Activity mActivity;
	private TwitterSession mSession;
	private String mConsumerKey;
	private String mConsumerSecret;
	
	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		mActivity = activity;
		mSession = new TwitterSession(activity);
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}
	
	public boolean hasAccessToken() {
		// True only when both the token and its secret are stored, because getAccessToken returns
		// null if either is missing.
		return mSession.getAccessToken() != null;
	}
	
	public void resetAccessToken() {
		mSession.resetAccessToken();
	}
	
	/**
	 * リクエストトークンを取得し、認証画面を表示する
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					ConfigurationBuilder cb = new ConfigurationBuilder();
					cb.setOAuthConsumerKey(mConsumerKey);
					cb.setOAuthConsumerSecret(mConsumerSecret);
					final Twitter twitter = new TwitterFactory(cb.build()).getInstance();
					// This is a network call, so it runs off the UI thread. If it fails, the error
					// is only logged: no dialog appears and the caller learns nothing.
					final RequestToken requestToken = twitter.getOAuthRequestToken(TwitterConst.CALLBACK_URL);
					// The Dialog and WebView must be built on the UI thread, so the rest of the
					// flow is posted back there.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(twitter, requestToken);
						}
					});
				} catch (Exception e) {
					Log.e("twitter", "request token failed", e);
				}
			}
		}.start();
	}
	
	/**
	 * 認証画面（WebView）のダイアログ表示
	 * コールバックURLへの遷移でoauth_verifierを受け取り、アクセストークンを取得する
	 */
	private void showDialog(final Twitter twitter, final RequestToken requestToken) {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every page except the callback, so the
				// whole sign-in happens inside the dialog.
				if (!url.startsWith(TwitterConst.CALLBACK_URL)) {
					return false;
				}
				// The callback page itself is never loaded; only its verifier parameter is read
				// from the URL.
				final String verifier = Uri.parse(url).getQueryParameter(TwitterConst.TWEET_AUTH_VERIFIER);
				// The token exchange is another network call, so it also leaves the UI thread.
				new Thread() {
					@Override
					public void run() {
						try {
							AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
							mSession.storeAccessToken(accessToken, accessToken.getScreenName());
						} catch (Exception e) {
							Log.e("twitter", "access token failed", e);
						}
						// The dialog is dismissed whether or not the exchange succeeded, so a
						// failed sign-in just closes it with nothing stored.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					}
				}.start();
				// Returning true keeps the WebView from navigating to the callback URL.
				return true;
			}
		});
		// The authorization URL comes from the request token, which ties the page to the token the
		// exchange uses later.
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}
}
