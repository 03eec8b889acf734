/*
 * Connects one ad slot of the host mediation framework to a DBTBView banner. startRequestAd reads
 * the slot's JSON config, builds the banner, hands an empty container to the host at once, and
 * then starts the request. The banner is placed in the container, and success is reported, only
 * when the listener hears the banner was displayed. The counters are static, so every instance of
 * this class shares them.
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

public class ApiBannerCustomAdapter12 extends MMUBannerCustomAdapter{
	/**
	 * These grow once per request issued, once per display and once per click; nothing here reads
	 * or resets them.
	 */
	static int totalCount = 0, successCount = 0, clickCount = 0;
	public static final int ID = 468;
	private static final int ADAPTERID = 14;
	private static final String TAG = "API Banner";
	private Activity activity;
	private DBTBView banner;	
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	public  ApiBannerCustomAdapter12(MMUConfigInterface config, SDKEntity.Ration ration) {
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
			ApiBannerCustomAdapter12.this.notifyMMUAdRequestAdFail();
			
		}

		@Override
		public void onDisplayed(View view) {			
			// This uses bannerLayout and bannerLayoutParams, which startRequestAd sets before
			// request() runs.
			bannerLayout.addView(banner,bannerLayoutParams);
			successCount++;
			ApiBannerCustomAdapter12.this.notifyMMUAdRequestAdSuccess();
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
	    // The config must be a JSON object with APPID and PLACEMENTID strings; bad text or a
	    // missing key throws, and the catch reports a failed request.
	    JSONObject obj = new JSONObject(getAPPID());
		String APPID = obj.getString("APPID");
		String PLACEMENTID = obj.getString("PLACEMENTID");
		
		banner = new DBTBView(activity, ADAPTERID, APPID, PLACEMENTID);

		banner.setmListener(bannerListener);
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// The height is 50 dp rounded to pixels: at density 3.0, 100 * 3.0 / 2 + 0.5 = 150.5, cast
		// to 150.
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
