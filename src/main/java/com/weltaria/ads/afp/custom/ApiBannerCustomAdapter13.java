/*
 * Connects one ad slot of the host mediation framework to a DBTBView banner. startRequestAd parses
 * the slot's JSON config, creates the banner, gives the host an empty container straight away, and
 * then requests. Only when the listener hears the banner was displayed is it added to that
 * container and success reported. The counters are static and shared by every instance of this
 * class.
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

public class ApiBannerCustomAdapter13 extends MMUBannerCustomAdapter{
	/**
	 * These are bumped per request issued, per display and per click; no code here reads or clears
	 * them.
	 */
	static int totalCount = 0, successCount = 0, clickCount = 0;
	public static final int ID = 469;
	private static final int ADAPTERID = 15;
	private static final String TAG = "API Banner";
	private Activity activity;
	private DBTBView banner;	
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	public  ApiBannerCustomAdapter13(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}
	
	DBTListener bannerListener = new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecievedSuccess(View view) {
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			ApiBannerCustomAdapter13.this.notifyMMUAdRequestAdFail();
			
		}

		@Override
		public void onDisplayed(View view) {			
			// This depends on startRequestAd having set bannerLayout and bannerLayoutParams before
			// calling request().
			bannerLayout.addView(banner,bannerLayoutParams);
			successCount++;
			ApiBannerCustomAdapter13.this.notifyMMUAdRequestAdSuccess();
		}

		@Override
		public void onClicked(View view) {
			clickCount++;			
		}

		@Override
		public void onClosedAd(View view) {
		}
	};
	
	@Override
	public void onFinishClearCache() {
	}

	@Override
	public void startRequestAd() {
		this.activity = this.getMMUActivity();
		if (this.getMMUActivity() == null) {
			this.notifyMMUAdRequestAdFail();
			return;
		}
		
	try
    {
	    // A JSON object with APPID and PLACEMENTID strings is expected; malformed text or an
	    // absent key throws, and the catch below reports the request as failed.
	    JSONObject obj = new JSONObject(getAPPID());
		String APPID = obj.getString("APPID");
		String PLACEMENTID = obj.getString("PLACEMENTID");
		
		banner = new DBTBView(activity, ADAPTERID, APPID, PLACEMENTID);

		banner.setmListener(bannerListener);
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// This is 50 dp in pixels, rounded: at density 2.0, 100 * 2.0 / 2 + 0.5 = 100.5, which
		// truncates to 100.
		bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(100.0F * dm.density / 2.0F + 0.5F));
		bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bannerLayout = new RelativeLayout(activity);
		this.addAdView(bannerLayout);
		banner.request();
		totalCount++;
    }
    catch (Exception e){
    this.notifyMMUAdRequestAdFail();
    }
	}	
}
