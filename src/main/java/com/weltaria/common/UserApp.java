/*
 * Keeps the running Application in a static field so static helpers can reach it, wraps debug
 * logging, reads manifest meta-data and a private string preference store, and reports the UI
 * language. The static field is set only in onCreate, so getMetaData and getAppVerType need the
 * Application to exist first; before that app is null and they throw a NullPointerException.
 */
package com.weltaria.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 应用的Application：当前实例、日志、清单中的配置和共享参数
 */
public class UserApp extends Application {

	private static final String TAG = "UserApp";
	private static final String SHARE_PREF_NAME = "UserAppParams";
	private static UserApp app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static UserApp curApp() {
		return app;
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	/** 清单中application的meta-data，没有时为null */
	public static Object getMetaData(String name) {
		try {
			Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no application meta-data at all, so that
			// case also gives null instead of throwing.
			return metaData == null ? null : metaData.get(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 版本类型（清单meta-data AppVerType），没有时为"" */
	public static String getAppVerType() {
		Object verType = getMetaData("AppVerType");
		return verType == null ? "" : verType.toString();
	}

	public static String getSharePrefParamValue(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setSharePrefParamValue(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		context.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getAppLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
