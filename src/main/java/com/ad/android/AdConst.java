/*
 * Holds the ad state codes and the unit IDs. AdGeneration reads ADMOB_ID for the AdMob banner and
 * ADMAKER_ID for the MasAdView banner.
 */
package com.ad.android;

public class AdConst {
	/**
	 * 広告配信メッセージ：通常処理/未実行
	 */
	public static final int STATE_EXEC = 0;
	/**
	 * 広告配信メッセージ：正常処理
	 */
	public static final int STATE_OK = 1;
	/**
	 * 広告配信メッセージ：異常処理
	 */
	public static final int STATE_NG = -1;
	
	/** AdMob ID */
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";
	
	/** AdMaker ID */
	public static final String ADMAKER_ID = "YOUR_ADMAKER_ID";
	
	public static final String TEST_ADMAKER_ID = "YOUR_TEST_ADMAKER_ID";
}
