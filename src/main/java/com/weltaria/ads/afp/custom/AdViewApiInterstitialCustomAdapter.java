/*
 * Loads and shows an interstitial for the MMU ad framework through the DBT API with adapter id 9.
 * startRequestAd reads APPID and PLACEMENTID from the JSON in getAPPID, creates the DBTIView and
 * requests it. The listener reports load success or failure, and startShowAd later shows the
 * loaded view. Display, close and click events are forwarded to the framework and counted in
 * static counters shared by all instances.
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

public class AdViewApiInterstitialCustomAdapter extends MMUInterstitialCustomAdapter{
	private static final String TAG = "API Instertitial";
	public static final int ID = 461;
	private static final int ADAPTERID = 9;
	static int totalCount = 0;//请求总数
	static int successCount = 0;//成功总数
	static int clickCount = 0;//点击
	
	private DBTIView instertitial;
	private Activity activity;
	
	public AdViewApiInterstitialCustomAdapter(MMUConfigInterface configInterface,
			SDKEntity.Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// Bad JSON, a missing key or any exception from the view is reported as a failed
				// request.
				JSONObject json = new JSONObject(getAPPID());
				String appid = json.getString("APPID");
				String placementId = json.getString("PLACEMENTID");
				instertitial = new DBTIView(activity,ADAPTERID,appid,placementId);
				instertitial.setmListener(instertitialListener);
				instertitial.request();
				totalCount ++;
			} catch (Exception e) {
				e.printStackTrace();
				notifyMMUAdRequestAdFail();
			}
		}
	}
	
	/**
	 * Built with each adapter instance, so it exists before startRequestAd registers it.
	 */
	DBTListener instertitialListener = new DBTListener() {
		
		@Override
		public void onSpreadPrepareClosed() {
		}
		
		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}
		
		@Override
		public void onRecievedSuccess(View view) {
			// Only a received ad counts as request success; display is reported separately as show
			// success.
			notifyMMUAdRequestAdSuccess();
			totalCount ++;
		}
		
		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount ++;
		}
		
		@Override
		public void onClosedAd(View view) {
			notifyMMUAdCloseed();
		}
		
		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			clickCount ++;
		}
	};
	
	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		// A finishing activity or a view that was never created is reported as a request failure
		// instead of a show.
		if (activity==null||activity.isFinishing()||instertitial==null) {
			notifyMMUAdRequestAdFail();
		}else {
			if (instertitial!=null) {
				instertitial.show();
			}
		}
	}
	
	@Override
	public void sendAdapterCancel() {
	}

	@Override
	public void onFinishClearCache() {
	}

}
