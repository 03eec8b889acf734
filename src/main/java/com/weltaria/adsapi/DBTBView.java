/*
 * Loads one banner ad, lays it out inside a 100-dp-high RelativeLayout, and reports what happens
 * to a DBTListener. request() first tries an unexpired cached record from the local database and
 * otherwise fetches ad JSON through Volley; either way doResultData() picks a branch by ad type
 * and queues the image downloads it needs. Every step goes through setApiType(), which notifies
 * the listener, cancels the timeout timer and fires tracking and statistics. ShowAPI posts message
 * 1 to the handler, whose showAction() builds the views and starts the slide-in. setmListener must
 * be called before request(), because both failure and success paths call mListener.
 */
package com.weltaria.adsapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.data.DBTConstant.APIType;
import com.weltaria.adsapi.db.DBManageUtils;
import com.weltaria.adsapi.interfaces.DBTBaseView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.interfaces.DBTSize;
import com.weltaria.adsapi.util.DBTFileUtils;
import com.weltaria.adsapi.util.DBTParamesUtil;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.DBTResponseUtil;
import com.weltaria.adsapi.util.StatisticsData;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner view that also acts as the click listener for its own layers; onClick only counts a click
 * while apiType is ShowAPI or ClickAPI.
 */
public class DBTBView extends DBTBaseView implements View.OnClickListener {

	/**
	 * Last state passed to setApiType; onClick reads it to ignore taps made before the ad was
	 * shown.
	 */
	protected APIType apiType;
	/**
	 * Downloaded main picture, logo and icon; the fallback paths in showAction() can fill
	 * iconBitmap from picBitmap.
	 */
	private Bitmap picBitmap;
	private Bitmap logoBitmap;
	private Bitmap iconBitmap;
	private ImageView iconImageView;
	private ImageView imageView;
	/**
	 * The ad being shown, set by doResultData(); its ad type is rewritten in place when a fallback
	 * to image-text or text happens.
	 */
	private DBTAPIResult data;
	/**
	 * Parent of every ad view: full width and 100 dp high after density conversion.
	 */
	private RelativeLayout layerLayout;
	private DBTListener mListener;
	private int mRotateTime = 0;
	private DBTSize mSize;
	/**
	 * Set to true only when localRequest() used a cached ad, which keeps request() from also going
	 * to the network.
	 */
	private boolean readyData;
	private DBTAPIBean responseData = null;

	/**
	 * Sent as the request parameter, used to select cached rows, and required to match the
	 * positionType of the API response.
	 */
	private final String positionType = "ban";
	private Context mContext;
	private String mPublisherId;
	private String mLocationId;
	/**
	 * Values compared against data.getAdType() to pick the html, picture, image-text or text
	 * branch.
	 */
	protected String DBTPIC = "img";// 纯图片
	protected String DBTIMGTXT = "img_txt";// 图文
	protected String DBTTXT = "txt";// 文本
	protected String DBTCODE = "html";// 代码
	private int mAdapterId;
	/**
	 * Passed to getTrackURL for show, click and close tracks; nothing here assigns it a value
	 * other than 0.
	 */
	private int coord = 0;
	/**
	 * Both are sent as request parameters and can be changed through their setters before
	 * request().
	 */
	private String dbttype = "img";
	private String dbtclickadstype = "0";
	/**
	 * True once showAction() ran or an HTML page counted as shown; a logo that arrives later is
	 * then added at once through message 4.
	 */
	private Boolean isDBTShow = false;
	/**
	 * Cleared by a WebView load error so that onPageFinished does not report a show afterwards.
	 */
	private Boolean isWebviewShow = true;
	/**
	 * Page callback counters, so that statistics and show reports fire only for the first page
	 * start and first page finish.
	 */
	private int pageStartCount = 0;
	private int pageFinishCount = 0;
	/**
	 * Cleared by the timeout or by a visibility failure; after that a ShowAPI does nothing.
	 */
	private Boolean canShow = true;
	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the view; message
	 * 1 shows the ad, 4 adds the logo, 2 clears the bitmaps and requests again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 执行动画
				showAction();
			} else if (msg.what == 4) {// 加载logo
				addLogo();
			} else if (msg.what == 2) {// 重新加载
				picBitmap = null;
				iconBitmap = null;
				request();
			}
		}
	};
	/**
	 * Accepts the response only when status is "success" and the position type is "ban"; anything
	 * else is reported as LoadAPIFail with the reason.
	 */
	private Response.Listener<String> getApiDataLinstener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			try {
				responseData = DBTResponseUtil.getResponseData(result, mContext);
				String resultStatus = responseData.getStatus();
				if ("success".equals(resultStatus)) {
					if ("ban".equals(responseData.getPositionType())) {
						DBTAPIResult dataList = responseData.getData();
						doResultData(dataList);
					} else {
						setApiType(APIType.LoadAPIFail,
								"广告类型不对应,当前为:Banner,返回为："
										+ responseData.getPositionType());
					}
				} else {
					setApiType(APIType.LoadAPIFail, "API数据获取错误 :"
							+ responseData.getErrMsg());
				}
			} catch (Exception e) {
				// The try also covers doResultData(), so an exception thrown while handling the ad
				// is reported as a parse failure too.
				setApiType(APIType.LoadAPIFail, "解析json部分数据错误");
			}
		}
	};
	private Response.ErrorListener getApiDataErrorLinstener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setApiType(APIType.LoadAPIFail, error.getMessage());
		}
	};
	private Response.Listener<Bitmap> loadPicLinstener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			// RequestSuccess comes before ShowAPI on purpose: if the view is already GONE,
			// RequestSuccess clears canShow, and the following ShowAPI then does nothing.
			picBitmap = bitmap;
			setApiType(APIType.RequestSuccess, null);
			setApiType(APIType.ShowAPI, null);
		}
	};
	private Response.ErrorListener loadPicErrorLinstener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setApiType(APIType.LoadWebImageFail, error.getMessage());
		}
	};
	private Response.Listener<Bitmap> loadLogoLinstener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			// If the banner is already on screen the logo is added through the handler; otherwise
			// showAction() picks it up later from this field.
			logoBitmap = bitmap;
			if (isDBTShow)
				handler.sendEmptyMessage(4);// 加载logo
			// 保存logo
			DBTFileUtils.saveLogo2SDcard(mContext, data.getLogoUrl(), bitmap);
		}
	};
	/**
	 * A missing logo is ignored, and the banner shows without one.
	 */
	private Response.ErrorListener loadLogoErrorLinstener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	private Response.Listener<Bitmap> loadIconLinstener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			// Same RequestSuccess-then-ShowAPI order as the picture listener.
			iconBitmap = bitmap;
			setApiType(APIType.RequestSuccess, null);
			setApiType(APIType.ShowAPI, null);
		}
	};
	private Response.ErrorListener loadIconErrorLinstener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 图片获取不到，使用文本模式
			data.setAdType(DBTTXT);
			// Running doResultData() again takes the text branch, which reports success and show
			// without any image.
			doResultData(data);
		}
	};
	private VolleySingleton volleySingleton;

	/**
	 * Stores the ids, builds the layer and starts the timeout at once. The context must be an
	 * Activity, because the timer callback casts it to run on the UI thread.
	 */
	public DBTBView(final Context context, int adapterId, String publisherId, String locationId) {
		super(context);
		mContext = context;
		mPublisherId = publisherId;
		mLocationId = locationId;
		mAdapterId = adapterId;
		coord = 0;
		pageStartCount = 0;
		pageFinishCount = 0;
		volleySingleton = VolleySingleton.getInstance(UserApp.curApp());
		initView();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The failure is reported first, then canShow is cleared so a response
						// that arrives late cannot still show the ad.
						setApiType(APIType.LoadWebImageFail, "请求超时");
						canShow = false;
					}
				});
			}
		};
		// The timer is cancelled on LoadAPIFail, on LoadWebImageFail, and when the ad is shown.
		timer = DBTParamesUtil.startTimeout(mContext, tt);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	protected void initView() {
		layerLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DBTParamesUtil.changeDensity(mContext, 100));
		layerLayout.setLayoutParams(layerParams);
		addView(layerLayout);
	}

	/**
	 * A GONE view fails at once. Otherwise the cache is tried first; the network is used only when
	 * no cached ad was found, and failure is reported only when there is neither a cache hit nor a
	 * connection.
	 */
	public void request() {
		if (View.GONE == this.getVisibility()) {
			setApiType(APIType.LoadAPIFail, "view不可见");
		} else {
			localRequest();
			if (DBTParamesUtil.isNetworkConnected(mContext) && !readyData) {
				netRequest();
			} else if (!readyData) {
				setApiType(APIType.LoadAPIFail, "无网络链接");
			}
		}
	}

	private void netRequest() {
		setApiType(APIType.RequestStart, null);
		DBTRequestUtil dbtRequestUtil = new DBTRequestUtil();
		String url = dbtRequestUtil.getURL(mContext, mAdapterId, positionType, mPublisherId,
				mLocationId, dbttype, dbtclickadstype);
		StringRequest request = new StringRequest(url, getApiDataLinstener, getApiDataErrorLinstener);
		request.setTag("banapi");
		volleySingleton.addToRequestQueue(request);
	}

	/**
	 * Scans the cached rows for this position. A row is still valid while now minus release time
	 * is at most its range: released at 1,000,000 ms with a range of 60,000 ms, it stays valid
	 * until 1,060,000 ms. The first valid row whose data parses is used, deleted, and the method
	 * returns.
	 */
	private void localRequest() {
		readyData = false;// 每次请求重新从缓存取
		long ctime = System.currentTimeMillis();// 当前时间（毫秒）

		DBManageUtils dbManage = DBManageUtils.getInstance();
		SQLiteDatabase wdb = dbManage.newDB(getContext(), mAdapterId, 1);
		Cursor cursor = dbManage.getVData(mContext,positionType,wdb);
		while (cursor.moveToNext()){
			long adsReleaseTiem = cursor.getLong(cursor.getColumnIndex("adsReleaseTiem"));
			long adsTimeRange = cursor.getLong(cursor.getColumnIndex("adsTimeRange"));
			// Expired rows are skipped here and only go away through the clear-out on the last
			// row.
			if(ctime - adsReleaseTiem <= adsTimeRange){
				int changeTime = cursor.getInt(cursor.getColumnIndex("changeTime"));
				String _status = cursor.getString(cursor.getColumnIndex("status"));
				String _errMsg = cursor.getString(cursor.getColumnIndex("errMsg"));
				String _positionType = cursor.getString(cursor.getColumnIndex("positionType"));
				String _data = cursor.getString(cursor.getColumnIndex("data"));

				DBTAPIResult _resultData = null;
				try {
					_resultData = DBTResponseUtil.sourceData(new JSONObject(_data));
				} catch (JSONException e1) {
				}
				if(_resultData != null){
					responseData = new DBTAPIBean(_status, _errMsg, _positionType, changeTime, _resultData);
					DBTAPIResult dataList = responseData.getData();
					doResultData(dataList);
					readyData = true;
					// Deleting the used row means each cached ad is shown only once.
					dbManage.setVdelete(mContext,_positionType,_data,wdb);
					cursor.close();
					wdb.close();
					return;
				}
				// A valid row whose JSON does not parse is deleted so it is not tried again.
				dbManage.setVdelete(mContext,_positionType,_data,wdb);
			}
			// Reaching the last row without a usable ad deletes every row of the table named by
			// positionType.
			if(cursor.isLast()){
				wdb.delete(positionType,null,null);
			}
		}
		cursor.close();
		wdb.close();
	}

	/**
	 * Runs from handler message 1. The html branch only adds a click overlay, because
	 * initWebView() already placed the WebView. A picture is shown as is only if it is wider than
	 * 200 px and its ratio exceeds 1.5: 640x100 (ratio 6.4) stays a picture, while 300x250 (ratio
	 * 1.2) turns into image-text, using the picture scaled to 100 dp high as the icon.
	 */
	private boolean showAction() {
		isDBTShow = true;
		layerLayout.setOnClickListener(this);
		if (DBTCODE.equals(data.getAdType())) {// 代码
			showWebView();
		} else if (DBTPIC.equals(data.getAdType())) {// 图片
			int width = picBitmap.getWidth();
			int height = picBitmap.getHeight();
			if (width > 200
					&& (width * 1.0 / (height * 1.0) > 1.5)) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						DBTParamesUtil.changeDensity(mContext, picBitmap.getWidth()),
						DBTParamesUtil.changeDensity(mContext, 100));
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);// middle
				imageView = new ImageView(mContext);
				// Id 1 lets addLogo() anchor the logo to the picture's bottom-right corner.
				imageView.setId(1);
				imageView.setImageBitmap(picBitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(params);
				layerLayout.addView(imageView);
			} else {// 图片太小或宽高比不够，则转换成图文
				iconBitmap = resizeImage(picBitmap, 100);
				data.setAdType(DBTIMGTXT);
				return showAction();
			}
		} else if (DBTIMGTXT.equals(data.getAdType())) {// 图文
			if (iconBitmap != null) {
				Bitmap bitmap = resizeImage(iconBitmap, 100);

				iconImageView = new ImageView(mContext);
				iconImageView.setImageBitmap(bitmap);
				iconImageView.setId(9);
				iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				iconViewParams.setMargins(20, 0, 0, 0);
				layerLayout.addView(iconImageView, iconViewParams);
				// Passing the icon's id places the title and text to the right of the icon.
				addText(iconImageView.getId());
			} else {
				// 没有icon，使用文本模式
				data.setAdType(DBTTXT);
				return showAction();
			}
		} else if (DBTTXT.equals(data.getAdType())) {// 文本
			// The text-only path returns here, so it never reaches addLogo() or the slide-in
			// animation below.
			return addText(-1);
		}
		addLogo();
		AnimationSet imageAmset = new AnimationSet(true);
		// Moves from one own height above its place down to its place over one second, so the
		// banner slides in from the top.
		TranslateAnimation imageTran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		imageAmset.setDuration(1000);
		imageAmset.setInterpolator(new LinearInterpolator());
		imageAmset.addAnimation(imageTran);
		layerLayout.startAnimation(imageAmset);
		return true;
	}

	/**
	 * Stores the ad and dispatches on its type: html builds the WebView, picture and image-text
	 * queue a download whose listener reports success, and text reports success at once. An
	 * unknown type fails and returns before the logo step. The logo is then taken from the file
	 * cache or downloaded.
	 */
	private void doResultData(DBTAPIResult data) {
		this.data = data;
		setApiType(APIType.LoadAPICuccess, null);
		if (DBTCODE.equals(data.getAdType())) {// 代码
			initWebView();
		} else if (DBTPIC.equals(data.getAdType())) {// 图片
			String url = data.getUrl();
			// A maximum size of 0 by 0 tells Volley not to downscale; RGB_565 uses half the memory
			// of ARGB_8888 but drops transparency.
			ImageRequest request = new ImageRequest(url, loadPicLinstener, 0,
					0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadPicErrorLinstener);
			request.setTag("banpic");
			volleySingleton.addToRequestQueue(request);
		} else if (DBTIMGTXT.equals(data.getAdType())) {// 图文
			String url = data.getIconUrl();

			if (url != null && url.length() > 0) {// url可能为空，为空则使用文本模式
				ImageRequest request = new ImageRequest(url, loadIconLinstener, 0, 0, ImageView.ScaleType.FIT_XY,
						Bitmap.Config.RGB_565, loadIconErrorLinstener);
				request.setTag("banicon");
				volleySingleton.addToRequestQueue(request);
			} else {
				// An empty icon URL turns the ad into text and runs the whole method again for
				// that type.
				data.setAdType(DBTTXT);
				doResultData(data);
			}
		} else if (DBTTXT.equals(data.getAdType())) {// 文本
			setApiType(APIType.RequestSuccess, null);
			setApiType(APIType.ShowAPI, null);
		} else {
			setApiType(APIType.LoadAPIFail,
					"Banner:API广告数据为非H5、图片、图文、文本广告");
			return;
		}
		// The logo is read from local storage first; only a miss triggers a download, whose
		// listener saves it for next time.
		String logoUrl = data.getLogoUrl();// 先从缓存中获取logo
		if (logoUrl != null && logoUrl.length() > 0) {
			Bitmap bitmap = null;
			try {
				bitmap = DBTFileUtils.getImagefile(mContext, logoUrl);
			} catch (Exception e) {
			}
			if (bitmap != null) {
				logoBitmap = bitmap;
				if (isDBTShow)
					handler.sendEmptyMessage(4);// 加载logo
			} else {
				ImageRequest request = new ImageRequest(logoUrl, loadLogoLinstener, 0, 0, ImageView.ScaleType.FIT_XY,
						Bitmap.Config.RGB_565, loadLogoErrorLinstener);
				request.setTag("banlogo");
				volleySingleton.addToRequestQueue(request);
			}
		}
	}

	// addTextView
	private boolean addText(int anchorId) {
		// Builds the title and body text views on the ad's background color and returns false
		// without adding anything when both are empty. Color.parseColor throws on a null or
		// malformed bgcolor, and that exception reaches the caller.
		String title = data.getTitle();
		String txt = data.getText();
		if ((title == null || title.length() == 0)
				&& (txt == null || txt.length() == 0))
			return false;
		layerLayout.setBackgroundColor(Color.parseColor(data.getBgcolor()));
		TextView titleView = new TextView(mContext);
		TextView textView = new TextView(mContext);
		if (title != null && title.length() > 0) {
			titleView.setText(title);
			titleView.setTextSize(15);
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setId(3);
			titleView.setTextColor(Color.BLACK);
			TextPaint titlePaint = titleView.getPaint();
			titlePaint.setFakeBoldText(true);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With anchor -1 (no icon) the title sits at the bottom and the text at the top; with
			// an icon both sit to its right, title bottom-aligned and text top-aligned.
			if (-1 != anchorId) {
				titleParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
				titleParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
			} else {
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			}
			// Margins are raw pixels and are not converted by changeDensity.
			titleParams.setMargins(15, 0, 0, 10);
			layerLayout.addView(titleView, titleParams);
		}
		if (txt != null && txt.length() > 0) {
			textView.setText(txt);
			textView.setTextSize(10);
			textView.setSingleLine();
			textView.setTextColor(Color.BLACK);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (-1 != anchorId) {
				textViewParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
				textViewParams.addRule(RelativeLayout.ALIGN_TOP, anchorId);
			} else {
				textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			}
			textViewParams.setMargins(20, 0, 0, 0);
			layerLayout.addView(textView, textViewParams);
		}
		return true;
	}

	/**
	 * Does nothing until logoBitmap is loaded; it is called from showAction() and from message 4,
	 * so the logo shows whichever of the two finishes last.
	 */
	private void addLogo() {
		if (logoBitmap != null) {
			ImageView logoImageView = new ImageView(mContext);
			logoImageView.setImageBitmap(logoBitmap);
			RelativeLayout.LayoutParams logoViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// picBitmap can be set while imageView is null when a picture was turned into
			// image-text; the logo then goes to the layer's bottom-right corner.
			if (picBitmap != null && imageView != null) {
				logoViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
				logoViewParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
			} else {
				logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}
			layerLayout.addView(logoImageView, logoViewParams);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Writes the ad's HTML into a local file through DBTCommon.writeData and loads the URL it
		// returns. Widths below 600 are raised to 600 before density conversion, and the initial
		// scale is 115 converted by density.
		String filesName = "index_baner.html";
		String url = DBTCommon.writeData(filesName, data.getHtmlUrl());
		WebView webView = new WebView(mContext);
		if (data.getWidth() < 600)
			data.setWidth(600);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				DBTParamesUtil.changeDensity(mContext, data.getWidth()),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);// middle
		webView.setInitialScale(DBTParamesUtil.changeDensity(mContext, 115));
		webView.loadUrl(url);

		layerLayout.addView(webView, webParams);
		setWebViewSetting(webView);
		// Reloads the page once just before its first draw; the listener removes itself so the
		// reload happens only once.
		webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						webView.reload();
						webView.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new M_WebViewClient());
		// JavaScript alerts are confirmed at once, so no dialog ever appears over the banner.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				result.confirm();
				return true;
			}
		});
	}

	private void setWebViewSetting(WebView webView) {
		WebSettings setting = webView.getSettings();
		// JavaScript and opening windows are enabled for the ad's HTML, and the layout uses narrow
		// columns.
		setting.setJavaScriptEnabled(true);
		setting.setLoadsImagesAutomatically(true);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}

	/**
	 * Adds a full-size clickable overlay only when the url action holds a non-empty "atu"; taps
	 * then go to onClick instead of the page.
	 */
	private void showWebView() {
		Map<String, Object> map = data.getUrlAction();
		if (map.containsKey("atu") && map.get("atu") != null
				&& map.get("atu").toString().length() > 0) {
			RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout layout = new RelativeLayout(mContext);
			layout.setLayoutParams(webParams);
			layout.setOnClickListener(this);
			layerLayout.addView(layout);
		}
	}

	/**
	 * Has two show modes chosen by getIsShowWebView(): when false the ad counts as shown on the
	 * first page start, and when true on the first page finish, provided no load error came first.
	 */
	private class M_WebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (pageStartCount == 0) {
				StatisticsData.getInstance().setData(mContext, DBTConstant.B_SHOW_WB_KEY + mAdapterId,
						data.getIsDeBug());// 展示HTML
				if (!data.getIsShowWebView()) {
					StatisticsData.getInstance().setData(mContext, DBTConstant.B_SHOW_WB_SUD_KEY + mAdapterId,
							data.getIsDeBug());// 展示HTML
					isDBTShow = true;
					setApiType(APIType.ShowAPI, null);
				}
			}
			pageStartCount += 1;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every navigation inside the page counts as a click and opens in an external
			// ACTION_VIEW activity; returning true keeps the banner's own page in the WebView.
			setApiType(APIType.ClickAPI, null);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslHandler, final SslError error) {
			// Any SSL error cancels that load.
			sslHandler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (pageFinishCount == 0 && isWebviewShow && data.getIsShowWebView()) {
				StatisticsData.getInstance().setData(mContext, DBTConstant.B_SHOW_WB_SUD_KEY + mAdapterId,
						data.getIsDeBug());// 展示HTML
				isDBTShow = true;
				isWebviewShow = true;
				setApiType(APIType.RequestSuccess, null);
				setApiType(APIType.ShowAPI, null);
			}

			pageFinishCount += 1;
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onReceivedError(WebView view, int err, String description,
				String failingUrl) {
			super.onReceivedError(view, err, description, failingUrl);
			isWebviewShow = false;
			// Reports the failure with a null view, unlike the other failure paths, which pass
			// this.
			mListener.onRecieveFailed(null, "webview加载失败");
		}
	}

	/**
	 * Central state switch: it stores the state, then runs that state's side effects. LoadAPIFail
	 * and LoadWebImageFail report failure and cancel the timer, RequestSuccess reports success,
	 * ShowAPI fires show tracking and animates, and ClickAPI fires click tracking and runs the
	 * click action.
	 */
	private void setApiType(APIType type, String msg) {
		apiType = type;
		if (APIType.RequestStart == type) {
		} else if (APIType.LoadAPIFail == type) {
			mListener.onRecieveFailed(this, msg);
			timer.cancel();
		} else if (APIType.LoadAPICuccess == type) {
			StatisticsData.getInstance().setData(mContext,
					DBTConstant.B_SHOW_RT_KEY + mAdapterId,
					data.getIsDeBug());// 广告自己返回成功
		} else if (APIType.LoadWebImageFail == type) {
			mListener.onRecieveFailed(this, msg);
			timer.cancel();
		} else if (APIType.RequestSuccess == type) {
			// A view that became GONE turns success into a failure report, and clearing canShow
			// stops the ShowAPI that callers send next.
			if (View.GONE == this.getVisibility()) {
				setApiType(APIType.LoadWebImageFail, "api视图已经不可见或不存在");
				canShow = false;// 已报失败，不再展示
				return;
			}
			mListener.onRecievedSuccess(this);
		} else if (APIType.ShowAPI == type) {
			// The first ShowAPI while canShow holds cancels the timeout, then sends the show
			// tracking URLs or, when there are none, records a statistic instead.
			if (canShow) {
				timer.cancel();
				List<String> list = DBTCommon.getTrackURL(data,
						"Track_Show", coord);
				if (list != null && list.size() > 0) {
					DBTCommon.doAppearTracks(volleySingleton, "bantshow", list,
							data.getShowTime(), mContext,
							DBTConstant.B_SHOW_KEY + mAdapterId,
							data.getIsDeBug());// 展示
				} else {
					StatisticsData.getInstance().setData(mContext,
							DBTConstant.B_SHOW_LS_KEY + mAdapterId,
							data.getIsDeBug());
				}
				StatisticsData.getInstance().setData(mContext,
						DBTConstant.B_NATIVE_SHOW_KEY + mAdapterId,
						data.getIsDeBug());// 我们的数据展示也要曝光
				mListener.onDisplayed(null);
				// The slide-in runs on the handler's thread, not inside this call.
				handler.sendEmptyMessage(1);// 执行动画
				getmRotateTime();
			}
		} else if (APIType.ClickAPI == type) {
			List<String> list = DBTCommon.getTrackURL(data,
					"Track_Click", coord);
			// With no click tracking URLs only a statistic is recorded; in both cases the click
			// statistic is also recorded and the click action runs.
			if (list == null || list.size() == 0) {
				StatisticsData.getInstance().setData(mContext,
						DBTConstant.B_CLICK_LS_KEY + mAdapterId,
						data.getIsDeBug());
			} else {
				DBTCommon.doAppearTracks(volleySingleton, "bantclick", list,
						data.getClicktime(), mContext,
						DBTConstant.B_CLICK_KEY + mAdapterId,
						data.getIsDeBug());// 点击监测
			}
			StatisticsData.getInstance().setData(mContext,
					DBTConstant.B_NATIVE_CLICK_KEY + mAdapterId,
					data.getIsDeBug());// 我们的数据点击也要统计

			DBTCommon.clickAction(mContext, data);// 按钮动作
			mListener.onClicked(this);
		} else if (APIType.CloseAPI == type) {
			picBitmap.recycle();
			iconBitmap.recycle();
			// Close tracking is sent with an empty statistics key, unlike show and click.
			List<String> list = DBTCommon.getTrackURL(data,
					"Track_Colse", coord);
			if (list != null && list.size() != 0) {
				DBTCommon.doAppearTracks(volleySingleton, "bantclose", list,
						data.getCloseTime(), mContext, "", data.getIsDeBug());// 关闭监测
			}
			mListener.onClosedAd(this);
		}
	}

	public int getVisibility() {
		return super.getVisibility();
	}

	public boolean isShown() {
		return super.isShown();
	}

	// 隐藏时清除动画
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Clearing the animation when hidden stops a running slide-in.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			clearAnimation();// 动画重置
		}
	}

	@Override
	public void onClick(View v) {
		// Taps before the ad is shown, or after a failure, are ignored.
		if (APIType.ShowAPI == apiType || APIType.ClickAPI == apiType)
			setApiType(APIType.ClickAPI, null);
	}

	/**
	 * Must be set before request(), since every result path calls the listener.
	 */
	public void setmListener(DBTListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * @return the mRotateTime
	 */
	private int getmRotateTime() {
		return mRotateTime;
	}

	/**
	 * @param mRotateTime
	 *            the mRotateTime to set
	 */
	public void setmRotateTime(int mRotateTime) {
		this.mRotateTime = mRotateTime;
	}

	/**
	 * @return the mSize
	 */
	private DBTSize getmSize() {
		return mSize;
	}

	/**
	 * @param mSize
	 *            the mSize to set
	 */
	public void setmSize(DBTSize mSize) {
		this.mSize = mSize;
	}

	protected DBTAPIBean getResponseData() {
		return responseData;
	}

	protected void setResponseData(DBTAPIBean responseData) {
		this.responseData = responseData;
	}

	protected Bitmap getBitmap() {
		return picBitmap;
	}

	protected void setBitmap(Bitmap bitmap) {
		this.picBitmap = bitmap;
	}

	public String getDbttype() {
		return dbttype;
	}

	public void setDbttype(final String dbttype) {
		this.dbttype = dbttype;
	}

	public String getDbtclickadstype() {
		return dbtclickadstype;
	}

	public void setDbtclickadstype(String dbtclickadstype) {
		this.dbtclickadstype = dbtclickadstype;
	}

	/**
	 * Assigned in the constructor by DBTParamesUtil.startTimeout.
	 */
	private Timer timer;

	// 按目标高度等比缩放
	private Bitmap resizeImage(Bitmap bitmap, int h) {
		// Scales the bitmap to h dp high and keeps its aspect ratio. With a density of 2, a
		// 300x250 image gets newheight 200 and scale 0.8, and the result is 240x200.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newheight = DBTParamesUtil.changeDensity(mContext, h);
		float scale = (float) newheight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}

}
