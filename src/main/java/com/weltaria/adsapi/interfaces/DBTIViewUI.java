/*
 * Builds the interstitial overlay: a dimmed layout holding either a picture or an H5 page, with a
 * logo and an optional close button anchored to the ad. The owner calls initPictureView or
 * initWebView once. Each sends message 3 to the handler when the ad is ready to show: at once for
 * a picture, and after the first finished page load for H5. Clicks, closes and page errors go to
 * the DBTIClickListener, and close removes the view from its parent before notifying.
 */
package com.weltaria.adsapi.interfaces;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.R;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.util.DBTParamesUtil;

/**
 * 插屏界面：半透明遮罩上的图片或H5广告，带logo和关闭按钮。准备好展示时向handler发送消息3
 */
public class DBTIViewUI extends RelativeLayout {

	protected Context mContext;
	protected DBTAPIResult data;
	protected Handler handler;
	protected DBTIClickListener clickListener;
	protected int mAdapterId;
	private Bitmap logoBitmap;
	private boolean isFull;
	private View adView;
	/**
	 * Guards against onPageFinished firing more than once, so message 3 is sent only for the first
	 * finished load.
	 */
	private boolean pageFinished = false;

	public DBTIViewUI(Context context, DBTAPIResult data, Bitmap logoBitmap, boolean isFull, Handler handler,
			int adapterId, DBTIClickListener clickListener) {
		super(context);
		this.mContext = context;
		this.data = data;
		this.logoBitmap = logoBitmap;
		this.isFull = isFull;
		this.handler = handler;
		this.mAdapterId = adapterId;
		this.clickListener = clickListener;
		// Alpha 150 out of 255 gives a dimmed black backdrop behind the ad.
		setBackgroundColor(Color.argb(150, 0, 0, 0));
		// 遮罩拦截点击，不传给下面的界面
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/** 广告区域：全屏，或按广告位尺寸居中 */
	private RelativeLayout.LayoutParams adParams() {
		// For the interstitial, the 600 by 500 position size is halved and treated as dp. That
		// gives 300 by 250 dp, which is 600 by 500 pixels at density 2.
		RelativeLayout.LayoutParams params = isFull
				? new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
				: new RelativeLayout.LayoutParams(
						DBTParamesUtil.changeDensity(mContext, DBTParamesUtil.getAdWidth("itst") / 2f),
						DBTParamesUtil.changeDensity(mContext, DBTParamesUtil.getAdHeight("itst") / 2f));
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		return params;
	}

	public void initPictureView(Bitmap bitmap) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClickAPIView(DBTIViewUI.this);
				// The click is reported before closing, so the listener receives the view while it
				// is still attached.
				if (data.getIsClickClose()) {
					close();
				}
			}
		});
		addAdView(imageView);
		handler.sendEmptyMessage(3);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		String url = DBTCommon.writeData("index_itst_" + mAdapterId + ".html", data.getHtmlUrl());
		WebView webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!pageFinished) {
					pageFinished = true;
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				clickListener.onWebViewFall(DBTIViewUI.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the page attempts is reported as a click, and returning true
				// stops the WebView from loading it.
				clickListener.onClickAPIView(DBTIViewUI.this);
				return true;
			}
		});
		webView.loadUrl(url);
		addAdView(webView);
	}

	private void addAdView(View view) {
		// The fixed id 1 lets the logo and close button align to the ad's top, bottom and right
		// edges.
		view.setId(1);
		addView(view, adParams());
		adView = view;
		// Adds a logo given to the constructor now that adView exists; a later addLogo call adds
		// it at that point instead.
		addLogo(logoBitmap);
		if (data.getIsShowCloseButton()) {
			ImageView closeView = new ImageView(mContext);
			closeView.setImageResource(R.drawable.ic_ad_close);
			closeView.setContentDescription("close");
			int w = data.getCloseBtnWdith() > 0 ? DBTParamesUtil.changeDensity(mContext, data.getCloseBtnWdith() / 2f)
					: LayoutParams.WRAP_CONTENT;
			int h = data.getCloseBtnHeight() > 0
					? DBTParamesUtil.changeDensity(mContext, data.getCloseBtnHeight() / 2f)
					: LayoutParams.WRAP_CONTENT;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			params.addRule(RelativeLayout.ALIGN_TOP, adView.getId());
			params.addRule(RelativeLayout.ALIGN_RIGHT, adView.getId());
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			addView(closeView, params);
		}
	}

	/** logo放在广告的右下角；广告还没建好时先保存 */
	public void addLogo(Bitmap bitmap) {
		// The bitmap is kept even before the ad is built, so addAdView can add it later. Once the
		// ad exists, each call adds another logo view.
		logoBitmap = bitmap;
		if (bitmap != null && adView != null) {
			ImageView logoView = new ImageView(mContext);
			logoView.setImageBitmap(bitmap);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, adView.getId());
			params.addRule(RelativeLayout.ALIGN_RIGHT, adView.getId());
			addView(logoView, params);
		}
	}

	/** 移除界面并通知关闭（或跳过） */
	protected void close() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		clickListener.onClosedOrPassed(this);
	}
}
