/*
 * Shared helpers for API ads. They look up tracking URLs, send them after a delay through the
 * shared Volley queue, open the click target in another activity, and write H5 content to a local
 * file for a WebView to load.
 */
package com.weltaria.adsapi.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.util.StatisticsData;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * API广告的公共动作：监测地址、监测上报、点击跳转、H5落地文件
 */
public class DBTCommon {

	/** 取出广告中某一类监测（Track_Show、Track_Click、Track_Colse）的地址 */
	@SuppressWarnings("unchecked")
	public static List<String> getTrackURL(DBTAPIResult data, String trackType, int coord) {
		Map<String, Object> tracking = data.getTracking();
		// A missing track type, or a null tracking map, gives null rather than an empty list.
		return tracking == null ? null : (List<String>) tracking.get(trackType);
	}

	/** 延时delayMs后逐个上报监测地址，statKey不为空时计入统计 */
	public static void doAppearTracks(final VolleySingleton volley, final String tag, final List<String> urls,
			int delayMs, final Context context, final String statKey, final Boolean isDebug) {
		// The requests are queued from the main looper once delayMs has passed, and Volley sends
		// them in the background. The statistic is recorded as soon as they are queued, not when
		// they succeed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					// Responses are ignored; only failures are logged under the caller's tag.
					StringRequest request = new StringRequest(url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							UserApp.LogD(tag, "track fail " + error);
						}
					});
					request.setTag(tag);
					volley.addToRequestQueue(request);
				}
				if (statKey != null && statKey.length() > 0) {
					StatisticsData.getInstance().setData(context, statKey, isDebug);
				}
			}
		}, delayMs);
	}

	/** 点击动作：打开广告的跳转地址(atu) */
	public static void clickAction(Context context, DBTAPIResult data) {
		Object atu = data.getUrlAction().get("atu");
		if (atu != null && atu.toString().length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(atu.toString()));
			// NEW_TASK is needed when the context is not an Activity, such as the application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 把H5代码写入应用文件目录，返回加载它的地址 */
	public static String writeData(String fileName, String html) {
		File file = new File(UserApp.curApp().getFilesDir(), fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A null html writes an empty file. Every call with the same name overwrites the file,
			// and the URI is returned even after an I/O error.
			out.write(html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			UserApp.LogD("DBTCommon", "writeData " + e);
		}
		return Uri.fromFile(file).toString();
	}
}
