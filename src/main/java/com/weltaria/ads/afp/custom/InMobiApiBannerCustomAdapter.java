/*
 * Shows a DBTBView banner, with adapter id 10, inside a container that the framework holds.
 * startRequestAd parses the app and placement ids from the server JSON, registers bannerListener,
 * hands an empty RelativeLayout to addAdView and starts the request. The banner is added to that
 * container only when onDisplayed fires, and success is reported at that same point. A failure
 * callback, or any exception thrown while setting up, reports failure.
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

public class InMobiApiBannerCustomAdapter extends
	 MMUBannerCustomAdapter {
	/**
	 * Passed to the DBTBView constructor along with the ids parsed from the server JSON.
	 */
	private static final int ADAPTERID = 10;
	
	// 自定义适配器 ID
	public static final int ID = 462;
	//自定义适配器 代码别名
	private static final String TAG = "API Banner";
	
	private DBTBView banner;

	static int totalCount = 0;
	
	static int successCount = 0;
	
	static int clickCount = 0;
	
	//广告的布局
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;

	// 广告页面对应的 Activity 上下文
	private Activity activity;

	public InMobiApiBannerCustomAdapter(MMUConfigInterface config, SDKEntity.Ration rationInfo) {
		super(config, rationInfo);
	}

	/**
	 * 请求广告方法。 请使用父类提供的成功或者失败回调函数。
	 * 		notifyMMUAdRequestAdSuccess();
	 *		notifyMMUAdRequestAdFail();
	 * 对结果进行回调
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
				//解析服务器JSONObject
				JSONObject json = new JSONObject(getAPPID());
				String APPID = json.getString("APPID");
				String PLACEMENTID = json.getString("PLACEMENTID");
				banner = new DBTBView(activity, ADAPTERID,APPID,PLACEMENTID);
				banner.setmListener(bannerListener);
				
				// 设置广告宽高
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				float scale = dm.density;
				
				// Full width, and 100 base units high at half density: density 2.0 gives 100 px
				// and density 3.0 gives 150 px.
				bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int)(100 * scale / 2 + 0.5f));
				bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

				bannerLayout = new RelativeLayout(activity);
				// The container is registered before the request, so onDisplayed only has to add
				// the banner into it.
				this.addAdView(bannerLayout);
				banner.request();
				
				// Counts started requests; successCount counts displays and clickCount counts
				// clicks.
				totalCount++;

			} catch (Exception e) {
				
				this.notifyMMUAdRequestAdFail();
			}
		}
	}


	@Override
	/* finishClearCache 方法中应当释放广告资源，如 listener, imageview 等。*/
	public void onFinishClearCache() {


	}
	
	//广告的回调事件
		DBTListener bannerListener = new DBTListener() {
			//请求成功
			@Override
			public void onRecievedSuccess(View view) {}
			//请求数据失败
			@Override
			public void onRecieveFailed(View view, String error) {
				notifyMMUAdRequestAdFail();
			}
			@Override
			public void onDisplayed(View view) {
				//添加布局
				bannerLayout.addView(banner,bannerLayoutParams);
				successCount++;
				notifyMMUAdRequestAdSuccess();
			}
			@Override
			public void onClicked(View view) {
				// Clicks are only counted here; no click notification is sent to the framework.
				clickCount++;
			}
			//关闭广告
			@Override
			public void onClosedAd(View view) {}
			
			@Override
			public void onSpreadPrepareClosed() {}
		};


}
