/*
 * Serves a banner to the MMU ad framework through the DBT API as adapter id 13, registered under
 * ID 467. startRequestAd parses APPID and PLACEMENTID from the JSON given by getAPPID, creates the
 * DBTBView, attaches an empty RelativeLayout via addAdView, then requests and counts the request.
 * Only when the listener reports a display is the banner put into that layout and success
 * reported; a receive failure, no activity or any exception ends as a failed request. The counters
 * are static and sum over all instances of this class.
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

public class ApiBannerCustomAdapter11 extends MMUBannerCustomAdapter{
	private static final String TAG = "API Banner";
	public static final int ID = 467;
	private static final int ADAPTERID = 13;
	static int totalCount = 0;//请求总数
	static int successCount = 0;//成功总数
	static int clickCount = 0;//点击
	private DBTBView banner;
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	private Activity activity;
	
	public ApiBannerCustomAdapter11(MMUConfigInterface configInterface,
			SDKEntity.Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// A malformed JSON string or a missing key throws, and the catch reports the
				// request as failed.
				JSONObject json = new JSONObject(getAPPID());
				String appid = json.getString("APPID");
				String placeId = json.getString("PLACEMENTID");
				banner = new DBTBView(activity, ADAPTERID, appid, placeId);
				banner.setmListener(bannerListener);
				
				DisplayMetrics dm = new DisplayMetrics();
		        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		        wm.getDefaultDisplay().getMetrics(dm);
		        // MATCH_PARENT width and a 50 dp height rounded to pixels: density 1.5 gives 75.5,
		        // cast to 75 px.
		        bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (100 * dm.density/2.0f+0.5f));
		        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		        bannerLayout = new RelativeLayout(activity);
		        // The container goes to the framework empty before the request; onDisplayed places
		        // the banner in it.
		        addAdView(bannerLayout);
		        banner.request();
		        totalCount ++;
			} catch (Exception e) {
				notifyMMUAdRequestAdFail();
			}
		}
	}
	
	DBTListener bannerListener = new DBTListener() {

		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onClosedAd(View view) {
			
		}

		@Override
		public void onClicked(View view) {
			clickCount ++;
		}

		@Override
		public void onDisplayed(View view) {
			// Depends on startRequestAd having created the container and its params before any
			// display callback.
			bannerLayout.addView(banner, bannerLayoutParams);
			successCount ++;
			notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onRecievedSuccess(View view) {
		}
		
	};
	
	@Override
	public void onFinishClearCache() {
		
	}

}
