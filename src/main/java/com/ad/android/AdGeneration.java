/*
 * Builds a banner area aligned to the bottom of the screen that holds an AdMob view and a
 * MasAdView, and switches to MasAdView when AdMob reports a failed load. Both views live in static
 * fields, so the AdMob listener and every instance see the most recently created ones. Call
 * createAdMob and/or createAdMaker before getAdMob_AdMaker, because that method only places views
 * that already exist. The locale choice made in the constructor only sets the order in which the
 * two views are added.
 */
package com.ad.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

import mediba.ad.sdk.android.openx.MasAdView;

/**
 * 広告クラス(AdMob/AdMaker)
 */
public class AdGeneration {
	
	private static final String TAG = "CommonAdvertisement";
	public static AdView adMob;
	public static MasAdView adMaker;
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;
	private Activity _activity;
	/**
	 * True unless the default locale equals Locale.JAPAN or Locale.JAPANESE exactly. A Japanese
	 * locale with another region counts as non-Japanese.
	 */
	private boolean priorityAdMobFlg;
	
	/**
	 * コンストラクタ
	 * @param activity
	 */
	public AdGeneration (Activity activity) {
		this._activity = activity;
		
		// 日本以外のロケールではAdMobを優先する
		if(Locale.getDefault().equals(Locale.JAPAN) ||
				Locale.getDefault().equals(Locale.JAPANESE)) {
			priorityAdMobFlg = false;
		} else {
			priorityAdMobFlg = true;
		}
	}
	/**
	 * AdMob作成
	 */
	public void createAdMob() {
		adMob = new AdView(_activity, AdSize.BANNER, AdConst.ADMOB_ID);
		adMob.setVisibility(AdView.VISIBLE);
		adMob.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
		
		AdRequest adRequest = new AdRequest();
		
		adMob.loadAd(adRequest);
		adMob.setAdListener(new AdListener() {
			
			@Override
			public void onReceiveAd(Ad arg0) {}
			
			/**
			 * AdMobで広告が取れなかった場合、AdMakerで取得
			 */
			@Override
			public void onFailedToReceiveAd(Ad arg0,
					com.google.ads.AdRequest.ErrorCode arg1) {
				Log.d(TAG, "AdListener.onFailedToReceiveAd called!");
				// The switch happens only if createAdMaker has already run. Otherwise the failed
				// AdMob view stays visible and nothing else loads.
				if (AdGeneration.adMaker != null) {
					AdGeneration.adMob.stopLoading();
					AdGeneration.adMob.setVisibility(View.GONE);
					
					AdGeneration.adMaker.setVisibility(View.VISIBLE);
					AdGeneration.adMaker.start();
				}
			}
			
			@Override
			public void onDismissScreen(Ad arg0) {}
			
			@Override
			public void onLeaveApplication(Ad arg0) {}
			
			@Override
			public void onPresentScreen(Ad arg0) {}
		});
		
	}
	
	/**
	 * AdMaker作成
	 */
	public void createAdMaker() {
		adMaker = new MasAdView(_activity);
		adMaker.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
		adMaker.setAuid(AdConst.ADMAKER_ID);
	}
	
	/**
	 * AdMobとAdMaker両方を1つのレイアウトにセットし、レイアウトを返す
	 * @return バナー広告レイアウト
	 */
	public RelativeLayout getAdMob_AdMaker() {
		layout = new RelativeLayout(this._activity);
		layout.setBackgroundColor(0);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT));
		//下寄せのレイアウトパラメータを設定
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (adMob != null) {
			adMob.setLayoutParams(params);
		}
		
		// Both views share the same bottom-aligned params. The view added second is drawn over the
		// first, so non-Japanese locales put AdMob on top and Japanese locales put MasAdView on
		// top.
		if (priorityAdMobFlg) {
			setAdMaker();
			setAdMob();
		} else {
			setAdMob();
			setAdMaker();
		}
		
		return layout;
	}
	
	public void setAdMaker() {
		if(adMaker != null) {
			adMaker.setLayoutParams(params);
			this.layout.addView(adMaker);
			// Without an AdMob view, no failure callback will ever start MasAdView, so it is shown
			// and started here. Otherwise it waits for onFailedToReceiveAd.
			if (adMob == null) {
				adMaker.setVisibility(View.VISIBLE);
				adMaker.start();
			}
		}
	}
	
	public void setAdMob() {
		if(adMob != null) {
			adMob.setLayoutParams(params);
			adMob.setVisibility(View.VISIBLE);
			this.layout.addView(adMob);
		}
	}
	
	/**
	 * Returns AdMob's laid-out height, or 0 when no AdMob view exists or it has not been measured
	 * yet. MasAdView is not counted.
	 */
	public int geHeight() {
		int height = 0;
		if (adMob != null) {
			height = adMob.getHeight();
		}
		return height;
	}
}
