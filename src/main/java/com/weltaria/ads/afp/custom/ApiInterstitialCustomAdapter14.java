/*
 * Wraps a DBTIView interstitial for the MMU custom-adapter framework. startRequestAd parses the
 * app and placement ids from getAPPID, creates the view with this class's ADAPTERID, attaches
 * instertitialListener and requests an ad. startShowAd shows the stored view later, so it has to
 * run after a request has set instertitial. Each listener callback forwards one event to the
 * framework and may bump a static counter shared across instances.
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

public class ApiInterstitialCustomAdapter14 extends MMUInterstitialCustomAdapter{
	private static final String TAG = "API Instertitial";
	private Activity activity;
	public static final int ID = 470;
	private DBTIView instertitial;
	private static final int ADAPTERID = 16;
	/**
	 * This counter is static and shared by all instances. It is raised in startRequestAd and again
	 * in onRecievedSuccess, so one successful load adds two.
	 */
	static int totalCount=0;
	static int successCount=0;
	static int clickCount=0;

	public ApiInterstitialCustomAdapter14(MMUConfigInterface configInterface, SDKEntity.Ration ration) {
		super(configInterface, ration);
	}
	
	@Override
	public void onFinishClearCache() {
	}
	
	@Override
	public void sendAdapterCancel() {}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if(activity == null){
			notifyMMUAdRequestAdFail();
			return;
		}
		try {
			// getAPPID must hold a JSON object with APPID and PLACEMENTID string keys. Any parse
			// error, or either key missing, reaches the catch and fails the request.
			JSONObject json = new JSONObject(getAPPID());
			String appID = json.getString("APPID");
			String PLACEMENTID = json.getString("PLACEMENTID");
			instertitial = new DBTIView(activity, ADAPTERID, appID, PLACEMENTID);
			// The listener is attached before request() so that no result of the request goes
			// unreported.
			instertitial.setmListener(instertitialListener);
			instertitial.request();
			totalCount++;
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		// The activity is read again here instead of using the field set at request time; a
		// missing or finishing one fails with the request-fail callback.
		if(activity == null || activity.isFinishing() || instertitial == null){
			notifyMMUAdRequestAdFail();
			return;
		}
		if (instertitial != null)
			instertitial.show();
	}
	
	DBTListener instertitialListener = new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {

		}

		@Override
		public void onRecievedSuccess(View view) {
			notifyMMUAdRequestAdSuccess();
			totalCount++;
		}

		@Override
		public void onRecieveFailed(View view,String error) {
			notifyMMUAdRequestAdFail();

		}

		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount++;
		}

		@Override
		public void onClosedAd(View view) {
			notifyMMUAdCloseed();

		}

		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			clickCount++;
		}
	};

}
