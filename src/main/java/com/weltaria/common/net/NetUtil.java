package com.weltaria.common.net;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class NetUtil {

	/** UTF-8 表单编码 */
	public static String urlEncode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
