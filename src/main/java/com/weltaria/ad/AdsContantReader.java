/*
 * Reads a boolean flag from application meta-data through UserApp.getMetaData, and uses the
 * caller's default when the key is missing.
 */
package com.weltaria.ad;

import com.weltaria.common.UserApp;

/**
 * 广告常量：应用清单中application的meta-data
 */
public class AdsContantReader {

	public static boolean getAdsContantValueBool(String name, boolean defaultValue) {
		Object value = UserApp.getMetaData(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}
}
