/*
 * Holds one Volley request queue built on the application context, shared by callers such as
 * DBTCommon's tracking requests.
 */
package com.weltaria.adsapi.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用内共用的一个Volley请求队列
 */
public class VolleySingleton {

	private static VolleySingleton instance;
	private final Context appContext;
	private final RequestQueue requestQueue;

	private VolleySingleton(Context appContext) {
		this.appContext = appContext;
		requestQueue = Volley.newRequestQueue(appContext);
	}

	public static synchronized VolleySingleton getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance and builds a new queue. Calls that
		// pass the same context reuse the existing queue.
		if (instance == null || instance.appContext != appContext) {
			instance = new VolleySingleton(appContext);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}
}
