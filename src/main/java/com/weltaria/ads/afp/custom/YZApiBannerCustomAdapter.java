/*
 * Connects a banner slot of the MMU mediation framework to a DBTBView. startRequestAd parses APPID
 * and PLACEMENTID from the JSON string returned by getAPPID(), builds the view with
 * bannerListener, attaches an empty RelativeLayout container through addAdView and then calls
 * request(). The banner goes into that container only in onDisplayed, which is also where success
 * is reported. A null activity, a receive failure or any exception during setup reports failure
 * instead.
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

public class YZApiBannerCustomAdapter extends MMUBannerCustomAdapter {
	
	/**
	 * These counters are static, so every instance shares them: totalCount counts issued requests,
	 * successCount counts displays and clickCount counts clicks.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	private static final String TAG = "API Banner";
	public static final int ID = 457;
	private static final int ADAPTERID = 4;
	private DBTBView banner;
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	
	private Activity activity;
	
	public YZApiBannerCustomAdapter(MMUConfigInterface config,
			final SDKEntity.Ration ration) {
		super(config, ration);
	}

	DBTListener bannerListener = new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onRecievedSuccess(View view) {
		}

		
		@Override
		public void onDisplayed(View view) {
			// bannerLayout and bannerLayoutParams are assigned before request() in startRequestAd,
			// so this callback may arrive while that method is still running.
			bannerLayout.addView(banner, bannerLayoutParams);
			successCount++;
			notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void onClosedAd(View view) {
			
		}

		@Override
		public void onClicked(View view) {
			clickCount++;
		}
	};
	
	@Override
	public void onFinishClearCache() {

	}

	@Override
	public void startRequestAd() {
		
		activity = getMMUActivity();
		
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// A config string that is not JSON, or that lacks either key, throws here and ends
				// in the failure notice of the catch block.
				JSONObject object = new JSONObject(getAPPID());
				String APPID = object.getString("APPID");
				String PLACEMENTID = object.getString("PLACEMENTID");
				banner = new DBTBView(activity, ADAPTERID, APPID, PLACEMENTID);
				banner.setmListener(bannerListener);
				
				DisplayMetrics dm = new DisplayMetrics();  
				WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);  
			    wm.getDefaultDisplay().getMetrics(dm);  
			    
			    float scale = dm.density;
			    
			    // This is 50 dp in pixels, rounded: density 3.0 gives 150.5, cast to 150; density
			    // 2.625 gives 131.75, cast to 131.
			    int height = (int) (scale *100 / 2 + 0.5f);
			    
				bannerLayoutParams = new
						RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
				bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				bannerLayout = new RelativeLayout(activity);
				// The container is attached before request() so that onDisplayed has a parent for
				// the banner.
				addAdView(bannerLayout);
				banner.request();
				totalCount++;
			} catch (Exception e) {
				notifyMMUAdRequestAdFail();
			}
		}
	}
	
}
