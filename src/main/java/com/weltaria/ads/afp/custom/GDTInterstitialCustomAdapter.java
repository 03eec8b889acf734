/*
 * Fetches one native ad through the NativeAD SDK and turns it into a full-screen interstitial for
 * the MMU framework. startRequestAd parses the ad ids and asks for a single ad. onADLoaded builds
 * the overlay in initView, keeps it in rly and reports a loaded ad only when rly was built. The
 * framework then calls startShowAd, which attaches rly to the activity's content; the close button
 * from showCloseButton detaches it and reports the close. loadUrl uses the Volley queue made in
 * startRequestAd, which onFinishClearCache stops and drops.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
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

public class GDTInterstitialCustomAdapter extends MMUInterstitialCustomAdapter
		implements NativeAD.NativeAdListener {
	public static final int ID = 321;
	private static final String TAG = "API Instertitial";
	/**
	 * Built by initView and attached by startShowAd; null before any load, and reset to null when
	 * the loaded data has no picture.
	 */
	private RelativeLayout rly;
	private Activity activity;
	private RequestQueue mQueue;
	/**
	 * Created on the first request and reused, so ids parsed on later requests are not applied to
	 * it.
	 */
	private NativeAD nativeInst;
	/**
	 * Static, so one count is shared by every instance of this adapter in the process.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	public GDTInterstitialCustomAdapter(
			MMUConfigInterface ormmaApplicationObject, SDKEntity.Ration rationObject) {
		super(ormmaApplicationObject, rationObject);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(activity);
		try {
			// The JSON must carry APPID and PLACEMENTID as strings; any parse error or missing key
			// lands in the catch and fails the request.
			JSONObject json = new JSONObject(getAPPID());
			UserApp.LogD(TAG, "请求数据" + json);
			String APPID = json.getString("APPID");
			String PLACEMENTID = json.getString("PLACEMENTID");
			if (nativeInst == null) {
				nativeInst = new NativeAD(activity, APPID, PLACEMENTID,
						GDTInterstitialCustomAdapter.this);
			}
			nativeInst.setBrowserType(BrowserType.Default);
			nativeInst.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
			nativeInst.loadAD(1);
			totalCount++;
			UserApp.LogD(TAG, "请求总次数"+totalCount);
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}

	}
	
	@Override
	public  void startShowAd(){
		
		Activity activity = getMMUActivity();
		// Showing needs a live activity and a built overlay; otherwise the framework is told the
		// request failed rather than the show.
		if (activity != null && !activity.isFinishing() && rly!=null) {
			RelativeLayout.LayoutParams paramsAll=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// FILL_PARENT in both directions lets the dimmed overlay cover the whole content area
			// above the existing views.
			activity.addContentView(rly, paramsAll);
			notifyMMUAdShowSuccess();
		}else {
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "销毁广告数据");
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
	}

	@Override
	public void onADError(NativeADDataRef ad, int errorCode) {
		notifyMMUAdRequestAdFail();
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> adDataRef) {
		UserApp.LogD(TAG, "onADLoaded");
		NativeADDataRef data = adDataRef.get(0);
		// Builds the overlay without attaching it; startShowAd does that. Without a picture
		// initView has reported the failure and left no overlay.
		initView(data);
		if (rly != null)
			notifyMMUAdRequestAdSuccess();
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
	public void onADStatusChanged(NativeADDataRef ad) {

	}

	@Override
	public void onNoAD(int errorCode) {
		notifyMMUAdRequestAdFail();
	}

	@SuppressWarnings("deprecation")
	private void initView(final NativeADDataRef data) {

        rly = new RelativeLayout(activity);
		// Alpha 100 of 255 lays about 39 percent black over the screen.
		rly.setBackgroundColor(Color.argb(100, 0, 0, 0));
		// The empty listener makes the overlay clickable, so taps on the dimmed area are consumed
		// here and do not reach the views underneath.
		rly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 基本信息的字段
		String imgUrl = data.getImgUrl();
		String iconUrl = data.getIconUrl();

		if(imgUrl != null && !imgUrl.isEmpty()){

			final ImageView imgView = new ImageView(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imgView.setLayoutParams(params);
			// Id 1 is the anchor for the icon and close button alignment rules inside rly.
			imgView.setId(1);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The impression is reported when the overlay is built, before startShowAd attaches
			// it.
			data.onExposured(imgView);
			// At density 2.0 the decode limit is 600 * 2 / 2 + 0.5 by 500 * 2 / 2 + 0.5, so 600 by
			// 500 px.
			loadUrl(imgUrl, imgView, 600, 500);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap on the picture goes to the SDK and is also reported to the framework
					// as an ad click.
					data.onClicked(view);
					notifyMMUAdClicked();
				}
			});
			rly.addView(imgView);

			if(iconUrl != null && !iconUrl.isEmpty()){
				// icon位置
				ImageView iconView = new ImageView(activity);
				RelativeLayout.LayoutParams iconparam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The icon sits inside the picture's bottom right corner.
				iconparam.addRule(RelativeLayout.ALIGN_BOTTOM, imgView.getId());
				iconparam.addRule(RelativeLayout.ALIGN_RIGHT, imgView.getId());
				iconView.setLayoutParams(iconparam);
				iconView.setScaleType(ImageView.ScaleType.FIT_XY);
				loadUrl(iconUrl, iconView, 50, 50);
				rly.addView(iconView);
			}
			showCloseButton(rly, imgView);
		}else {
			UserApp.LogD(TAG, "当前返回数据错误");
			rly = null;
			notifyMMUAdRequestAdFail();
		}
	}

	/**
	 * Creates a fresh ImageLoader and BitmapCache on each call, so nothing cached is shared; the
	 * decode limit is half the given size in pixels, e.g. 50 at density 3.0 gives 75 px.
	 */
	private void loadUrl(String url, ImageView iv, int width, int height) {
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, 0, 0);
		float density = activity.getResources().getDisplayMetrics().density;
		imageLoader.get(url, listener,
				(int) ((width * density) / 2 + 0.5), 
				(int) ((height * density) / 2 + 0.5));
	}

	/**
	 * Puts a close button over the picture's top right corner, using the ic_ad_close drawable from
	 * the app's resources when the lookup finds it.
	 */
	private void showCloseButton(final RelativeLayout parent,
			ImageView img) {
		Button close = null;
		Drawable drawable = null;
		int closeId = -1;
		try{
			// closeId stays -1 only when the lookup throws; the button then has no background and
			// wraps its content.
			closeId = getIdByName(activity,"drawable","ic_ad_close");
		}catch (Exception e) {
			UserApp.LogD("未获取到关闭按钮");
		}

		if(closeId == -1){
			drawable = null;
		}else {
			drawable = activity.getResources().getDrawable(closeId);
		}
		close = new Button(activity);

		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		if (drawable != null) {
			// The button takes the drawable's own size, which also drives the offsets below.
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
			close.setBackgroundDrawable(drawable);
		}

		close.setId(2);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the overlay from the parent that startShowAd attached it to.
				ViewGroup group = (ViewGroup) parent.getParent();
				group.removeView(parent);
				notifyMMUAdCloseed();
			}
		});

		RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
				width, height);
		closeBtnParams.addRule(RelativeLayout.ALIGN_TOP, img.getId());
		closeBtnParams.addRule(RelativeLayout.ALIGN_RIGHT, img.getId());
		// Negative margins pull the button half its size up and to the right, centring it on the
		// corner: a 60 by 60 drawable gives -30 top and -30 right. With no drawable both sizes are
		// WRAP_CONTENT (-2), so the margins come out as 1 pixel.
		closeBtnParams.setMargins(0, -height / 2, -width / 2, 0);
		parent.addView(close, closeBtnParams);
	}
	
	/**
	 * Looks up a resource id by reflection: loads the app's R class, takes the first nested class
	 * whose name after '$' equals className and reads its static int field name. Returns 0 when no
	 * nested class matches; a missing R class or field throws.
	 */
	public int getIdByName(Context context, String className, String name) throws Exception {
	    String packageName = context.getPackageName();
	    Class<?> r = Class.forName(packageName + ".R");
	    Class[] classes = r.getClasses();
	    Class desireClass = null;
	    for (int i = 0; i < classes.length; ++i) {
	        if (classes[i].getName().split("\\$")[1].equals(className)) {
	            desireClass = classes[i];
	            break;
	        }
	    }

	    int id = 0;
	    if (desireClass != null)
	        id = desireClass.getField(name).getInt(desireClass);
	    return id;
	}

	/**
	 * Volley memory cache keyed by URL, bounded to 8 MiB counted in bytes through sizeOf.
	 */
	public class BitmapCache implements ImageLoader.ImageCache {  
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {  
        	  @Override  
              protected int sizeOf(String key, Bitmap value) {  
                  // Row bytes times height is the bitmap's pixel memory: a 600 by 500 ARGB_8888
                  // bitmap counts 2400 * 500 = 1200000 bytes.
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

	@Override
	public void sendAdapterCancel() {

	}

}
