/*
 * Fetches one native ad through the NativeAD SDK and shows it as a banner in the MMU framework's
 * banner slot. startRequestAd reads the ad ids from the JSON returned by getAPPID and asks the SDK
 * for one ad. It then hands an empty white container to the framework with addAdView straight
 * away. The SDK answers through onADLoaded, which passes the first ad to showAd; showAd fills the
 * container and reports success, while onNoAD, onADError and data without a picture report
 * failure. The Volley queue made in startRequestAd serves every loadUrl call and is stopped in
 * onFinishClearCache.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUBannerCustomAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.UserApp;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.taobao.newxp.network.SDKEntity;

import java.util.List;

import org.json.JSONObject;

public class GDTBannerCustomAdapter extends MMUBannerCustomAdapter implements
		NativeAD.NativeAdListener {

	public static final int ID = 321;
	private static final String TAG = "API Banner";

	private Activity activity;
	/**
	 * Created lazily in startRequestAd and set back to null by onFinishClearCache, so the next
	 * request builds a fresh queue.
	 */
	private RequestQueue mQueue;
	/**
	 * Created on the first request and reused afterwards, so ids parsed on later requests are not
	 * applied to it.
	 */
	private NativeAD nativeBanner;
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	/**
	 * Static, so one count is shared by every instance of this adapter in the process; the shown
	 * code only ever increments it.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	public GDTBannerCustomAdapter(MMUConfigInterface ormmaApplicationObject,
			SDKEntity.Ration rationObject) {
		super(ormmaApplicationObject, rationObject);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		// Without an activity there is no context for the SDK, Volley or the views, so the request
		// fails at once.
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(activity);
		try {
			// getAPPID must hold a JSON object with string keys APPID and PLACEMENTID; malformed
			// JSON or a missing key throws JSONException, which the catch below turns into a
			// request failure.
			JSONObject json = new JSONObject(getAPPID());
			UserApp.LogD(TAG, "请求数据" + json);
			String APPID = json.getString("APPID");
			String PLACEMENTID = json.getString("PLACEMENTID");
			if (nativeBanner == null) {
				nativeBanner = new NativeAD(activity, APPID, PLACEMENTID,
						GDTBannerCustomAdapter.this);
			}
			nativeBanner.setBrowserType(BrowserType.Default);
			nativeBanner.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
			// Asks for exactly one ad; the result comes back through onADLoaded, onNoAD or
			// onADError.
			nativeBanner.loadAD(1);
			
			
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			// The height is half of 100 dp in pixels, rounded: at density 2.0 it is 100 * 2 / 2 +
			// 0.5 = 100.5, so 100 px; at density 3.0 it is 150 px.
			bannerLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) (100 * dm.density / 2 + 0.5F));
			bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			bannerLayout = new RelativeLayout(activity);
			bannerLayout.setBackgroundColor(Color.WHITE);
			// The empty container is handed to the framework now; showAd adds the ad into it once
			// the SDK delivers data.
			addAdView(bannerLayout);
			totalCount++;
			UserApp.LogD(TAG, "请求总次数"+totalCount);

		} catch (Exception e) {
			UserApp.LogD(TAG, "error = " + e);
			notifyMMUAdRequestAdFail();
		}

	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "移除布局");
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> adDataRef) {
		UserApp.LogD(TAG, "onADLoaded");

		// Only the first entry is used, matching loadAD(1); an empty list would throw
		// IndexOutOfBoundsException.
		final NativeADDataRef data = adDataRef.get(0);
		showAd(data);

		// 展示广告是APP类广告是isAPP为true，电商或其它类型广告为false。
		boolean isAPP = data.isAPP();
		int appScore = data.getAPPScore();
		int appStatus = data.getAPPStatus();
		long downloadCount = data.getDownloadCount();
		long progress = data.getProgress();
		double appPrice = data.getAPPPrice();

		// 以下为基本信息的字段
		String title = data.getTitle();
		String desc = data.getDesc();
		String imgUrl = data.getImgUrl();
		String iconUrl = data.getIconUrl();

		UserApp.LogD(TAG, isAPP + "\n" + appScore + "\n" + appStatus + "\n"
				+ downloadCount + "\n" + progress + "\n" + appPrice + "\n"
				+ title + "\n" + desc + "\n" + imgUrl + "\n" + iconUrl);

	}

	@Override
	public void onADError(NativeADDataRef ad, int errorCode) {
		UserApp.LogD(TAG, "onADError");
		// An SDK error is reported to the framework as a failed request, the same as onNoAD.
		notifyMMUAdRequestAdFail();
	}

	@Override
	public void onADStatusChanged(NativeADDataRef ad) {
		UserApp.LogD(TAG, "onADStatusChanged");

	}

	@Override
	public void onNoAD(int errorCode) {
		UserApp.LogD(TAG, "onNoAD");
		notifyMMUAdRequestAdFail();
	}

	// 展示广告
	private void showAd(final NativeADDataRef data) {
		// Lays out the picture on the left, the title at the top and the description at the bottom
		// to the picture's right, and the icon in the bottom right corner; without a picture URL
		// nothing is added and the request fails.
		RelativeLayout rly = new RelativeLayout(activity);
		// The whole container forwards clicks.
		rly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.onClicked(v);
			}
		});

		// 基本信息的字段
		String title = data.getTitle();
		String desc = data.getDesc();
		String imgUrl = data.getImgUrl();
		String iconUrl = data.getIconUrl();

		if(imgUrl != null && !imgUrl.isEmpty()){
			// 大图位置
			ImageView imgView = new ImageView(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imgView.setLayoutParams(params);
			// Id 1 lets the title and description RIGHT_OF rules refer to the picture; ids only
			// need to be unique inside rly.
			imgView.setId(1);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Passes 600 by 100 as the maximum decode size; at density 2.0 loadUrl turns that into
			// 600 by 100 px.
			loadUrl(imgUrl, imgView, 600, 100);
			rly.addView(imgView);

			if(title != null && !title.isEmpty()){
				// 标题位置
				TextView titleView = new TextView(activity);
				titleView.setText(title);
				// setTextSize without a unit takes scaled pixels, while the margins below are raw
				// pixels.
				titleView.setTextSize(15);
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setTextColor(Color.BLACK);
				TextPaint paint = titleView.getPaint();
				paint.setFakeBoldText(true);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				titleParams.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				titleParams.setMargins(20, 5, 0, 0);
				titleView.setLayoutParams(titleParams);
				rly.addView(titleView);
			}

			if(desc != null && !desc.isEmpty()){
				// 描述位置
				TextView descView = new TextView(activity);
				descView.setText(desc);
				descView.setTextSize(10);
				descView.setSingleLine();
				descView.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				descParams.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
				descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				descParams.setMargins(20, 0, 0, 5);
				descView.setLayoutParams(descParams);
				rly.addView(descView);
			}

			if(iconUrl != null && !iconUrl.isEmpty()){
				// icon位置
				ImageView iconView = new ImageView(activity);
				RelativeLayout.LayoutParams iconparam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				iconparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				iconparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				iconView.setLayoutParams(iconparam);
				iconView.setScaleType(ImageView.ScaleType.FIT_XY);
				loadUrl(iconUrl, iconView, 50, 50);
				rly.addView(iconView);
			}

			// Adds the finished ad into the container that startRequestAd already handed over; the
			// impression is reported against it only now that it is shown.
			data.onExposured(rly);
			// Uses the full-width, fixed-height params computed in startRequestAd.
			bannerLayout.addView(rly, bannerLayoutParams);
			notifyMMUAdRequestAdSuccess();
		}else {
			UserApp.LogD(TAG, "当前返回数据错误");
			notifyMMUAdRequestAdFail();
		}

	}

	/**
	 * Creates a fresh ImageLoader and BitmapCache on every call, so cached bitmaps are not shared
	 * between pictures or requests; the decode limit is half the given size in pixels, e.g. 50 at
	 * density 3.0 gives 50 * 3 / 2 + 0.5 = 75.5, so 75 px.
	 */
	private void loadUrl(String url, ImageView iv, int width, int height) {
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Zero resource ids mean no placeholder while loading and no image on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, 0, 0);
		float density = activity.getResources().getDisplayMetrics().density;
		imageLoader.get(url, listener,
				(int) ((width * density) / 2 + 0.5), 
				(int) ((height * density) / 2 + 0.5));

	}

	/**
	 * Memory cache for Volley keyed by request URL; the 8 MiB LruCache limit is counted in bytes
	 * because sizeOf returns each bitmap's byte size.
	 */
	public class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				8 * 1024 * 1024) {
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows: a 600 by 100 ARGB_8888 bitmap counts 2400 * 100 =
				// 240000 bytes, so 34 of them fit before the least recently used is evicted.
				return value.getRowBytes() * value.getHeight();
			}
		};

		@Override
		public Bitmap getBitmap(String url) {
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	}

}
