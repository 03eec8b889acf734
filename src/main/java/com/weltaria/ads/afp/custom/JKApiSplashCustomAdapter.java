/*
 * Connects the MMU framework's welcome (splash) slot to a DBTSView. The view is built from the
 * APPID and PLACEMENTID in the JSON given by getAPPID, with adapter id 7. This class overrides
 * only startRequestAd and has no startShowAd. Later events come back through SplashListener: a
 * receive failure, a display, a click and a close each map to a notifyMMU call. A successful
 * receive is not forwarded.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUWelcomeCustomAdapter;
import com.weltaria.adsapi.DBTSView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class JKApiSplashCustomAdapter extends

MMUWelcomeCustomAdapter {
	private static final String TAG = "API splash";
	public static final int ID = 459;
	private static final int ADAPTERID = 7;
	private Activity activity;
	/**
	 * These are static counters shared by all instances. Here totalCount goes up when the ad is
	 * closed, not when it is requested.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	public JKApiSplashCustomAdapter(MMUConfigInterface config,
			SDKEntity.Ration ration) {
		super(config, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();

		// The method returns early without a host activity, because the view cannot be built
		// without one.
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
			return;
		}

		try {
			// If the JSON does not parse, or APPID or PLACEMENTID is missing, a JSONException is
			// thrown, caught below and reported as a failed request.
			JSONObject affData = new JSONObject(getAPPID());
			String appid = affData.getString("APPID");
			String placementid = affData.getString("PLACEMENTID");

			// The view is kept only in this local variable, and later events reach the adapter
			// through SplashListener.
			DBTSView mDBTSView = new DBTSView(activity, ADAPTERID, appid,
					placementid);
			mDBTSView.setmListener(SplashListener);
			mDBTSView.request();
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	DBTListener SplashListener = new DBTListener() {

		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecieveFailed(View v, String error) {
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onRecievedSuccess(View v) {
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
			totalCount++;
		}
	};

	@Override
	public void onFinishClearCache() {

	}

}
