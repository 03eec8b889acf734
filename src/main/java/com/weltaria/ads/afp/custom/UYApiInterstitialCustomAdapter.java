/*
 * Connects an interstitial slot of the MMU mediation framework to a DBTIView with adapter id 5.
 * startRequestAd reads APPID and PLACEMENTID from the JSON string returned by getAPPID. It then
 * builds the view, attaches instertitialListener and calls request(). startShowAd shows the view
 * stored in the instertitial field by that request. The listener maps receive failure, receive
 * success, display, click and close to the matching notifyMMU calls.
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

public class UYApiInterstitialCustomAdapter extends

MMUInterstitialCustomAdapter {
	private static final String TAG = "API Instertitial";
	/**
	 * ID 458 is shared with the UY banner and splash adapters, while ADAPTERID is passed to the
	 * DBT view constructor.
	 */
	public static final int ID = 458;
	private Activity activity;
	private DBTIView instertitial;
	private static final int ADAPTERID = 5;
	/**
	 * These counters are static, so they add up across every instance of this class.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	public UYApiInterstitialCustomAdapter(MMUConfigInterface config,
			SDKEntity.Ration ration) {
		super(config, ration);
	}

	@Override
	public void startRequestAd() {
		this.activity = getMMUActivity();

		if (this.activity == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// For example, {"APPID":"a","PLACEMENTID":"p"} parses. A malformed string or a
				// missing key throws, and the catch reports a failed request.
				JSONObject affData = new JSONObject(getAPPID());
				String appid = affData.getString("APPID");
				String placementid = affData.getString("PLACEMENTID");

				instertitial = new DBTIView(this.activity, ADAPTERID, appid,
						placementid);
				instertitial.setmListener(instertitialListener);
				instertitial.request();
				totalCount++;

			} catch (Exception e) {
				e.printStackTrace();
				notifyMMUAdRequestAdFail();
			}
		}

	}

	/**
	 * This listener is a field initializer, so it exists before startRequestAd registers it with
	 * the view.
	 */
	DBTListener instertitialListener = new DBTListener() {

		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecieveFailed(View v, String error) {
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onRecievedSuccess(View v) {
			notifyMMUAdRequestAdSuccess();
			totalCount++;
		}

		@Override
		public void onDisplayed(View v) {
			notifyMMUAdShowSuccess();
			successCount++;
		}

		@Override
		public void onClicked(View v) {
			notifyMMUAdClicked();
			clickCount++;
		}

		@Override
		public void onClosedAd(View v) {
			notifyMMUAdCloseed();
		}
	};

	@Override
	public void startShowAd() {
		final Activity activityTemp = getMMUActivity();

		// Showing needs a live activity that is not finishing and a view from an earlier
		// startRequestAd. If any check fails, the request-failure callback is used.
		if (activityTemp == null || activityTemp.isFinishing()
				|| instertitial == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		if (instertitial != null) {
			instertitial.show();
		}
	}

	@Override
	public void sendAdapterCancel() {

	}

	@Override
	public void onFinishClearCache() {

	}

}
