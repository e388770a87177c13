/*
 * Constants for the Twitter OAuth flow: the callback address the login returns to, the app's
 * consumer key and secret, key names for the saved token, secret, verifier and user name, a
 * preferences name, and the TwitPic API key. Only values are held here.
 */
package com.twitter.android;

public class TwitterConst {
	/*************************** 定数 ******************************/
	
	/**
	 * CALLBACK_URL：TwitterCallback受け取り先URL
	 */
	public static final String CALLBACK_URL = "sense://connect";
                            
	/**
	 * OAUTH_CONSUMER_KEY：TwitterAuthで使用するconsumerKey
	 */
	public static final String OAUTH_CONSUMER_KEY  = "YOUR_CONSUMER_KEY";
	
	/**
	 * OAUTH_CONSUMER_SECRET：TwitterAuthで使用するconsumerSecret
	 */
	public static final String OAUTH_CONSUMER_SECRET  = "YOUR_CONSUMER_SECRET";
	
	/**
	 * TWEET_AUTH_KEY：認証トークン
	 */
	public static final String TWEET_AUTH_KEY = "auth_key";
	
	/**
	 * TWEET_AUTH_SECRET_KEY：認証シークレットキー
	 */
	public static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	
	/**
	 * TWEET_AUTH_VERIFIER：認可再要求のためのコールバック受付フック
	 */
	public static final String TWEET_AUTH_VERIFIER = "oauth_verifier";
	
	/**
	 * TWEET_USER_NAME：ユーザ名
	 */
	public static final String TWEET_USER_NAME = "user_name";
	
	public static final String SHARED = "Twitter_Preferences";
	
	/**
	 * TWITPIC_API_KEY：TwitPicのAPIキー
	 */
	public static final String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";
}
