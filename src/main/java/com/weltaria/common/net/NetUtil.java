/*
 * Form-encodes strings as UTF-8 for request parameters.
 */
package com.weltaria.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetUtil {

	/** UTF-8 表单编码 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
