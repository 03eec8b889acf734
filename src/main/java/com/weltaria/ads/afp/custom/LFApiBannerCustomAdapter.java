/*
 * Connects the MMU framework's banner slot to a DBTBView. startRequestAd parses APPID and
 * PLACEMENTID from getAPPID, builds the view with adapter id 8 and computes layout params. It then
 * hands an empty RelativeLayout container to the framework through addAdView before calling
 * request(). When the listener reports the banner as displayed, the view is placed into that
 * container, centred horizontally at full width, and only then is request success reported.
 * Receive failures go to notifyMMUAdRequestAdFail, and clicks only raise a counter.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUBannerCustomAdapter;
import com.weltaria.adsapi.DBTBView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class LFApiBannerCustomAdapter extends

MMUBannerCustomAdapter {
	public LFApiBannerCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}

	/**
	 * The container and its params are created in startRequestAd and read in onDisplayed, so a
	 * display callback depends on a request having run first.
	 */
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;

	private DBTBView banner;
	private static final String TAG = "API Banner";
	public static final int ID = 460;
	/**
	 * These static counters are shared by all instances of this class.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	private Activity activity;
	private static final int ADAPTERID = 8;

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();

		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
			return;
		}

		try {
			// A malformed JSON string or a missing key throws JSONException, and the catch below
			// reports it as a request failure.
			JSONObject affData = new JSONObject(getAPPID());
			String appid = affData.getString("APPID");
			String placementid = affData.getString("PLACEMENTID");

			banner = new DBTBView(activity, ADAPTERID, appid, placementid);
			banner.setmListener(bannerListener);

			DisplayMetrics metric = new DisplayMetrics();
			WindowManager wm = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metric);
			// With a density of 1.75, the height is (int)(100*1.75/2+0.5) = (int)88.0 = 88 px.
			// Adding 0.5 before the cast rounds half up instead of truncating to 87.
			float density = metric.density;

			// Full width, 50dp high, rounded to pixels
			bannerLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (100 * density / 2 + 0.5f));

			bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			bannerLayout = new RelativeLayout(activity);
			// The container is registered with the framework before request(), so it exists when
			// onDisplayed adds the banner into it.
			addAdView(bannerLayout);
			banner.request();
			totalCount++;
		} catch (Exception e) {
			notifyMMUAdRequestAdFail();
		}
	}

	DBTListener bannerListener = new DBTListener() {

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
			// The banner joins the container on display, not on receive, and request success is
			// reported after it is added.
			bannerLayout.addView(banner, bannerLayoutParams);
			successCount++;
			notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void onClicked(View v) {
			clickCount++;
		}

		@Override
		public void onClosedAd(View v) {
		}
	};

	@Override
	public void onFinishClearCache() {

	}

}
