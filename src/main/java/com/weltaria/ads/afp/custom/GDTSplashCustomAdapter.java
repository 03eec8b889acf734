/*
 * Fetches one native ad from the NativeAD SDK and shows it as a full-screen splash over the host
 * activity. startRequestAd parses the server JSON for the app and placement ids and asks the SDK
 * for a single ad. The SDK answers through onADLoaded, onNoAD or onADError. onADLoaded passes the
 * first ad to initView, which builds a RelativeLayout holding the main image, an optional icon and
 * the skip controls, attaches it to the activity and reports the show. A timer then counts
 * secondsLeft down once a second and removes the layout at zero, unless the skip text has already
 * removed it; images load through a Volley queue that onFinishClearCache stops.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUWelcomeCustomAdapter;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Splash adapter that loads one native ad through the NativeAD SDK, builds its own full-screen
 * layout over the activity, and closes it after a countdown of 5 seconds or when the user taps
 * skip.
 */
public class GDTSplashCustomAdapter extends MMUWelcomeCustomAdapter implements NativeAD.NativeAdListener {

	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	// 自定义适配器 ID
	public static final int ID = 321;
	//自定义适配器 代码别名
	private static final String TAG = "API splash";
	/**
	 * Captured in startRequestAd and read later by initView, loadUrl, showSkipButton and the
	 * timer, so all of these depend on a request having started first.
	 */
	private Activity activity;
	
	/**
	 * Created on the first request and reused until onFinishClearCache stops it and sets it to
	 * null; the next request then builds a new queue.
	 */
	private RequestQueue mQueue;
	// 返回视图的容器
	private RelativeLayout rly;
	// 跳过倒计时秒数
	private int secondsLeft = 5;
	//使用GDTSDK
	private NativeAD nativeInst;
	
	public GDTSplashCustomAdapter(MMUConfigInterface config,
			SDKEntity.Ration rationInfo) {
		super(config, rationInfo);

	}
	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		// 获取 Activity 上下文
		if (getMMUActivity() == null) {
			// 通知请求广告失败
			this.notifyMMUAdRequestAdFail();
		} else {
			if (mQueue == null)
				mQueue = Volley.newRequestQueue(activity);
			try {
				//解析服务器JSONObject
				JSONObject json = new JSONObject(getAPPID());
				UserApp.LogD(TAG, "请求数据" + json);
				
				// Both keys must be present: a missing key or a string that is not JSON throws
				// JSONException, and the catch below turns that into a request failure.
				String APPID = json.getString("APPID");
				String PLACEMENTID = json.getString("PLACEMENTID");
				
				// Built once and reused on later requests, so only the first request's ids and
				// listener reach the constructor.
				if (nativeInst == null) {
					nativeInst = new NativeAD(activity, APPID, PLACEMENTID, this);
				}
				
				
				// Configures the SDK before the one-ad load below; the result arrives later
				// through the NativeAdListener callbacks, not from this method.
				nativeInst.setBrowserType(BrowserType.Default);
				// 设置下载类 APP 类广告点击时是否弹出下载二次确认框。
				nativeInst.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);

				//获取广告
				nativeInst.loadAD(1);
				
			} catch (Exception e) {
				e.printStackTrace();
				UserApp.LogD(TAG, "error msg:" + e.toString());
				this.notifyMMUAdRequestAdFail();
			}
		}
	}


	/* finishClearCache 方法中应当释放广告资源，如 listener, imageview 等。*/
	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "关闭广告");
		// mQueue is null if startRequestAd never ran. Stopping it ends its threads, and image
		// requests still queued are not run.
		if(mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
			mQueue = null;
		}
	}
	@Override
	public void onADError(NativeADDataRef ad, int errorCode) {
		this.notifyMMUAdRequestAdFail();
	}
    @Override
	// 用返回的广告数据进行界面的封装。
	public void onADLoaded(List<NativeADDataRef> adDataRef) {
		UserApp.LogD(TAG, "onADLoaded");
		// Only the first ad is used, which matches loadAD(1); an empty list would throw
		// IndexOutOfBoundsException here.
		final NativeADDataRef data = adDataRef.get(0);
		initView(data);

		// 广告的类型，判断是否是下载类的广告
		boolean isAPP = data.isAPP();
		// 广告介绍的星级
		int APPScore = data.getAPPScore();
		// 广告的状态
		int APPStatus = data.getAPPStatus();
		// 广告的下载量
		long downloadCount = data.getDownloadCount();
		// 广告的下载进度
		long progress = data.getProgress();

		// 价格相关内容
		double price = data.getAPPPrice();
		String title = data.getTitle();
		String desc = data.getDesc();

		String imgUrl = data.getImgUrl();
		String iconUrl = data.getIconUrl();
		
		
		UserApp.LogD(TAG, isAPP + "\n" + APPScore + "\n" + APPStatus + "\n"
				+ downloadCount + "\n" + progress + "\n" + price + "\n"
				+ title + "\n" + desc + "\n" + imgUrl + "\n" + iconUrl);

	}

	/**
	 * 回调 ：广告状态改变
	 */
	@Override
	public void onADStatusChanged(NativeADDataRef ad) {

	}

	/**
	 * 回调 ：无广告
	 */
	@Override
	public void onNoAD(int errorCode) {
		this.notifyMMUAdRequestAdFail();
	}
	
	/**
	 * 获取图片广告
	 */
	private void initView(final NativeADDataRef data) {
		rly = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		String imgUrl = data.getImgUrl();
		String iconUrl = data.getIconUrl();
		// The main image is required: without it the layout is never attached and a failure is
		// reported, while the icon below is optional.
		if (imgUrl == null || imgUrl.isEmpty()) {
			UserApp.LogD(TAG, "当前返回数据错误");
			this.notifyMMUAdRequestAdFail();
			return;
		}

		ImageView iv = new ImageView(activity);

		// 将点击控件(View即iv)id设为1
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		iv.setLayoutParams(ivParams);
		// Id 1 lets the icon's ALIGN_BOTTOM and ALIGN_RIGHT rules pin the icon to the image's
		// lower-right corner.
		iv.setId(1);
		// 设置资源的缩放模式
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// 曝光回调
		data.onExposured(iv);
		// 加载大图
		loadUrl(imgUrl, iv, 640, 960);
		// 设置控件的点击回调
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				data.onClicked(view);
				GDTSplashCustomAdapter.this.notifyMMUAdClicked();
			}
		});
		rly.addView(iv);
		// The icon loads at a base size of 100 by 100, scaled in loadUrl the same way as the main
		// image.
		if (iconUrl != null && !iconUrl.isEmpty()) {
			ImageView iconView = new ImageView(activity);

			RelativeLayout.LayoutParams iconparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconparam.addRule(RelativeLayout.ALIGN_BOTTOM, iv.getId());
			iconparam.addRule(RelativeLayout.ALIGN_RIGHT, iv.getId());
			iconView.setLayoutParams(iconparam);
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);

			// 加载小图
			loadUrl(iconUrl, iconView, 100, 100);
			rly.addView(iconView);
		}

		// Checked after the views are built but before they are attached, so a finishing activity
		// gets a failure report instead of a splash.
		if (activity == null || activity.isFinishing()) {
			this.notifyMMUAdRequestAdFail();
			return;
		}

		this.showSkipButton(rly, iv);
		activity.addContentView(rly, rllp);
		this.notifyMMUAdShowSuccess();
	}
	/**
	 * 加载网络图片
	 */
	private void loadUrl(String imgUrl, ImageView iv, int pw, int ph) {
		// A new ImageLoader and BitmapCache are made on each call, so the cache serves only
		// requests made through this one loader.
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());

		// Zero resource ids mean no placeholder and no error image are set, so the view stays
		// empty until the bitmap arrives.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, 0, 0);
		float scale = activity.getResources().getDisplayMetrics().density;
		// The maximum decode size is the base size times density divided by two, rounded. A 640 by
		// 960 base gives 640 by 960 at density 2.0 and 960 by 1440 at density 3.0.
		imageLoader.get(imgUrl, listener, (int) (pw * scale / 2 + 0.5),
				(int) (ph * scale / 2 + 0.5));
	}

	/**
	 * 加载图片缓存 实现ImageLoader内部接口ImageCache，缓存图片 使用LruCache
	 */
	public class BitmapCache implements ImageLoader.ImageCache {

		/**
		 * The capacity is in bytes because sizeOf returns byte counts. A 640 by 960 bitmap at four
		 * bytes per pixel takes 2,457,600 bytes, so about three fit in 8 MB.
		 */
		private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				8 * 1024 * 1024) {

			// 图片缓存中保存Bitmap对象
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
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

	/**
	 * Adds the skip image, the countdown number and the clickable skip text to rly, then starts a
	 * repeating timer that updates the number and closes the splash at zero.
	 */
	private void showSkipButton(final RelativeLayout rly,
			final ImageView iv) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		ImageView skipImage = new ImageView(activity);

		// -1 marks a lookup that threw, in which case no skip bitmap is decoded. getIdByName
		// itself returns 0 when no drawable class matches.
		int id = -1;
		try {
			id = getIdByName(activity, "drawable", "ic_ad_skip");
		} catch (Exception e) {
		}

		Bitmap skipBitmap = id == -1 ? null : BitmapFactory.decodeResource(
				iv.getResources(), id);

		int w = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int h = RelativeLayout.LayoutParams.WRAP_CONTENT;
		if (skipBitmap != null) {
			skipImage.setImageBitmap(skipBitmap);
			// Width is half the bitmap width minus 0.5, truncated: a 100 px wide bitmap gives 49.
			// Height keeps the full bitmap height.
			w = (int) (skipBitmap.getWidth() / 2 - 0.5);
			h = skipBitmap.getHeight();
		}

		skipImage.setImageBitmap(skipBitmap);
		RelativeLayout.LayoutParams skipImageParams = new RelativeLayout.LayoutParams(w,
				h);
		skipImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Margins use the same half-density rounding: 40 at density 2.0 becomes 40 px from the top
		// and from the right.
		skipImageParams.setMargins(0, (int) (40 * scale / 2 + 0.5),
				(int) (40 * scale / 2 + 0.5), 0);

		final TextView countView = new TextView(activity);
		countView.setTextSize(15);
		countView.setId(7);
		// 每次展示都从5秒开始倒计时
		secondsLeft = 5;
		countView.setText(String.valueOf(secondsLeft));

		countView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		countParams.setMargins(0, (int) (70 * scale / 2 + 0.5),
				(int) (150 * scale / 2 + 0.5), 0);

		// 使用TextView显示“跳过”
		TextView skipView = new TextView(activity);
		skipView.setText("跳过");
		skipView.setTextSize(15);
		skipView.setTextColor(Color.WHITE);
		skipView.setId(2);
		skipView.setClickable(true);
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The skip text sits on the countdown's bottom edge. Its right margin of 70 base units
		// places it between the countdown at 150 and the skip image at 40.
		skipParams.addRule(RelativeLayout.ALIGN_BOTTOM, countView.getId());
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		skipParams.setMargins(0, 0, (int) (70 * scale / 2 + 0.5), 0);

		skipView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Detaching rly here is what the timer detects on its next tick, and that check
				// cancels the countdown.
				ViewGroup vp = (ViewGroup) rly.getParent();
				vp.removeView(rly);
				GDTSplashCustomAdapter.this.notifyMMUAdCloseed();
			}
		});

		rly.addView(skipImage, skipImageParams);
		rly.addView(countView, countParams);
		rly.addView(skipView, skipParams);

		final Timer timer = new Timer();
		// The first tick comes after one second and then one every second. Starting from 5, the
		// fifth tick brings secondsLeft to 0 and closes the splash.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on a background thread, so the view updates are posted to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// 广告已被跳过时停止倒计时
						if (rly.getParent() == null) {
							timer.cancel();
							return;
						}
						secondsLeft--;
						countView.setText("" + secondsLeft);
						if (secondsLeft <= 0) {
							timer.cancel();
							// If the activity is finishing, the layout is left in place, but the
							// close is still reported.
							if (!activity.isFinishing()) {
								ViewGroup vp = (ViewGroup) rly.getParent();
								vp.removeView(rly);
							}
							GDTSplashCustomAdapter.this.notifyMMUAdCloseed();
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Reads a resource id by reflection on the app's generated R class. It finds the nested class
	 * whose name after '$' equals className, for example R$drawable for "drawable", and returns
	 * that class's static int field called name.
	 */
	public int getIdByName(Context context, String className, String name)
			throws Exception {
		String packageName = context.getPackageName();
		int id = 0;
		Class r = Class.forName(packageName + ".R");
		Class[] classes = r.getClasses();
		Class desireClass = null;
		for (int i = 0; i < classes.length; ++i) {
			if (classes[i].getName().split("\\$")[1].equals(className)) {
				desireClass = classes[i];
				break;
			}
		}

		// Returns 0 when no nested class matches. A missing R class or a missing field throws
		// instead.
		if (desireClass != null)
			id = desireClass.getField(name).getInt(desireClass);
		return id;
	}
}
