/*
 * Gathers the values sent with an API ad request: ad slot sizes per position type; the app's
 * package, name, version and channel; and device details such as model, identifiers, network,
 * Wi-Fi and screen metrics. Telephony and Wi-Fi reads catch SecurityException, so a missing
 * permission gives "" or 0 instead of a crash. It also converts dp to pixels and starts request
 * timeouts.
 */
package com.weltaria.adsapi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.weltaria.common.UserApp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 请求API时的广告位、应用和设备参数。设备不提供的值（无权限、无SIM卡、无WiFi）为""或0
 */
public class DBTParamesUtil {

	private static final int REQUEST_TIMEOUT = 10 * 1000;// 请求超时（毫秒）

	/**
	 * Position types ban and itst are 600 wide and splash is 640; any other type gives 0.
	 */
	public static int getAdWidth(String positionType) {
		if ("ban".equals(positionType) || "itst".equals(positionType)) {
			return 600;
		}
		return "splash".equals(positionType) ? 640 : 0;
	}

	/**
	 * Heights are 100 for ban, 500 for itst and 960 for splash, and 0 otherwise. DBTIViewUI halves
	 * the itst size into dp.
	 */
	public static int getAdHeight(String positionType) {
		if ("ban".equals(positionType)) {
			return 100;
		}
		if ("itst".equals(positionType)) {
			return 500;
		}
		return "splash".equals(positionType) ? 960 : 0;
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static int getAppVersion(Context context) {
		try {
			// versionCode is the integer version; if the package cannot be found the result is 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean getAppIsDebug() {
		return DBTLogUtils.isDebug;
	}

	/** 1：手机，2：平板 */
	public static int getDeviceType(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// LARGE and XLARGE both count as tablets, because the size constants increase with screen
		// size.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
	}

	public static String getDeviceBrand() {
		return nonNull(Build.BRAND);
	}

	public static String getDeviceMode() {
		return nonNull(Build.MODEL);
	}

	public static String getAndroidID(Context context) {
		return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getDeviceIMEI(Context context) {
		try {
			return nonNull(telephony(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceSIM(Context context) {
		try {
			return nonNull(telephony(context).getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceIMSI(Context context) {
		try {
			return nonNull(telephony(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** SIM卡的ICCID即其序列号 */
	public static String getDeviceAndroidICCID(Context context) {
		return getDeviceSIM(context);
	}

	public static String getNumber(Context context) {
		try {
			return nonNull(telephony(context).getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 首次生成后保存在共享参数中 */
	public static String getDeviceUUID(Context context) {
		// The first call saves a random UUID under DBTDeviceUUID, so later calls return the same
		// value until that preference is cleared.
		String uuid = UserApp.getSharePrefParamValue(context, "DBTDeviceUUID", "");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			UserApp.setSharePrefParamValue(context, "DBTDeviceUUID", uuid);
		}
		return uuid;
	}

	/** 1：Android */
	public static int getDeviceOS() {
		return 1;
	}

	public static String getDeviceOSVersion(Context context) {
		return nonNull(Build.VERSION.RELEASE);
	}

	/** wifi、移动网络的制式名称，无网络时为"" */
	public static String getDeviceNetWork(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		// A mobile connection reports its subtype name, for example LTE; a non-Wi-Fi network with
		// no subtype name gives "".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : nonNull(info.getSubtypeName());
	}

	public static String getDeviceIP(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Takes the first non-loopback IPv4 address, recognised by its four-byte form,
					// in interface enumeration order. Any exception, including a null interface
					// list, gives "".
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** SIM卡的MCC+MNC，如46000；没有时为0 */
	public static int getDeviceOperators(Context context) {
		try {
			// The MCC and MNC string is parsed as a number, so 46000 stays 46000. An empty or
			// missing operator fails to parse and gives 0, and a leading zero is dropped.
			return Integer.parseInt(telephony(context).getSimOperator());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDeviceMac() {
		try {
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder buf = new StringBuilder();
			for (byte b : mac) {
				// %02x prints each byte as two lowercase hex digits, with colons between bytes, so
				// the bytes 0xAC and 0x1F give ac:1f.
				buf.append(buf.length() == 0 ? "" : ":").append(String.format("%02x", b));
			}
			return buf.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static WifiInfo wifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			return wm == null ? null : wm.getConnectionInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getNetSSID(Context context) {
		WifiInfo info = wifiInfo(context);
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return "";
		}
		// Android returns the SSID wrapped in double quotes, so "Home" becomes Home; an unknown
		// SSID gives "".
		return ssid.replace("\"", "");
	}

	public static String getNetBSSID(Context context) {
		WifiInfo info = wifiInfo(context);
		return info == null ? "" : nonNull(info.getBSSID());
	}

	public static int getWifiRssi(Context context) {
		WifiInfo info = wifiInfo(context);
		// Signal strength in dBm, so 0 here also means that no Wi-Fi info was available.
		return info == null ? 0 : info.getRssi();
	}

	public static float getDeviceDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getDeviceSceenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceSceenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 屏幕方向：1竖屏，2横屏 */
	public static String isScreenChange(Context context) {
		return String.valueOf(context.getResources().getConfiguration().orientation);
	}

	public static String getDeviceUA(Context context) {
		try {
			return nonNull(WebSettings.getDefaultUserAgent(context));
		} catch (Exception e) {
			// If the WebView user agent cannot be read, the system http.agent property is used
			// instead.
			return nonNull(System.getProperty("http.agent"));
		}
	}

	/** 渠道号（清单meta-data Channel），没有时为"" */
	public static String getAppChannel() {
		Object channel = UserApp.getMetaData("Channel");
		return channel == null ? "" : channel.toString();
	}

	public static int changeDensity(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 300 dp at density
		// 2.0 gives 600, and 10.5 dp at density 1.5 gives 15.75, which rounds to 16.
		return (int) (dp * getDeviceDensity(context) + 0.5f);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 请求超时计时：超时后执行一次task；请求结束时由调用方cancel */
	public static Timer startTimeout(Context context, TimerTask task) {
		// A daemon timer does not keep the process alive. The task runs once on the timer's own
		// thread, not on the main thread.
		Timer timer = new Timer(true);
		timer.schedule(task, REQUEST_TIMEOUT);
		return timer;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
