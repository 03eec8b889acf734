/*
 * Turns the ads server's JSON reply into a DBTAPIBean. getResponseData parses the raw text, and
 * getResponseJsonData reads the top-level status, message, type and timing fields. sourceData then
 * maps a single ad object into a DBTAPIResult. When the reply's count is above one and several ads
 * are present, the first ad becomes the result and each later one is written as raw JSON into an
 * SQLite table named after the reply's type, through DBManageUtils. Parse errors are passed on to
 * the caller, not swallowed.
 */
package com.weltaria.adsapi.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.db.DBManageUtils;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBTResponseUtil {
	
	/**
	 * 方法描述：解析返回的JSON数据
	 * @param result
	 * @param context
	 * @return: DBTAPIBean
	 */
	public static DBTAPIBean getResponseData(String result, Context context) throws Exception {
		// Stays null for a null or empty string, so callers must handle a null bean as well as an
		// exception for malformed text.
		DBTAPIBean data = null;
		JSONObject jsonObject = null;
		try {
			if (result != null && result.length() > 0) {
				jsonObject = new JSONObject(result);
				data = getResponseJsonData(jsonObject, context);
			}
		} catch (Exception e) {
			throw e;
		}
		return data;
	}
	
	/**
	 * 方法描述：获取返回数据json
	 * @param jsonObject
	 * @param context
	 * @return: DBTAPIBean
	 */
	public static DBTAPIBean getResponseJsonData(JSONObject jsonObject, Context context) throws Exception {
		DBTAPIBean data = null;
		 // Defaults for absent keys: status and type fall back to "error" with a fixed message,
		 // the numbers fall back to 0, and adsTimeRange falls back to the current time.
		 String status = "error";
         String msg = "没有获取到正确的服务器返回的信息";  
         String type = "error";  	 
         int count = 0;
         int showtime = 0;
         int adid = 0;
         long adsReleaseTiem = 0;
         long adsTimeRange=System.currentTimeMillis();
         
		// Checked after the defaults are set, so a null object yields null rather than an error
		// bean.
		if (jsonObject == null)
			return null;
		try {			
			if (jsonObject.has("status"))
	            status = jsonObject.getString("status");
	        if (jsonObject.has("msg"))
	        	msg = jsonObject.getString("msg");
	        if (jsonObject.has("count"))
	        	count = jsonObject.getInt("count");
	        if (jsonObject.has("type"))
	            type = jsonObject.getString("type");
	        // The DBTChange key feeds showtime, which goes into the bean and is also stored with
	        // every cached ad.
	        if (jsonObject.has("DBTChange"))
	        	showtime = jsonObject.getInt("DBTChange");
	        if (jsonObject.has("adid"))
	        	adid = jsonObject.getInt("adid");
	        if (jsonObject.has("adsReleaseTiem"))
	        	adsReleaseTiem = jsonObject.getLong("adsReleaseTiem");
	        if (jsonObject.has("adsTimeRange"))
	        	adsTimeRange = jsonObject.getLong("adsTimeRange");
	        
	        // Starts empty, so the bean still gets a non-null result when adsinfo is missing or
	        // has no elements.
	        DBTAPIResult listData = new DBTAPIResult();
	        if (jsonObject.has("adsinfo")) {
				JSONArray images = jsonObject.getJSONArray("adsinfo");
				for (int i = 0; i <images.length(); i++) {
					// With count 1 or less, or a one-element array, every pass reads element 0, so
					// the result is the first ad and nothing is cached; count 1 with three ads
					// takes this branch.
					if(count<=1 || images.length()==1){
						JSONObject image = images.getJSONObject(0);
						listData= sourceData(image);

					} else if(count>1 && images.length()>1 ){
						JSONObject image = images.getJSONObject(i);
						
						if(i==0){
							listData= sourceData(image);

						}else{
							// 其余广告存入数据库
							DBManageUtils dbManage=DBManageUtils.getInstance();
							// A database is opened for each cached ad and closed right after its
							// insert, and rows go into the table named by the reply's type.
							SQLiteDatabase db = dbManage.newDB(context, adid, 1);
							
							// Each row stores the reply-level timing, status, message and type
							// together with the ad's full JSON text rather than its parsed fields.
							ContentValues values =dbManage.setVsaveData(context,adsReleaseTiem,adsTimeRange,showtime,status,msg,
	                        		type, image.toString());
							db.insert(type,"", values);
							db.close();
						}
					}
				}
	        }
			data = new DBTAPIBean(status, msg, type, showtime, listData);
		} catch (Exception e) {
			throw e;
		}
		return data;
	}
	
	/**
	 * Copies only the keys that are present, so absent keys leave the DBTAPIResult values
	 * untouched; a present value that cannot be converted to the requested type throws
	 * JSONException.
	 */
	public static DBTAPIResult sourceData(JSONObject image) throws JSONException {
		DBTAPIResult data=new DBTAPIResult();
	
		/*
		 * 返回数据详情
		 */
        if (image.has("adtype")) {
    		String adType = image.getString("adtype");
    		data.setAdType(adType);
    	}  
        
        if (image.has("url")) {
    		String url = image.getString("url");
    		data.setUrl(url);
    	}
        
        if (image.has("cbw")) {
    		int cbw = image.getInt("cbw");
    		data.setCloseBtnWdith(cbw);
    	}
        
        
        if (image.has("cbh")) {
    		int cbh = image.getInt("cbh");
    		data.setCloseBtnHeight(cbh);
    	}
        
		// Width and height are read as strings and converted with -1 as the fallback passed to
		// TypeUtil.ObjectToIntDef.
		if (image.has("w")) {
			data.setWidth(TypeUtil.ObjectToIntDef(image.getString("w"), -1));
		}

		if (image.has("h")) {
			String h = image.getString("h");
			data.setHeight(TypeUtil.ObjectToIntDef(h, -1));
		}

		/*
		 * LOGO 图标地址
		 */
		if (image.has("LogoUrl")) {
			String logoUrl = image.getString("LogoUrl");
			data.setLogoUrl(logoUrl);
		}

		/*
		 * 文件封面 /大标题显示
		 */
		if (image.has("title")) {
			String title = image.getString("title");
			data.setTitle(title);
		}

		/*
		 * 文件副 标题显示
		 */
		if (image.has("subhead")) {
			String subhead = image.getString("subhead");
			data.setSubhead(subhead);
		}

		/*
		 * 正文介绍显示
		 */
		if (image.has("text")) {
			String text = image.getString("text");
			data.setText(text);
		}

		/*
		 * 背景颜色
		 */
		if (image.has("bgcolor")) {
			String bgcolor = image.getString("bgcolor");
			data.setBgcolor(bgcolor);
		}

		// 广告角度字段目前不解析
		image.has("rotate");

		/*
		 * 文件图标地址
		 */
		if (image.has("Iconurl")) {
			String iconUrl = image.getString("Iconurl");
			data.setIconUrl(iconUrl);
		}
		
		/*
		 * H5地址
		 */
		if (image.has("h5data")) {
			String htmlUrl = image.getString("h5data");
			data.setHtmlUrl(htmlUrl);
		}
		
		/*
		* 	广告倒计数 毫秒为单位 -1为不显示
		 */
		if (image.has("countdown")) {
			String countDown = image.getString("countdown");
			// Only the exact text "-1" hides the countdown and leaves its value unset; "-1.0" or "
			// -1" take the else branch and convert with a 5000 fallback.
			if(countDown.equals("-1")) {
				data.setHiddenCountDown(true);
			}else {
				data.setHiddenCountDown(false);
				data.setCountDown(TypeUtil.ObjectToIntDef(countDown, 5*1000));
			}

		}
		
		if (image.has("isCc")) {
			data.setIsClickClose(image.getBoolean("isCc"));
		}
		
		if (image.has("isCst")) {
			data.setIsShowCloseButton(image.getBoolean("isCst"));
		}
		
		if (image.has("isSW")) {
			data.setIsShowWebView(image.getBoolean("isSW"));
		}
		
		if (image.has("dbug")) {
			data.setIsDeBug(image.getBoolean("dbug"));
		}
		
		if(image.has("adsCloseType")){
			data.setCloseType(image.getInt("adsCloseType"));
		}
		
		
		/*
		 *下载广告配置 
		 */
		if(image.has("action")){
			JSONObject action=image.getJSONObject("action");
			// setUrlAction is called only when atu is present, so an action without atu leaves the
			// URL action unset while att can still set the action type.
			Map<String,Object> urlAction=new HashMap<String,Object>();
			if(action.has("att")){
				String actionType=action.getString("att");
				data.setActionType(actionType);
			}
			if(action.has("atu")){
				String actionUrl=action.getString("atu");
				urlAction.put("atu", actionUrl);
				data.setUrlAction(urlAction);
			}
			// Each entry with a tkt maps that name to a list of its tku URLs. An entry with tkt
			// but no tku still gets an empty list, entries without tkt are skipped, and a repeated
			// tkt replaces the earlier list.
			if (action.has("download_track")) {
				JSONArray dLtracking = action.getJSONArray("download_track");
				Map<String,Object> dLtrackingMap=new HashMap<String,Object>();
				for(int i=0;i<dLtracking.length();i++){
					JSONObject track = dLtracking.getJSONObject(i);
					ArrayList<String> urls=new ArrayList<String>();
					if(track.has("tkt")){
						if(track.has("tku")){
							JSONArray tku = track.getJSONArray("tku");
							// trackTime is read only when tku is also present, and converts with
							// 1000 as the fallback.
							if("download_begin".equals(track.getString("tkt"))&&track.has("trackTime")){
								data.setBeginTime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
							}
							if("download_access".equals(track.getString("tkt"))&&track.has("trackTime")){
								data.setAccesstime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
							}
							if("download_install".equals(track.getString("tkt"))&&track.has("trackTime")){
								data.setInstallTime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
							}
							if("download_open".equals(track.getString("tkt"))&&track.has("trackTime")){
								data.setOpenTime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
							}
							if(tku!=null&&tku.length()>0){
								for(int j=0;j<tku.length();j++){
									String tkuS=tku.getString(j);
									urls.add(tkuS);
								}
							}
						}
						dLtrackingMap.put(track.getString("tkt"), urls);
					}
				}
				data.setDLtracking(dLtrackingMap);
			}
		}
		
		/*
		 * 监测数据获取
		 */
		if (image.has("tracking")) {
			// Same shape as download_track: the tku lists are keyed by tkt, and Track_Show,
			// Track_Click, Track_Colse and Track_reserve also set their timing fields, falling
			// back to 1000.
			JSONArray tracking = image.getJSONArray("tracking");
			Map<String,Object> trackingMap=new HashMap<String,Object>();
			for(int i=0;i<tracking.length();i++){
				JSONObject track = tracking.getJSONObject(i);
				ArrayList<String> urls=new ArrayList<String>();
				if(track.has("tkt")){
					if(track.has("tku")){
						JSONArray tku = track.getJSONArray("tku");
						if("Track_Show".equals(track.getString("tkt"))&&track.has("trackTime")){
							data.setShowTime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
						}
						if("Track_Click".equals(track.getString("tkt"))&&track.has("trackTime")){
							data.setClicktime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
						}
						if("Track_Colse".equals(track.getString("tkt"))&&track.has("trackTime")){
							data.setCloseTime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
						}
						if("Track_reserve".equals(track.getString("tkt"))&&track.has("trackTime")){
							data.setTrackTime(TypeUtil.ObjectToIntDef(track.getString("trackTime"), 1000));
						}

						if(tku!=null&&tku.length()>0){
							for(int j=0;j<tku.length();j++){
								String tkuS=tku.getString(j);
								urls.add(tkuS);
							}
						}
					}
					trackingMap.put(track.getString("tkt"), urls);
				}
			}
			data.setTracking(trackingMap);
		}
		return data;
		
	}
	
}
