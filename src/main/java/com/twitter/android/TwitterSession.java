/*
 * Stores, clears and reads back the Twitter access token, its secret and the user name as three
 * string entries in a private SharedPreferences file. TwitterApp writes these entries after
 * sign-in and checks them through getAccessToken.
 */
package com.twitter.android;

import twitter4j.auth.AccessToken;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter login (access token, its secret and the user name) in the private preferences file
 * TwitterConst.SHARED.
 */
public class TwitterSession {
	private SharedPreferences mPrefs;
	
	public TwitterSession(Context context) {
		mPrefs = context.getSharedPreferences(TwitterConst.SHARED, Context.MODE_PRIVATE);
	}
	
	/**
	 * 認証トークンとユーザ名の保存
	 */
	public void storeAccessToken(AccessToken accessToken, String userName) {
		// commit writes synchronously, so a getAccessToken call right after this sees the new
		// values.
		mPrefs.edit()
			.putString(TwitterConst.TWEET_AUTH_KEY, accessToken.getToken())
			.putString(TwitterConst.TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret())
			.putString(TwitterConst.TWEET_USER_NAME, userName)
			.commit();
	}
	
	/**
	 * 認証トークンの削除（ログアウト）
	 */
	public void resetAccessToken() {
		// All three keys are removed together, so getAccessToken returns null afterwards.
		mPrefs.edit()
			.remove(TwitterConst.TWEET_AUTH_KEY)
			.remove(TwitterConst.TWEET_AUTH_SECRET_KEY)
			.remove(TwitterConst.TWEET_USER_NAME)
			.commit();
	}
	
	/**
	 * 保存済みの認証トークン（無ければnull）
	 */
	public AccessToken getAccessToken() {
		String token = mPrefs.getString(TwitterConst.TWEET_AUTH_KEY, null);
		String secret = mPrefs.getString(TwitterConst.TWEET_AUTH_SECRET_KEY, null);
		// If only one of the pair is stored, it counts as no token at all.
		if (token == null || secret == null) {
			return null;
		}
		return new AccessToken(token, secret);
	}
}
