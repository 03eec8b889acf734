/*
 * Loads and shows one interstitial ad for one adapter id. request() first takes an unexpired entry
 * from the local SQLite cache and only asks the server through Volley when no cached entry is
 * usable; either source ends in doResultData, which builds the view at once for HTML ads and
 * downloads the picture first for image ads. Each stage goes through setApiType, which records it,
 * reports to the DBTListener, builds the DBTIViewUI and fires show, click and close trackers. View
 * work runs on the handler, whose message 3 marks the ad ready for show(); close releases the
 * bitmaps, context, data and handler.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.db.DBManageUtils;
import com.weltaria.adsapi.interfaces.DBTIClickListener;
import com.weltaria.adsapi.interfaces.DBTIViewUI;
import com.weltaria.adsapi.interfaces.DBTListener;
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

public class DBTIView implements DBTIClickListener{
	private DBTListener mListener;
	protected DBTConstant.APIType apiType;
	private VolleySingleton volleySingleton;
	private DBTAPIBean responseData;
	private DBTAPIResult data;
	private Bitmap logoBitmap;
	private Bitmap picBitmap;
	private DBTIViewUI viewUI;
	private boolean isDelay;
	private boolean readyData;
	/**
	 * Fixed position code: sent in the request URL, used to query cached rows, and the only
	 * position type a server response may carry.
	 */
	private final String positionType="itst";
	/**
	 * Passed to DBTIViewUI when the view is built, so it must be set before that happens.
	 */
	private boolean isFull=false;
	private int coord=0;
	private String dbttype="img";
	private String dbtclickadstype="0";
	/**
	 * Becomes true once the view is built or being built; while false, a loaded logo is only kept
	 * in logoBitmap and reaches the view through its constructor.
	 */
	private Boolean isDBTShow=false;
	protected String DBTPIC="img";
	protected String DBTIMGTXT="img_txt";
	protected String DBTCODE="html";
	public int mAdapterId;
	/**
	 * Set only by handler message 3; show() displays at once only when this is true.
	 */
	private Boolean isRequestOK=false;
	private Context mContext;
	private String mPublisherId;
	private String mLocationId;
	/**
	 * Remembers a show() that came too early so that message 3 displays the ad; cleared when the
	 * view is added.
	 */
	private boolean requestSuccessAndShow;
	
	public DBTIView(Context mContext, int adapterId,String mPublisherId,String mLocationId) {
		this.mContext = mContext;
		this.mPublisherId=mPublisherId;
		this.mLocationId=mLocationId;
		this.mAdapterId=adapterId;
		requestSuccessAndShow=false;
		volleySingleton = VolleySingleton.getInstance(UserApp.curApp());
	}
	
	/**
	 * 先取本地缓存的数据，没有可用的缓存数据时，有网络就执行联网操作
	 */
   public void request(){
	   // On a cache hit localRequest has already run doResultData and set readyData, so no network
	   // request is made.
	   localRequest();
	   if((DBTParamesUtil.isNetworkConnected(mContext)&&!readyData)){
		    netRequest();
		}else if(!readyData){
			// Neither cache nor network is available, so the listener gets a failure at once.
			setApiType(DBTConstant.APIType.LoadAPIFail,"无网络链接");
		}
   }
   private void  netRequest(){
		setApiType(DBTConstant.APIType.RequestStart,null);
		DBTRequestUtil dbtRequestUtil=new DBTRequestUtil();
		String url=dbtRequestUtil.getURL(mContext,mAdapterId,positionType,mPublisherId,mLocationId,dbttype,dbtclickadstype);
		StringRequest request=new StringRequest(url,getApiDataLinstener,getApiDataErrorLinstener);
		// The tag lets the Volley queue cancel this request by tag.
		request.setTag("itstapi");
		volleySingleton.addToRequestQueue(request);
	}
	
   /**
    * 取出本地未过期的缓存数据，取到后删除该条；遍历到最后一条时清空表
    */
	private void localRequest(){
		readyData=false;// 每次请求重新从缓存取
		long now=System.currentTimeMillis();
		DBManageUtils dbManage=DBManageUtils.getInstance();
		// The database is opened per adapter id, and it is closed on both exit paths below.
		SQLiteDatabase wdb=dbManage.newDB(mContext,mAdapterId,1);
		Cursor cursor= dbManage.getVData(mContext,positionType, wdb);
		while(cursor.moveToNext()){
			long adsReleaseTiem = cursor.getLong(cursor.getColumnIndex("adsReleaseTiem"));
			long adsTimeRange = cursor.getLong(cursor.getColumnIndex("adsTimeRange"));
			// A row is valid while its age is within its range, e.g. release 1000, range 5000: at
			// now 5500 the age 4500 passes, at now 7000 the age 6000 skips the row.
			if((now-adsReleaseTiem)<=adsTimeRange){
				int changeTime = cursor.getInt(cursor.getColumnIndex("changeTime"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				String errMsg = cursor.getString(cursor.getColumnIndex("errMsg"));
				// This local shadows the field and holds the row's own value, which is the key
				// used to delete the row.
				String positionType = cursor.getString(cursor.getColumnIndex("positionType"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				JSONObject jsonObject;
				// dataList stays null when the stored text is not valid JSON, and such a row is
				// then deleted as unusable.
				DBTAPIResult dataList=null;
				try {
					jsonObject = new JSONObject(data);
					dataList = DBTResponseUtil.sourceData(jsonObject);
				} catch (JSONException e) {
				}
				if(dataList!=null){
					responseData=new DBTAPIBean(status, errMsg, positionType, changeTime, dataList);
					DBTAPIResult result = responseData.getData();
					doResultData(result);
					readyData=true;
					// The used row is deleted so the same cached ad is not served twice; the early
					// return skips the closes below, so they are done here.
					dbManage.setVdelete(mContext, positionType, data, wdb);
					cursor.close();
					wdb.close();
					return;
				}else{
					dbManage.setVdelete(mContext, positionType, data, wdb);
				}
			}
			// When the last row is reached with no usable entry, the whole table is emptied; a
			// usable last row returns above before this point.
			if(cursor.isLast()){
				wdb.delete("itst", null, null);
			}
		}
		cursor.close();
		wdb.close();
	}

	/**
	 * 展示广告，数据未就绪且允许延时时，等请求成功后再展示
	 */
	public void show(){
		// isRequestOK comes only from message 3, i.e. after the view was built.
		if(isRequestOK){
		  setApiType(DBTConstant.APIType.ShowAPI, null);	
		}else if(isDelay){
			requestSuccessAndShow=true;
		}else{
			// data is still null when show() comes before the API answered.
			StatisticsData.getInstance().setData(mContext, "ShowTiemNoOpportunity"+mAdapterId, data!=null&&data.getIsDeBug());
			setApiType(DBTConstant.APIType.LoadWebImageFail, "展示时机已经过了");
		}	
	}
	
	private void showAPIView(){
		// mContext must be an Activity, since the view is added to its content.
		Activity act = (Activity) mContext;
		if(!act.isFinishing()&&viewUI!=null){
			isDBTShow=true;
			requestSuccessAndShow=false;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The view covers the whole activity content as an overlay.
			act.addContentView(viewUI, params);
		}
	}
	
	/**
	 * Message 1 adds the view, 2 drops the picture and requests again, 3 marks the ad ready, 4
	 * adds the logo to a built view.
	 */
	private Handler handler=new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
            	showAPIView();
            }else if(msg.what==2){
            	picBitmap=null;
            	request();
            }else if(msg.what==4){
            	viewUI.addLogo(logoBitmap);
            }else if(msg.what==3){
            	isDBTShow=true;
            	isRequestOK=true;
            	// The listener receives the built view; a show() that came earlier is then carried
            	// out.
            	mListener.onRecievedSuccess(viewUI);
            	if (requestSuccessAndShow) {
                	setApiType(DBTConstant.APIType.ShowAPI, null);
				}

            }
        }
    };
    
    private Response.Listener<String> getApiDataLinstener=new Response.Listener<String> () {
		public void onResponse(String result) {
			try{
			// Any exception while parsing or reading the response falls to the catch below and is
			// reported as a JSON error.
			responseData=DBTResponseUtil.getResponseData(result,mContext);
			String resultStatus=responseData.getStatus();
			if("success".equals(resultStatus)){
				String positionType = responseData.getPositionType();
				// Only interstitial data is accepted; any other position type is reported as a
				// mismatch.
				if("itst".equals(positionType)){
					DBTAPIResult dataList = responseData.getData();
					doResultData(dataList);
				}else{
					setApiType(DBTConstant.APIType.LoadAPIFail, "广告类型不对应,当前为:插屏,返回为："+responseData.getPositionType());
				}
			}else{
				setApiType(DBTConstant.APIType.LoadAPIFail, responseData.getErrMsg());
			}
			}catch(Exception e){
				setApiType(DBTConstant.APIType.LoadAPIFail, "解析json部分数据错误");
			}
		}
	};
	
	private Response.ErrorListener getApiDataErrorLinstener=new Response.ErrorListener(){
		public void onErrorResponse(VolleyError error) {
			setApiType(DBTConstant.APIType.LoadAPIFail, error.getMessage());
		}
	};
	
	private Response.Listener<Bitmap> loadPicLinstener=new Response.Listener<Bitmap>() {
		public void onResponse(Bitmap bitmap) {
				// picBitmap must be set before RequestSuccess, because building the picture view
				// reads it.
				picBitmap=bitmap;
				isDBTShow=true;
				setApiType(DBTConstant.APIType.RequestSuccess, null);
				
		}
	};
	private Response.ErrorListener loadPicErrorLinstener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setApiType(DBTConstant.APIType.LoadWebImageFail, "图片加载错误-"+error.getMessage());
		}
	};
	private Response.Listener<Bitmap> loadLogoLinstener=new Response.Listener<Bitmap>() {
		public void onResponse(Bitmap bitmap) {
			// After close the instance holds no data or handler, and a late logo is dropped.
			if(data==null){
				return;
			}
			// Once the view exists the logo is added through message 4; otherwise the constructor
			// picks up logoBitmap later.
			logoBitmap=bitmap;
			if (isDBTShow) {
				handler.sendEmptyMessage(4);
			}
			// Saved under the logo URL, the same key doResultData passes to getImagefile.
			DBTFileUtils.saveLogo2SDcard(mContext, data.getLogoUrl(),bitmap);
		}
	};
	private Response.ErrorListener loadLogoErrorLinstener=new Response.ErrorListener() {
		// A failed logo download is ignored and the ad is shown without a logo.
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	
    /**
     * 取到广告数据后，根据广告类型来取出广告
     * @param dataList
     */
	private void doResultData(DBTAPIResult dataList){
		data=dataList;
		// data is assigned first because the LoadAPICuccess branch reads data.getIsDeBug().
		setApiType(DBTConstant.APIType.LoadAPICuccess,null);
		// An HTML ad builds its view at once. An image ad builds it only after the picture
		// download succeeds. Once the view is built, a logo found below goes in through message 4.
		if(DBTCODE.equals(dataList.getAdType())){
		    isDBTShow=true;
		    setApiType(DBTConstant.APIType.RequestSuccess, null);
		}else if(DBTPIC.equals(dataList.getAdType())){
			String url = dataList.getUrl();
			ImageRequest itsRequest = new ImageRequest(url, loadPicLinstener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadPicErrorLinstener);
			itsRequest.setTag("itstpic");
			volleySingleton.addToRequestQueue(itsRequest);
		}else{
			setApiType(DBTConstant.APIType.LoadAPIFail, "插屏：API广告数据为非H5、图片");
			// Returning here skips the logo work for unsupported ad types.
			return;
		}
		String logoUrl = dataList.getLogoUrl();
		// A null or empty URL, e.g. "", means the ad has no logo.
		if(logoUrl!=null&&logoUrl.length()>0){
			Bitmap bitmap=null;
			try{
			  // Any error while reading the stored file is treated as a missed cache, which leads
			  // to a download.
			  bitmap = DBTFileUtils.getImagefile(mContext,logoUrl);
			}catch(Exception e){
				
			}
			if(bitmap!=null){
				logoBitmap=bitmap;
				if (isDBTShow) {
					handler.sendEmptyMessage(4);
				}
			}else{
				ImageRequest itsRequest = new ImageRequest(logoUrl, loadLogoLinstener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadLogoErrorLinstener);
				itsRequest.setTag("itstlogo");
				volleySingleton.addToRequestQueue(itsRequest);
			}
		}
	}

	/**
	 * Stores the stage, then runs its side effects; failure stages only notify the listener with
	 * errmsg.
	 */
	private void setApiType(DBTConstant.APIType apitype,String errmsg){
		apiType = apitype;
		if(DBTConstant.APIType.RequestStart == apiType){
			
		}else if(DBTConstant.APIType.LoadAPIFail == apiType){
			mListener.onRecieveFailed(null, errmsg);
		}else if(DBTConstant.APIType.LoadAPICuccess == apiType){
			StatisticsData.getInstance().setData(mContext, DBTConstant.I_SHOW_RT_KEY+mAdapterId, data.getIsDeBug());
		}else if(DBTConstant.APIType.LoadWebImageFail == apiType){
			mListener.onRecieveFailed(null, errmsg);
		}else if(DBTConstant.APIType.RequestSuccess==apiType){
				// A new view is built with the current data, logo, isFull flag and handler, and
				// this instance as its click listener.
				viewUI = new DBTIViewUI(mContext,data,logoBitmap,isFull,handler,mAdapterId,this);
				if(DBTPIC.equals(data.getAdType())){
					viewUI.initPictureView(picBitmap);
				}else if(DBTCODE.equals(data.getAdType())){
					viewUI.initWebView();
				}
		}else if(DBTConstant.APIType.ShowAPI == apiType){
			// Show trackers are fired when present; otherwise a separate statistics key records a
			// show without trackers.
			List<String> list= DBTCommon.getTrackURL(data, "Track_Show",coord);
			if(list!=null&&list.size()!=0){
				DBTCommon.doAppearTracks(volleySingleton,"itsttshow",list,data.getShowTime(),mContext,DBTConstant.I_SHOW_KEY+mAdapterId,data.getIsDeBug());
			}else{
				StatisticsData.getInstance().setData(mContext, DBTConstant.I_SHOW_LS_KEY+mAdapterId, data.getIsDeBug());
			}
			// Adding the view is posted to the handler instead of being done directly here.
			handler.sendEmptyMessage(1);
			StatisticsData.getInstance().setData(mContext, DBTConstant.I_NATIVE_SHOW_KEY+mAdapterId, data.getIsDeBug());
			mListener.onDisplayed(viewUI);
		}else if(DBTConstant.APIType.ClickAPI==apiType){
			List<String> list= DBTCommon.getTrackURL(data, "Track_Click",coord);
			if(list!=null&&list.size()!=0){
				DBTCommon.doAppearTracks(volleySingleton,"itsttclick",list,data.getClicktime(),mContext,DBTConstant.I_CLICK_KEY+mAdapterId,data.getIsDeBug());
			}else{
				StatisticsData.getInstance().setData(mContext, DBTConstant.I_CLICK_LS_KEY+mAdapterId, data.getIsDeBug());
			}
			StatisticsData.getInstance().setData(mContext, DBTConstant.I_NATIVE_CLICK_KEY+mAdapterId, data.getIsDeBug());
			// clickAction acts on the ad data after the click trackers and statistics.
			DBTCommon.clickAction(mContext,data);
			mListener.onClicked(viewUI);

		}else if(DBTConstant.APIType.CloseAPI == apiType){
			List<String> list= DBTCommon.getTrackURL(data, "Track_Colse",coord);
			if(list!=null&&list.size()!=0){
				// Close trackers pass an empty statistics key.
				DBTCommon.doAppearTracks(volleySingleton,"itsttclose",list,data.getCloseTime(),mContext,"",data.getIsDeBug());
			}
			// The listener is notified before teardown, so it still receives the view.
			mListener.onClosedAd(viewUI);
			if(viewUI!=null){
				viewUI.removeAllViews();
				viewUI=null;
			}
			if(picBitmap!=null){
				picBitmap.recycle();
				picBitmap=null;
			}
			if(logoBitmap!=null){
				logoBitmap.recycle();
				logoBitmap=null;
			}
			// After this the instance holds no context, data, bitmaps or handler.
			responseData=null;
			mContext=null;
			data=null;
			if(handler!=null){
				// Dropping queued messages keeps any pending show or logo message from running
				// after teardown.
				handler.removeCallbacksAndMessages(null);
				handler=null;
			}
		}
	}

	@Override
	public void onClickAPIView(View view) {
		// Clicks from the view go through the ClickAPI stage.
		setApiType(DBTConstant.APIType.ClickAPI,null);
	}

	@Override
	public void onClosedOrPassed(View view) {
		setApiType(DBTConstant.APIType.CloseAPI,null);
	}
	public boolean isFull() {
		return isFull;
	}

	/**
	 * Must be called before the view is built to affect it.
	 */
	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	/**
	 * setApiType calls this listener for failures and events, so set it before request().
	 */
	public void setmListener(DBTListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onWebViewFall(View view) {
		// A web view failure goes straight to the listener without changing apiType.
		mListener.onRecieveFailed(null, "webview广告加载错误");
	}


}
