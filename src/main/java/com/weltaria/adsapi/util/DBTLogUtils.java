/*
 * Gates every Android log call behind the shared static isDebug switch, so nothing reaches logcat
 * until some caller sets it to true. Each method picks a fixed tag: the i_B, i_I, i_C and i_S
 * variants use their own tags and the rest use TAG. The two-argument forms concatenate both
 * strings before logging them.
 */
package com.weltaria.adsapi.util;

import android.util.Log;

public class DBTLogUtils {
	/**
	 * Off by default; it is public and static, so one assignment anywhere turns logging on or off
	 * for every caller at once.
	 */
	public static boolean isDebug = false;

	private static final String TAG = "API";
	private static final String TAGB = "DBTBAPI";
	private static final String TAGI = "DBTIAPI";
	private static final String TAGC = "CONFIGAPI";
	private static final String TAGS = "DBTSAPI";

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void i_B(String msg) {
		if (isDebug)
			Log.i(TAGB, msg);
	}

	public static void i_I(String msg) {
		if (isDebug)
			Log.i(TAGI, msg);
	}
	
	public static void i_C(String msg) {
		if (isDebug)
			Log.i(TAGC, msg);
	}

	public static void i_S(String msg) {
		if (isDebug)
			Log.i(TAGS, msg);
	}
	
	public static void i(String msg, String msg1) {
		if (isDebug)
			Log.i(TAG, msg + msg1);
	}

	public static void i_B(String msg, String msg1) {
		if (isDebug)
			Log.i(TAGB, msg + msg1);
	}

	public static void i_I(String msg, String msg1) {
		if (isDebug)
			Log.i(TAGI, msg + msg1);
	}

	public static void i_S(String msg, String msg1) {
		if (isDebug)
			Log.i(TAGS, msg + msg1);
	}

	public static void i_C(String msg, String msg1) {
		if (isDebug)
			Log.i(TAGC, msg + msg1);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void e(String msg, String e) {
		if (isDebug)
			Log.e(TAG, msg + e);
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}

	public static void w(String msg) {
		if (isDebug)
			Log.w(TAG, msg);
	}
	
	/**
	 * Writes at WARN priority through Log.println rather than Log.w.
	 */
	public static void print(String msg) {
		if (isDebug)
			Log.println(Log.WARN, TAG, msg);
	}
	
}
