/*
 * Wraps a DBTBView banner in the MMU banner adapter using this class's own ID and ADAPTERID.
 * startRequestAd parses APPID and PLACEMENTID from getAPPID()'s JSON, creates the view, registers
 * an empty sized container with addAdView, and then calls request(). The banner is inserted, and
 * success reported, only when onDisplayed fires. A receive failure or any setup exception becomes
 * a request failure.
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

public class DianLeApiBannerCustomAdapter extends MMUBannerCustomAdapter {

	
	/**
	 * DianLeApiInterstitialCustomAdapter and DianLeApiSplashCustomAdapter use the same ID and
	 * ADAPTERID values. ADAPTERID goes to the view as its second constructor argument.
	 */
	public static final int ID = 0x000001D1;
	private static final int ADAPTERID = 11;
	private static final String TAG = "API Banner";
	// 动态获取Banner广告相关
	private DBTBView banner;
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	private Activity activity;
	// 统计
	static int totalCount = 0, successCount = 0, clickCount = 0;

	DBTListener bannerListener = new DBTListener() {
		@Override
		public void onClicked(View view) {
			// Clicks only increment the static counter, which every instance of this class shares.
			// The framework is not notified.
			clickCount++;
		}

		@Override
		public void onDisplayed(View view) {
			// Success is reported on display, because onRecievedSuccess does nothing here.
			bannerLayout.addView(banner, bannerLayoutParams);
			successCount++;
			notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void onRecievedSuccess(View view) {
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onClosedAd(View view) {
		}

		@Override
		public void onSpreadPrepareClosed() {
		}
	};

	public DianLeApiBannerCustomAdapter(MMUConfigInterface mmuConfigCenter, SDKEntity.Ration ration) {
		super(mmuConfigCenter, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				JSONObject obj = new JSONObject(getAPPID());
				final String appId = obj.getString("APPID");
				String PLACEMENTID = obj.getString("PLACEMENTID");
				banner = new DBTBView(activity, ADAPTERID, appId, PLACEMENTID);
				banner.setmListener(bannerListener);
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				// The height is 50 dp in pixels, rounded. For example, at density 1.5 the value is
				// 1.5*100/2 + 0.5 = 75.5, which becomes 75 px. The width matches the parent.
				bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) ((dm.density * 100 / 2) + 0.5f));
				bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// onDisplayed adds the banner to this container using bannerLayoutParams, and both
				// are assigned before request() is called.
				bannerLayout = new RelativeLayout(activity);
				this.addAdView(bannerLayout);
				banner.request();
				// This is reached only if request() returns normally. Any earlier exception skips
				// it.
				totalCount++;
			} catch (Exception e) {
				// This handles JSON parse errors, a missing APPID or PLACEMENTID key and view
				// setup exceptions. They are reported as failure and not logged.
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void onFinishClearCache() {
	}

}
