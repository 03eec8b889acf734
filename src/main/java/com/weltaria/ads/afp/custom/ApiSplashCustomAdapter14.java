/*
 * Bridges a DBTSView splash ad into the MMU welcome custom-adapter flow. startRequestAd reads the
 * app and placement ids from the JSON config, constructs the view with ADAPTERID, registers
 * SplashListener and starts the request. There is no show method, and the view is not kept after
 * the call. The listener maps failure, display, close and click to notifyMMU calls and updates
 * static counters shared by all instances.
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

public class ApiSplashCustomAdapter14 extends MMUWelcomeCustomAdapter {
	private static final String TAG = "API splash";
	private Activity activity;
	public static final int ID = 470;
	private static final int ADAPTERID = 16;
	static int totalCount=0;
	static int successCount=0;
	static int clickCount=0;

	public ApiSplashCustomAdapter14(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}

	@Override
	public void onFinishClearCache() {
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		// Without an activity the request fails immediately and nothing is parsed.
		if(getMMUActivity() == null){
			notifyMMUAdRequestAdFail();
			return;
		}
		try {
			// APPID and PLACEMENTID must both be present in the JSON. A missing key or malformed
			// text throws, and the catch reports the failure.
			JSONObject json = new JSONObject(getAPPID());
			String appID = json.getString("APPID");
			String PLACEMENTID = json.getString("PLACEMENTID");
			DBTSView splash = new DBTSView(activity, ADAPTERID, appID, PLACEMENTID);
			splash.setmListener(SplashListener);
			splash.request();
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}
	
	DBTListener SplashListener = new DBTListener() {

		@Override
		public void onSpreadPrepareClosed() {
		}

		// This callback does nothing, so the first success the framework hears of is the display.
		@Override
		public void onRecievedSuccess(View view) {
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
			// totalCount counts each close of a splash.
			totalCount++;
		}

		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			clickCount++;
		}
	};

}
