/*
 * Loads and runs one splash ad. request() first looks for a still-valid cached ad in the local
 * splash table, and only on a miss fetches one over the network with Volley. Both paths hand the
 * parsed result to doResultData, which downloads the picture and logo as needed. setApiType then
 * acts as a state machine that builds the DBTSViewUI, reports to the DBTListener and records
 * statistics for each stage. setmListener must be called before request, since failures are
 * reported to the listener without a null check.
 */
package com.weltaria.adsapi;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.data.DBTConstant.APIType;
import com.weltaria.adsapi.db.DBManageUtils;
import com.weltaria.adsapi.interfaces.DBTIClickListener;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.interfaces.DBTSViewUI;
import com.weltaria.adsapi.util.DBTFileUtils;
import com.weltaria.adsapi.util.DBTParamesUtil;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.DBTResponseUtil;
import com.weltaria.adsapi.util.StatisticsData;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBTSView implements DBTIClickListener {

	private Context mContext;
	/**
	 * Receives every success, failure, display, click and close callback. It is dereferenced
	 * without a null check, so it must be set through setmListener before request().
	 */
	private DBTListener mListener;

	// ===========================================

	// 请求的数据参数
	private int mAdapterId;
	private String mPublisherId;
	private String mLocationId;

	// ===========================================

	// API返回
	private DBTAPIBean responseData;
	/**
	 * The ad currently in use; setApiType reads it in most states, and CloseAPI clears it, which
	 * loadLogoLinstener checks to drop late logos.
	 */
	private DBTAPIResult data;

	// 图片
	private Bitmap picBitmap;
	private Bitmap logoBitmap;
	
	// UI
	private DBTSViewUI viewUI;

	// VolleySingleton
	private VolleySingleton volleySingleton;

	// 数据是否准备好
	private boolean readyData;

	// 广告类型
	final private String positionType = "splash";

	// 协调统计用
	private int coord = 0;

	/**
	 * Built with the no-argument constructor, so it binds to the constructing thread's Looper. It
	 * is also given to DBTSViewUI, and is cleared and nulled on close.
	 */
	private Handler handler;

	// 接口状态
	protected APIType apiType;

	// 请求参数
	String dbttype = "img";
	String dbtclickadstype = "0";
	/**
	 * Becomes true once a UI exists for the current ad and decides whether a logo must be added
	 * through message 4; nothing in this class sets it back to false.
	 */
	private Boolean isDBTShow = false;
	/**
	 * Ad type tags compared with data.getAdType(); only the picture and html values are acted on
	 * in this class.
	 */
	protected String DBTPIC = "img";
	protected String DBTIMGTXT = "img_txt";
	protected String DBTCODE = "html";

	// 构造
	public DBTSView(Context context, int adapterId, String publisherId, String locationId) {
		this.mContext = context;
		this.mPublisherId = publisherId;
		this.mLocationId = locationId;
		this.mAdapterId = adapterId;
		volleySingleton = VolleySingleton.getInstance(UserApp.curApp());
		// 1: 显示, 2: 重新请求, 3: 接收成功并展示, 4: 添加Logo
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This class itself sends only messages 1 and 4; the handler is also passed into
				// DBTSViewUI.
				if (msg.what == 1) {
					showAPIView();
					// 显示倒计时
					viewUI.showCountDown();
				} else if (msg.what == 2) {
					// 重置图片
					picBitmap = null;
					request();
				} else if (msg.what == 4) {
					viewUI.addLogo(logoBitmap);
				} else if (msg.what == 3) {
					isDBTShow = true;
					mListener.onRecievedSuccess(viewUI);
					// Moving to ShowAPI fires show trackers and statistics, then posts message 1,
					// which attaches the view.
					setApiType(APIType.ShowAPI, null);
				}
			}
		};
	}

	/** 广告接口请求数据 */
	public void request() {
		// localRequest resets readyData and sets it only on a usable cached row, so the network is
		// used only on a cache miss.
		localRequest();
		if (DBTParamesUtil.isNetworkConnected(mContext) && !readyData) {
			netRequest();
		} else if (!readyData) {
			// Offline with no cached ad, the request fails at once with a no-network message.
			setApiType(APIType.LoadAPIFail, "无网络链接");
		}
	}
	
	/** 接口请求错误监听 */
	private ErrorListener getApiDataErrorLinstener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setApiType(APIType.LoadAPIFail, error.getMessage());
		}
	};

	/** 接口请求成功监听 */
	private Listener<String> getApiDataLinstener = new Listener<String>() {
		@Override
		public void onResponse(String result) {
			try {
				// Any exception while parsing, including a null bean, falls to the catch and is
				// reported as a parse failure.
				responseData = DBTResponseUtil.getResponseData(result, mContext);
				String resultStatus = responseData.getStatus();
				if ("success".equals(resultStatus)) {
					String returnedPositionType = responseData.getPositionType();
					// The ad must be for the splash position; a response for any other position is
					// reported as a failure.
					if (positionType.equals(returnedPositionType)) {
						DBTAPIResult dataList = responseData.getData();
						doResultData(dataList);
					} else {
						setApiType(APIType.LoadAPIFail, "广告类型不对应,当前为:插屏,返回为："
								+ responseData.getPositionType());
					}
				} else {
					setApiType(APIType.LoadAPIFail, responseData.getErrMsg());
				}
			} catch (Exception e) {
				setApiType(APIType.LoadAPIFail, "解析json部分数据错误");
			}
		}
	};

	/**
	 * 网络请求
	 */
	private void netRequest() {
		setApiType(APIType.RequestStart, null);
		DBTRequestUtil dbtRequestUtil = new DBTRequestUtil();
		String url = dbtRequestUtil.getURL(mContext, mAdapterId, positionType, mPublisherId, mLocationId, dbttype,
				dbtclickadstype);
		StringRequest request = new StringRequest(url, getApiDataLinstener, getApiDataErrorLinstener);
		request.setTag("splashapi");
		// 3000 ms timeout with one retry; with backoff multiplier 1.0, Volley doubles the timeout,
		// so the retry waits up to 6000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
		volleySingleton.addToRequestQueue(request);
	}

	/** 从本地缓存中获取数据 */
	private void localRequest() {
		readyData = false;// 每次请求重新从缓存取
		long requestTime = System.currentTimeMillis();
		DBManageUtils dbManage = DBManageUtils.getInstance();
		// The database is opened per adapter id and closed on both exit paths of this method.
		SQLiteDatabase wdb = dbManage.newDB(mContext, mAdapterId, 1);
		// 查询开屏类型
		Cursor cursor = dbManage.getVData(mContext, "splash", wdb);
		while (cursor.moveToNext()) {
			// 获得数据存储时间
			long releaseTime = cursor.getLong(cursor.getColumnIndex("adsReleaseTiem"));
			// 获得存储的有效时间
			long timeRange = cursor.getLong(cursor.getColumnIndex("adsTimeRange"));
			// A row is valid while its age does not exceed its range: stored at 1000 ms with range
			// 500, it is used at 1500 (age 500) but not at 1501.
			if ((requestTime - releaseTime) <= timeRange) {
				// API返回对应的相应数据
				int changeTime = cursor.getInt(cursor.getColumnIndex("changeTime"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				String errMsg = cursor.getString(cursor.getColumnIndex("errMsg"));
				// This local shadows the positionType field, so the row's own value goes into the
				// bean and is used to delete the row.
				String positionType = cursor.getString(cursor.getColumnIndex("positionType"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				// 解析本地存储的数据
				DBTAPIResult listData = null;
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A parse failure leaves listData null, so the row is deleted below instead of
					// used.
					listData = DBTResponseUtil.sourceData(jsonObject);
				} catch (JSONException e) {
				}

				if (listData != null) {
					responseData = new DBTAPIBean(status, errMsg, positionType, changeTime, listData);
					DBTAPIResult dataList = responseData.getData();
					doResultData(dataList);
					readyData = true;
					// 把使用过的数据进行删除
					dbManage.setVdelete(mContext, positionType, data, wdb);
					cursor.close();
					wdb.close();
					return;
				} else {
					// 解析json错误，删除没用的数据
					dbManage.setVdelete(mContext, positionType, data, wdb);
				}

			}
			// 全部扫描一遍，且没满足条件，把数据删除
			if (cursor.isLast()) {
				// 删除过期数据
				wdb.delete("splash", null, null);
			}

		}
		// Reached when no row was usable. The last pass of the loop has cleared the whole splash
		// table, expired rows included; an empty cursor leaves the table untouched.
		cursor.close();
		wdb.close();
	}

	/** 回显界面 */
	private void showAPIView() {
		// The context must be an Activity, or this cast throws; a finishing activity gets no view.
		Activity act = (Activity) mContext;
		if (act.isFinishing()) {
			return;
		}

		if (viewUI != null) {
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The ad is laid over the activity's existing content, filling it in both directions.
			act.addContentView(viewUI, rLayoutParams);
		}
	}

	/** 逻辑处理 */
	private void doResultData(DBTAPIResult data) {
		this.data = data;

		// Records the response statistic as soon as ad data is known, before any image is fetched.
		setApiType(APIType.LoadAPICuccess, null);
		// An html ad needs no download and builds its UI at once. An image ad builds it only after
		// the bitmap arrives in loadPicLinstener. Once the UI is built, a logo found below goes in
		// through message 4.
		if (DBTCODE.equals(data.getAdType())) {
			isDBTShow = true;
			setApiType(APIType.RequestSuccess, null);
		} else if (DBTPIC.equals(data.getAdType())) {
			String picUrl = data.getUrl();
			// 加载图片
			ImageRequest request = new ImageRequest(picUrl, loadPicLinstener, 0, 0, ImageView.ScaleType.FIT_XY,
					Bitmap.Config.RGB_565, loadPicErrorLinstener);
			request.setTag("splashpic");
			volleySingleton.addToRequestQueue(request);
		} else {
			// Any other ad type fails here and returns before the logo is looked up.
			setApiType(APIType.LoadAPIFail, "插屏：API广告数据为非H5、图片");
			return;
		}

		/** 加载Logo */
		String logoUrl = data.getLogoUrl();
		if (logoUrl != null && logoUrl.length() > 0) {
			Bitmap bitmap = null;
			try {
				// A logo saved earlier by loadLogoLinstener is read from local storage first; a
				// read error is treated as a miss.
				bitmap = DBTFileUtils.getImagefile(mContext, logoUrl);
			} catch (Exception e) {
			}
			if (bitmap != null) {
				logoBitmap = bitmap;
				// If the UI is not built yet, no message is needed: setApiType passes logoBitmap
				// into the DBTSViewUI constructor.
				if (isDBTShow) {
					handler.sendEmptyMessage(4);
				}
			} else {
				ImageRequest logoRequest = new ImageRequest(logoUrl, loadLogoLinstener, 0, 0,
						ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadLogoErrorLinstener);
				logoRequest.setTag("splashlogo");
				volleySingleton.addToRequestQueue(logoRequest);
			}
		}
	}

	// =========加载图片=========
	private Listener<Bitmap> loadPicLinstener = new Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			// The picture must be stored before RequestSuccess, which hands it to initPictureView.
			picBitmap = bitmap;
			isDBTShow = true;
			setApiType(APIType.RequestSuccess, null);
		}
	};
	private ErrorListener loadPicErrorLinstener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setApiType(APIType.LoadWebImageFail, "图片加载错误-" + error.getMessage());
		}
	};
	
	/** 图片解析成功监听 */
	private Listener<Bitmap> loadLogoLinstener = new Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			// After close the instance holds no data or handler, and a late logo is dropped.
			if (data == null) {
				return;
			}
			logoBitmap = bitmap;
			if (isDBTShow) {
				handler.sendEmptyMessage(4);
			}
			// Saving under the logo URL lets a later doResultData for the same URL skip the
			// download.
			DBTFileUtils.saveLogo2SDcard(mContext, data.getLogoUrl(), bitmap);
		}
	};
	private ErrorListener loadLogoErrorLinstener = new ErrorListener() {
		// Logo failures are ignored, and the ad is shown without a logo.
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	/** 广告状态监听 */
	private void setApiType(APIType apiType, String error) {
		// The state is stored first, then its branch runs; RequestStart does nothing beyond that.
		this.apiType = apiType;
		if (APIType.RequestStart == apiType) {
			// 请求开始
		} else if (APIType.LoadAPIFail == apiType) {
			// 解析api数据错误
			mListener.onRecieveFailed(null, error);
		} else if (APIType.LoadAPICuccess == apiType) {
			// 成功API返回广告数据
			StatisticsData.getInstance().setData(mContext, DBTConstant.S_SHOW_RT_KEY + mAdapterId, data.getIsDeBug());
		} else if (APIType.LoadWebImageFail == apiType) {
			// 加载网络图片失败
			mListener.onRecieveFailed(null, error);
		} else if (APIType.RequestSuccess == apiType) {
			// The UI is built only here, with the current logo, possibly null, and this object as
			// its click, close and web view failure listener.
			viewUI = new DBTSViewUI(mContext, data, logoBitmap, handler, mAdapterId, this);
			if (DBTPIC.equals(data.getAdType())) {
				viewUI.initPictureView(picBitmap);
			} else if (DBTCODE.equals(data.getAdType())) {
				viewUI.initWebView();
			}
		} else if (APIType.ShowAPI == apiType) {
			// 显示的时候判断上下文
			if (mContext == null || ((Activity) mContext).isFinishing()) {
				// Display after the activity has closed is reported as a failure, with the built
				// view.
				mListener.onRecieveFailed(viewUI, "开始界面已关闭，展示时机已过");
				return;
			}

			// coord is always 0 in this class. With no show trackers only the local-show statistic
			// is recorded; otherwise the trackers are fired with the ad's show time.
			List<String> trackURLs = DBTCommon.getTrackURL(data, "Track_Show", coord);
			if (trackURLs == null || trackURLs.size() == 0) {
				StatisticsData.getInstance().setData(mContext, DBTConstant.S_SHOW_LS_KEY + mAdapterId,
						data.getIsDeBug());
			} else {
				DBTCommon.doAppearTracks(volleySingleton, "splashtshow", trackURLs, data.getShowTime(), mContext,
						DBTConstant.S_SHOW_KEY + mAdapterId, data.getIsDeBug());
			}
			// Posting defers showAPIView and the countdown until the current message finishes,
			// after the trackers above.
			handler.sendEmptyMessage(1);
			StatisticsData.getInstance().setData(mContext, DBTConstant.S_NATIVE_SHOW_KEY + mAdapterId,
					data.getIsDeBug());
			mListener.onDisplayed(viewUI);
		} else if (APIType.ClickAPI == apiType) {
			List<String> trackURLs = DBTCommon.getTrackURL(data, "Track_Click", coord);
			if (trackURLs == null || trackURLs.size() == 0) {
				StatisticsData.getInstance().setData(mContext, DBTConstant.S_CLICK_LS_KEY + mAdapterId,
						data.getIsDeBug());
			} else {
				DBTCommon.doAppearTracks(volleySingleton, "splashtclick", trackURLs, data.getClicktime(), mContext,
						DBTConstant.S_CLICK_KEY + mAdapterId, data.getIsDeBug());
			}
			StatisticsData.getInstance().setData(mContext, DBTConstant.S_NATIVE_CLICK_KEY + mAdapterId,
					data.getIsDeBug());
			// The click action runs after the statistics, and the listener hears of the click
			// last.
			DBTCommon.clickAction(mContext, data);
			mListener.onClicked(viewUI);
		} else if (APIType.CloseAPI == apiType) {
			List<String> trackURLs = DBTCommon.getTrackURL(data, "Track_Colse", coord);
			if (trackURLs != null && trackURLs.size() != 0) {
				// Close trackers use an empty statistics key, and nothing is recorded when there
				// are none.
				DBTCommon.doAppearTracks(volleySingleton, "splashtclose", trackURLs, data.getCloseTime(), mContext, "",
						data.getIsDeBug());
			}
			// The listener is told before cleanup, while viewUI is still set. Afterwards bitmaps
			// are recycled and the context, data and handler dropped, so this instance is not
			// reused after close.
			mListener.onClosedAd(viewUI);
			if (viewUI != null) {
				viewUI.removeAllViews();
				viewUI = null;
			}
			if (picBitmap != null) {
				picBitmap.recycle();
				picBitmap = null;
			}
			if (logoBitmap != null) {
				logoBitmap.recycle();
				logoBitmap = null;
			}
			responseData = null;
			mContext = null;
			data = null;
			if (handler != null) {
				// Pending messages, such as a queued 1 or 4, are discarded so none runs against
				// the cleared fields.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}
	}

	@Override
	public void onClickAPIView(View view) {
		setApiType(APIType.ClickAPI, null);
	}

	@Override
	public void onClosedOrPassed(View view) {
		setApiType(APIType.CloseAPI, null);
	}

	public void setmListener(DBTListener mListener) {
		this.mListener = mListener;
	}
	
	@Override
	public void onWebViewFall(View view) {
		// A web view failure is reported with no view, in the same way as a load failure.
		mListener.onRecieveFailed(null, "webview广告加载错误");
	}
}
