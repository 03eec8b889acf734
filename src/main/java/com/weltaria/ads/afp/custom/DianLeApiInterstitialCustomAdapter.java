/*
 * Wraps a DBTIView interstitial in the MMU interstitial adapter, which loads first and shows
 * later. startRequestAd creates and requests the view from getAPPID()'s JSON keys APPID and
 * PLACEMENTID. The framework then calls startShowAd to put it on screen. The listener relays load,
 * display, click and close events to the matching notifyMMU calls and updates counters that are
 * static across the class.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
import com.weltaria.adsapi.DBTIView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class DianLeApiInterstitialCustomAdapter extends MMUInterstitialCustomAdapter {

	
	public static final int ID = 0x000001D1;
	private static final int ADAPTERID = 11;
	private static final String TAG = "API Instertitial";

	// 动态获取插屏广告相关
	private DBTIView instertitial;
	private Activity activity;
	// 统计
	static int totalCount = 0, successCount = 0, clickCount = 0;
	DBTListener instertitialListener = new DBTListener() {
		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			clickCount++;
		}

		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount++;
		}

		@Override
		public void onRecievedSuccess(View view) {
			// Load success is reported separately from display. onDisplayed reports display after
			// show() has run.
			notifyMMUAdRequestAdSuccess();
			totalCount++;
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onClosedAd(View view) {
			notifyMMUAdCloseed();
		}

		@Override
		public void onSpreadPrepareClosed() {
		}
	};

	public DianLeApiInterstitialCustomAdapter(MMUConfigInterface mmuConfigCenter, SDKEntity.Ration ration) {
		super(mmuConfigCenter, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				JSONObject obj = new JSONObject(getAPPID());
				final String appId = obj.getString("APPID");
				String PLACEMENTID = obj.getString("PLACEMENTID");
				instertitial = new DBTIView(activity, ADAPTERID, appId, PLACEMENTID);
				instertitial.setmListener(instertitialListener);
				instertitial.request();
				totalCount++;
			} catch (Exception e) {
				// Parse errors, missing keys and exceptions from view setup are printed and then
				// reported as a request failure.
				e.printStackTrace();
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void startShowAd() {
		
		Activity mActivity = getMMUActivity();
		// The view can only be shown with a live activity that is not finishing and a view left by
		// an earlier startRequestAd. Otherwise the request-failure notification is sent instead.
		if(mActivity == null || mActivity.isFinishing() || instertitial == null){
			notifyMMUAdRequestAdFail();
		}else{
			if (instertitial != null) {
				instertitial.show();
			}
		}
		
	}

	@Override
	public void onFinishClearCache() {
	}
	
	@Override
	public void sendAdapterCancel() {
	}
}
