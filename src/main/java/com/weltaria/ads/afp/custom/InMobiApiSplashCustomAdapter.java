/*
 * Requests a splash from DBTSView with adapter id 10 and relays its callbacks to the framework.
 * startRequestAd parses the app and placement ids from the server JSON and starts the request. The
 * view is kept only in a local variable, so the listener is the only link back. Display, click,
 * close and failure are forwarded, but load success is not.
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

public class InMobiApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {
	// 自定义适配器 ID
	public static final int ID = 462;
	private static final int ADAPTERID = 10;
	// 自定义适配器 代码别名
	private static final String TAG = "API splash";
	
	private Activity activity;

	static int totalCount = 0;
	
	static int successCount = 0;
	
	static int clickCount = 0;
	
	public InMobiApiSplashCustomAdapter(MMUConfigInterface config, SDKEntity.Ration rationInfo) {
		super(config, rationInfo);
	}

	/**
	 * 请求广告方法。 请使用父类提供的成功或者失败回调函数。 notifyMMUAdRequestAdSuccess();
	 * notifyMMUAdRequestAdFail(); 对结果进行回调
	 */
	@Override
	public void startRequestAd() {
		// 获取 Activity 上下文
		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			// 通知请求广告失败
			this.notifyMMUAdRequestAdFail();
		} else {
			try {
				// 解析服务器JSONObject
				JSONObject json = new JSONObject(getAPPID());
				String APPID = json.getString("APPID");
				String PLACEMENTID = json.getString("PLACEMENTID");
				// Not stored in a field, so nothing in this class can reach the view again after
				// the request starts.
				DBTSView dbts = new DBTSView(activity, ADAPTERID,APPID,PLACEMENTID);
				dbts.setmListener(SplashListener);
				dbts.request();

			} catch (Exception e) {
				e.printStackTrace();
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	/* finishClearCache 方法中应当释放广告资源，如 listener, imageview 等。 */
	public void onFinishClearCache() {

	}
	

	// DBTSView 的回调事件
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
			// The framework learns of success only here, at display, because onRecievedSuccess is
			// empty.
			notifyMMUAdShowSuccess();
			successCount++;
		}

		@Override
		public void onClosedAd(View view) {

			notifyMMUAdCloseed();
			// Here totalCount counts closed splashes, not started requests.
			totalCount++;

		}

		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			clickCount++;
		}
	};


	
}
