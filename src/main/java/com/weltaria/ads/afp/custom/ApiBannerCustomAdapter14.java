/*
 * Connects one ad slot of the host mediation framework to a DBTBView banner. startRequestAd reads
 * the JSON config, builds the banner and an empty container that the host receives immediately,
 * then fires the request. The banner joins the container, and the host hears of success, only once
 * the listener is told it was displayed. The static counters are common to every instance of this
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

public class ApiBannerCustomAdapter14 extends MMUBannerCustomAdapter{
	/**
	 * These rise by one per request issued, per display and per click; nothing in this class reads
	 * or resets them.
	 */
	static int totalCount = 0, successCount = 0, clickCount = 0;
	public static final int ID = 470;
	private static final int ADAPTERID = 16;
	private static final String TAG = "API Banner";
	private Activity activity;
	private DBTBView banner;	
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	public  ApiBannerCustomAdapter14(MMUConfigInterface config, SDKEntity.Ration ration) {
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
			ApiBannerCustomAdapter14.this.notifyMMUAdRequestAdFail();
			
		}

		@Override
		public void onDisplayed(View view) {			
			// bannerLayout and bannerLayoutParams must already exist; startRequestAd creates both
			// before request() is called.
			bannerLayout.addView(banner,bannerLayoutParams);
			successCount++;
			ApiBannerCustomAdapter14.this.notifyMMUAdRequestAdSuccess();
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
	    // The config must parse as a JSON object holding APPID and PLACEMENTID strings; any parse
	    // error or missing key throws and is reported as a failed request.
	    JSONObject obj = new JSONObject(getAPPID());
		String APPID = obj.getString("APPID");
		String PLACEMENTID = obj.getString("PLACEMENTID");
		
		banner = new DBTBView(activity, ADAPTERID, APPID, PLACEMENTID);

		banner.setmListener(bannerListener);
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// The height is 50 dp rounded to pixels: at density 1.5, 100 * 1.5 / 2 + 0.5 = 75.5, cast
		// to 75.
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
