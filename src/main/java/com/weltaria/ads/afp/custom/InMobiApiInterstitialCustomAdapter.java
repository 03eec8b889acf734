/*
 * Loads and shows an interstitial through DBTIView with adapter id 10. startRequestAd parses the
 * server JSON, builds a new DBTIView with instertitialListener and requests it, and the listener
 * reports whether the load succeeded or failed. The framework then calls startShowAd, which shows
 * the loaded view. The listener forwards the display, click and close events.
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

public class InMobiApiInterstitialCustomAdapter extends
		MMUInterstitialCustomAdapter {

	private static final int ADAPTERID = 10;
	// 自定义适配器 ID
	public static final int ID = 462;
	private static final String TAG = "API Instertitial";

	private Activity activity;

	// instertitial对象要定义成本地全局变量
	private DBTIView instertitial;
	// 计数
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;

	public InMobiApiInterstitialCustomAdapter(MMUConfigInterface config,
			SDKEntity.Ration rationInfo) {
		super(config, rationInfo);
	}

	@Override
	public void startRequestAd() {
		// 获取 Activity 上下文
		activity = getMMUActivity();
		if (activity == null) {
			// 通知请求广告失败
			this.notifyMMUAdRequestAdFail();
		} else {
			try {
				// 解析服务器JSONObject
				JSONObject json = new JSONObject(getAPPID());
				String APPID = json.getString("APPID");
				String PLACEMENTID = json.getString("PLACEMENTID");
				// Each request replaces the previous view, so startShowAd always shows the most
				// recent one.
				instertitial = new DBTIView(activity, ADAPTERID, APPID, PLACEMENTID);
				instertitial.setmListener(instertitialListener);
				//请求广告
				instertitial.request();
				totalCount++;
			} catch (Exception e) {
				e.printStackTrace();
				this.notifyMMUAdRequestAdFail();
			}
		}

	}

	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		// Showing needs a live, non-finishing activity and a view from an earlier startRequestAd;
		// without these, failure is reported.
		if (activity == null || activity.isFinishing() || instertitial == null) {
			this.notifyMMUAdRequestAdFail();
		} else {
			if (instertitial != null) {
				instertitial.show();
			}
		}
	}

	@Override
	/* finishClearCache 方法中应当释放广告资源，如 listener, imageview 等。 */
	public void onFinishClearCache() {
		
	}

	@Override
	public void sendAdapterCancel() {
		
	}

	DBTListener instertitialListener = new DBTListener() {
		// 请求成功
		@Override
		public void onRecievedSuccess(View view) {
			// Request success is reported at load time, while display is reported separately in
			// onDisplayed.
			notifyMMUAdRequestAdSuccess();
			totalCount++;
		}

		// 请求数据失败
		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}

		@Override

		public void onDisplayed(View view) {

			notifyMMUAdShowSuccess();

			successCount++;
		}

		@Override
		public void onClicked(View view) {
			
			notifyMMUAdClicked();

			clickCount++;
		}

		// 关闭广告
		@Override
		public void onClosedAd(View view) {

			notifyMMUAdCloseed();

		}

		@Override
		public void onSpreadPrepareClosed() {

		}

	};

}
