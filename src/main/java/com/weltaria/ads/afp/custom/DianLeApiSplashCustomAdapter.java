/*
 * Wraps a DBTSView splash ad in the MMU welcome adapter. startRequestAd parses APPID and
 * PLACEMENTID from getAPPID()'s JSON, creates the view with ADAPTERID and SplashListener, and
 * calls request(). From then on, only the listener reports outcomes. Display, click and close go
 * to the matching notifyMMU calls, and a receive failure becomes a request failure. The static
 * counters are shared by every instance.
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

public class DianLeApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {

	
	public static final int ID = 0x000001D1;
	private static final int ADAPTERID = 11;
	private static final String TAG = "API splash";

	// 动态获取开屏广告相关
	private Activity activity;
	// 统计
	static int totalCount = 0, successCount = 0, clickCount = 0;

	DBTListener SplashListener = new DBTListener() {
		@Override
		public void onClicked(View view) {
			// The framework is told about the click before it is added to the class-wide count.
			notifyMMUAdClicked();
			clickCount++;
		}

		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount++;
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
			notifyMMUAdCloseed();
			// totalCount counts closed splash ads, because startRequestAd does not increment it.
			totalCount++;
		}

		@Override
		public void onSpreadPrepareClosed() {
		}
	};

	public DianLeApiSplashCustomAdapter(MMUConfigInterface mmuConfigCenter, SDKEntity.Ration ration) {
		super(mmuConfigCenter, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();

		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// getAPPID() must hold a JSON object with APPID and PLACEMENTID keys. A parse
				// error here is printed and reported as a request failure.
				JSONObject obj = new JSONObject(getAPPID());
				final String appId = obj.getString("APPID");
				String PLACEMENTID = obj.getString("PLACEMENTID");

				// The view exists only in this local variable, and the adapter keeps no field that
				// refers to it.
				DBTSView dbts = new DBTSView(activity, ADAPTERID, appId, PLACEMENTID);

				dbts.setmListener(SplashListener);
				dbts.request();
			} catch (Exception e) {
				e.printStackTrace();
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void onFinishClearCache() {
	}

}
