/*
 * Requests a splash ad for the MMU ad framework through the DBT API with adapter id 9, using APPID
 * and PLACEMENTID from the JSON in getAPPID. The DBTSView is held only in a local variable, so
 * after request() the listener is the only link back from it. The listener reports display, close,
 * click and failure to the framework. A missing activity, a parse error or any exception becomes a
 * request failure.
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

public class AdViewApiSplashCustomAdapter extends MMUWelcomeCustomAdapter{
	private static final String TAG = "API splash";
	public static final int ID = 461;
	private static final int ADAPTERID = 9;
	static int totalCount = 0;//请求总数
	static int successCount = 0;//成功总数
	static int clickCount = 0;//点击

	private Activity activity;
	public AdViewApiSplashCustomAdapter(MMUConfigInterface configInterface,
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
					JSONObject json = new JSONObject(getAPPID());
					String appid = json.getString("APPID");
					String placeid = json.getString("PLACEMENTID");
					DBTSView dbt = new DBTSView(activity, ADAPTERID, appid, placeid);
					dbt.setmListener(SplashListener);
			        dbt.request();
				} catch (Exception e) {
					e.printStackTrace();
					notifyMMUAdRequestAdFail();
				}
			}
		}
	
	DBTListener SplashListener = new DBTListener() {
		
		@Override
		public void onSpreadPrepareClosed() {
		}
		
		@Override
		public void onRecievedSuccess(View view) {
		}
		
		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}
		
		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount ++;
		}
		
		@Override
		public void onClosedAd(View view) {
			notifyMMUAdCloseed();
			// Here totalCount counts closed splashes rather than requests.
			totalCount ++;
		}
		
		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			clickCount ++;
		}
	};

	@Override
	public void onFinishClearCache() {
		
	}

}
