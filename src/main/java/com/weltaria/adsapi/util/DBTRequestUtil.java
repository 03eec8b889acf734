/*
 * Builds requests to the ads API server from the caller's ad-slot arguments plus app, device,
 * network, screen and location values read through DBTParamesUtil, DBTLocationUtil and UserApp.
 * getURL turns the instance-level all-string map into a GET query appended to APIURL.
 * getURLParames returns a static map of typed values instead. Both pair a key array with a value
 * array by index, so the two arrays must keep the same length and order. The static fields
 * DBTCount, APPID_3 and language are shared, mutable inputs that are read on every build.
 */
package com.weltaria.adsapi.util;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DBTRequestUtil {

	/**
	 * Sent as rqcount in both maps; it is public and static, so a change here affects every later
	 * request.
	 */
	public static String DBTCount = "1";
	public static String APIURL = "https://ads-api.example/AdsApiServer/api.do";
	/**
	 * Set once when the instance is created, so every URL built by the same DBTRequestUtil carries
	 * the same rqtime; the static getURLParames reads the clock on each call instead.
	 */
	private long ts = System.currentTimeMillis();

	/**
	 * Returns APIURL, then "?", then key=value pairs joined by "&"; with adapterId 7 the query
	 * holds AdapterID=7 among its 44 pairs.
	 */
	public  String getURL(Context context, int adapterId, String positionType, String publisherId,
            String locationId, 
            String dbttype, 
            String dbtclickadstype) {
		// Remains null when the parameter map is empty, so the caller then gets null rather than
		// the bare APIURL.
		String urls = null;
		Map<String, String> params;
		// 请求数据的拼接
			params = getURLParamesBan(context, adapterId,positionType, publisherId,
                    locationId, dbttype,
                    dbtclickadstype);
		StringBuilder buf = new StringBuilder();
		
		buf.append(APIURL);
		Set<Entry<String, String>> entries;
		
		// Pairs follow HashMap iteration order, which is unspecified, so the key order in the URL
		// can differ between runs.
		if (params != null && !params.isEmpty()) {
			buf.append("?");
			entries = params.entrySet();
			for (Iterator<Entry<String, String>> iter = entries.iterator(); iter
			.hasNext();) {
			Entry<String, String> entry = iter.next();
			// Only the value passes through NetUtil.urlEncode; the key is appended as written.
			buf.append(entry.getKey()).append('=').append(
			NetUtil.urlEncode(entry.getValue()));
			// "&" goes only between pairs, never after the last one, and urls is refreshed after
			// every pair, so once the loop ends it holds the whole query.
			if (iter.hasNext()) {
			buf.append('&');
			urls = buf.toString();
			}else{
				urls = buf.toString();
			}
			}
		}
		return urls;

	}

	/**
	 * 方法描述：（访问API服务器相关参数）
	 * @param context
	 * @param adapterId
	 * @param positionType
	 * @param publisherId
	 * @param locationId
	 * @param dbttype
	 * @param dbtclickadstype
	 * @return: Map<String,String>
	 */
	private Map<String, String> getURLParamesBan(Context context, int adapterId, String positionType, String publisherId,
            String locationId, 
            String dbttype, 
            String dbtclickadstype) {
		// Every value stored here is a String: numbers are converted first, so adapterId 7 becomes
		// "7" and density goes through Float.toString. rqtime is the instance's ts, not the clock
		// at call time.
		Map<String, String> params = new HashMap<String, String>();
		
		/*
		 * =============基本参数============
		 */
		final String[] key = {  "dbtver"//dbtapi版本
				 			,   "AdapterID"//第三方id
				 			,   "pid"//广告位id
				 			,   "lid" //位置id
				 			,   "oid"
				 			,   "rqtype"//请求广告位类型
				 			,   "rqcount"//广告请求数量
				 			,   "rqtime"//请求时间
				 			,   "adtype"//广告类型
				 			,   "clktype"//点击类型
				 			
		,   "w"//广告位宽
		,   "h"//广告位高
		,   "pk"//应用包名
		,   "pn"//应用名
		,   "pv"//应用版本号
		,   "debug"//是否是调试环境
		,   "devtype"//当前设备类型
		,   "brd"//设备品牌
		,   "mode"//设备型号
		,   "aid"//设备AndroidID
		,   "imei"//IMEI码
		,   "sim"//sim卡号
		,   "imsi"//imsi信息
		,   "uuid"//uuid
		,   "os"//系统
		,   "osv"//系统版本
		,   "net"//网络状态
		,   "ip"//当前IP地址
		,   "ope"//网络运营商
		,   "mac"//mac地址
		,   "ssid"//wifi名称
		,   "iccid"//iccid
		,   "bssid"//wifi mac地址
		,   "rssi"//rssi 信号强度
		
		,   "den"//屏幕密度
		,   "sw"//屏幕宽度
		,   "sh"//屏幕高度
		,   "ori"//屏幕旋转
		,   "ua"//浏览器ua值
		,   "lng"//经度
		,   "lat"//纬度
		,   "lan"//当前语言
		,   "number"//当前手机号码
		,   "channel"//渠道号
		};

		/*
		 * =============基本参数============
		 */
		String[] keyValues = { "2.43"//dbtapi版本
				, Integer.toString(adapterId)//第三方id
				, publisherId//广告位id
				, locationId //位置id
				, APPID_3
				, positionType//请求广告位类型
				, DBTCount//广告请求数量
				, String.valueOf(ts)//请求时间
				, dbttype//广告类型
				, dbtclickadstype//点击类型

		, Integer.toString(DBTParamesUtil.getAdWidth(positionType))//广告位宽
		, Integer.toString(DBTParamesUtil.getAdHeight(positionType))//广告位高
		, DBTParamesUtil.getAppPackageName(context)//应用包名
		, DBTParamesUtil.getAppName(context)//应用名
		, Integer.toString(DBTParamesUtil.getAppVersion(context))//应用版本号
		, Boolean.toString(DBTParamesUtil.getAppIsDebug())//是否是调试环境
		, Integer.toString(DBTParamesUtil.getDeviceType(context))//当前设备类型
		, DBTParamesUtil.getDeviceBrand()//设备品牌
		, DBTParamesUtil.getDeviceMode()//设备型号
		, DBTParamesUtil.getAndroidID(context)//设备AndroidID
		, DBTParamesUtil.getDeviceIMEI(context)//IMEI码
		, DBTParamesUtil.getDeviceSIM(context)//sim卡号
		, DBTParamesUtil.getDeviceIMSI(context)//imsi信息
		, DBTParamesUtil.getDeviceUUID(context)//uuid
		, Integer.toString(DBTParamesUtil.getDeviceOS())//系统
		, DBTParamesUtil.getDeviceOSVersion(context)//系统版本
		, DBTParamesUtil.getDeviceNetWork(context)//网络状态
		, DBTParamesUtil.getDeviceIP(context)//当前IP地址
		, Integer.toString(DBTParamesUtil.getDeviceOperators(context))//网络运营商
		, DBTParamesUtil.getDeviceMac()//mac地址
		, DBTParamesUtil.getNetSSID(context)//wifi名称
		, DBTParamesUtil.getDeviceAndroidICCID(context)//iccid
		, DBTParamesUtil.getNetBSSID(context)//wifi mac地址
		, Integer.toString(DBTParamesUtil.getWifiRssi(context))//rssi 信号强度

		, Float.toString(DBTParamesUtil.getDeviceDensity(context))//屏幕密度
		, Integer.toString(DBTParamesUtil.getDeviceSceenWidth(context))//屏幕宽度
		, Integer.toString(DBTParamesUtil.getDeviceSceenHeight(context))//屏幕高度
		, DBTParamesUtil.isScreenChange(context)//屏幕旋转
		, DBTParamesUtil.getDeviceUA(context)//浏览器ua值
		,String.valueOf(DBTLocationUtil.getInstance(context).getLongitude())//经度
		,String.valueOf(DBTLocationUtil.getInstance(context).getLatitude())//纬度
		,UserApp.getAppLanguage(context)//当前语言
		,DBTParamesUtil.getNumber(context) //当前 手机号码
		,DBTParamesUtil.getAppChannel()//渠道号
		};
		
		// The loop is bounded by key.length, so a value array shorter than the key array throws
		// ArrayIndexOutOfBoundsException and extra values are silently dropped; both arrays hold
		// 44 entries here.
		for(int i=0;i<key.length; i++){
				params.put(key[i], keyValues[i]);
		}
		
		return params;

	}
	
	/**
	 * 
	 * 方法描述：（访问API服务器相关参数）
	 * @param context
	 * @param adapterId
	 * @param positionType
	 * @param publisherId
	 * @param locationId
	 * @param dbttype
	 * @param dbtclickadstype
	 * @return: Map<String,Object>
	 */
	public static Map<String, Object> getURLParames(Context context, int adapterId, String positionType, String publisherId,
            String locationId, 
            String dbttype, 
            String dbtclickadstype) {
		// Same pairing as getURLParamesBan, but values keep their types: dbtver is the Float 2.43,
		// AdapterID an Integer, rqtime a Long taken at call time, while debug and density stay
		// Strings. It has no rssi or channel, and it sends the static language field as lan.
		Map<String, Object> params = new HashMap<String, Object>();
		
		/*
		 * =============基本参数============
		 */
		final String[] key = {  "dbtver"//dbtapi版本
								,   "AdapterID"//第三方id
								,   "pid"//广告位id
								,   "lid" //位置id
								,   "oid"
								,   "rqtype"//请求广告位类型
								,   "rqcount"//广告请求数量
								,   "rqtime"//请求时间
								,   "adtype"//广告类型
								,   "clktype"//点击类型
								,   "w"//广告位宽
								,   "h"//广告位高
								,   "pk"//应用包名
								,   "pn"//应用名
								,   "pv"//应用版本号
								,   "debug"//是否是调试环境
								,   "devtype"//当前设备类型
								,   "brd"//设备品牌
								,   "mode"//设备型号
								,   "aid"//设备AndroidID
								,   "imei"//IMEI码
								,   "sim"//sim卡号
								,   "imsi"//imsi信息
								,   "uuid"//uuid
								,   "os"//系统
								,   "osv"//系统版本
								,   "net"//网络状态
								,   "ip"//当前IP地址
								,   "ope"//网络运营商
								,   "mac"//mac地址
								,   "ssid"//wifi名称
								,   "iccid"//iccid
								,   "bssid"//wifi mac地址
								,   "den"//屏幕密度
								,   "sw"//屏幕宽度
								,   "sh"//屏幕高度
								,   "ori"//屏幕旋转
								,   "ua"//浏览器ua值
								,   "lng"//经度
								,   "lat"//纬度
								,   "lan"//当前语言
								,   "number"//当前手机号码
		};
		/*
		 * =============基本参数============
		 */
		Object[] keyValues = { Float.parseFloat("2.43")//dbtapi版本
				,adapterId//第三方id
				, publisherId//广告位id
				, locationId //位置id
				, APPID_3
				, positionType//请求广告位类型
				, DBTCount//广告请求数量
				, System.currentTimeMillis()//请求时间
				, dbttype//广告类型
				, dbtclickadstype//点击类型

		, DBTParamesUtil.getAdWidth(positionType)//广告位宽
		,DBTParamesUtil.getAdHeight(positionType)//广告位高
		, DBTParamesUtil.getAppPackageName(context)//应用包名
		, DBTParamesUtil.getAppName(context)//应用名
		,DBTParamesUtil.getAppVersion(context)//应用版本号
		, Boolean.toString(DBTParamesUtil.getAppIsDebug())//是否是调试环境
		,DBTParamesUtil.getDeviceType(context)//当前设备类型
		, DBTParamesUtil.getDeviceBrand()//设备品牌
		, DBTParamesUtil.getDeviceMode()//设备型号
		, DBTParamesUtil.getAndroidID(context)//设备AndroidID
		, DBTParamesUtil.getDeviceIMEI(context)//IMEI码
		, DBTParamesUtil.getDeviceSIM(context)//sim卡号
		, DBTParamesUtil.getDeviceIMSI(context)//imsi信息
		, DBTParamesUtil.getDeviceUUID(context)//uuid
		,DBTParamesUtil.getDeviceOS()//系统
		, DBTParamesUtil.getDeviceOSVersion(context)//系统版本
		, DBTParamesUtil.getDeviceNetWork(context)//网络状态
		, DBTParamesUtil.getDeviceIP(context)//当前IP地址
		,DBTParamesUtil.getDeviceOperators(context)//网络运营商
		, DBTParamesUtil.getDeviceMac()//mac地址
		, DBTParamesUtil.getNetSSID(context)//wifi名称
		, DBTParamesUtil.getDeviceAndroidICCID(context)//iccid
		, DBTParamesUtil.getNetBSSID(context)//wifi mac地址

		, Float.toString(DBTParamesUtil.getDeviceDensity(context))//屏幕密度
		,DBTParamesUtil.getDeviceSceenWidth(context)//屏幕宽度
		,DBTParamesUtil.getDeviceSceenHeight(context)//屏幕高度
		, DBTParamesUtil.isScreenChange(context)//屏幕旋转
		, DBTParamesUtil.getDeviceUA(context)//浏览器ua值
		,String.valueOf(DBTLocationUtil.getInstance(context).getLongitude())//经度
		,String.valueOf(DBTLocationUtil.getInstance(context).getLatitude())//纬度
		,language//当前语言
		,DBTParamesUtil.getNumber(context) //当前 手机号码
		};
		
		// 42 keys against 42 values; the same length rule applies as in getURLParamesBan.
		for(int i=0;i<key.length; i++){
				params.put(key[i], keyValues[i]);
		}
		
		return params;

	}

	/**
	 * Sent as oid in both maps; whatever a caller assigns here is used by every later request.
	 */
	public static String APPID_3 = "000000";
	/**
	 * Only getURLParames reads this field; getURLParamesBan asks UserApp for the language.
	 */
	public static String language="zh";
}
