package com.weltaria.adsapi.data;

/**
 * API广告的状态与统计字段
 */
public class DBTConstant {

	/**
	 * Stages of one API ad request: start, load success or failure, then show, click and close.
	 */
	public enum APIType {
		RequestStart, LoadAPIFail, LoadAPICuccess, LoadWebImageFail, RequestSuccess, ShowAPI, ClickAPI, CloseAPI
	}

	// 统计文件名后缀（包名之后）
	public static final String FILE_INT_NAME = "_dbt_statistics_int";
	public static final String FILE_STRING_NAME = "_dbt_statistics_string";

	// Banner
	public static final String B_SHOW_RT_KEY = "B_SHOW_RT_";// API返回成功
	/**
	 * Each key is a prefix ending in an underscore. The interstitial and splash groups follow the
	 * same pattern of return, show, click and native show and click keys, but only the banner
	 * group has HTML keys.
	 */
	public static final String B_SHOW_KEY = "B_SHOW_";// 展示监测
	public static final String B_SHOW_LS_KEY = "B_SHOW_LS_";// 无展示监测地址
	public static final String B_NATIVE_SHOW_KEY = "B_NATIVE_SHOW_";// 我们的展示
	public static final String B_CLICK_KEY = "B_CLICK_";// 点击监测
	public static final String B_CLICK_LS_KEY = "B_CLICK_LS_";// 无点击监测地址
	public static final String B_NATIVE_CLICK_KEY = "B_NATIVE_CLICK_";// 我们的点击
	public static final String B_SHOW_WB_KEY = "B_SHOW_WB_";// 展示HTML
	public static final String B_SHOW_WB_SUD_KEY = "B_SHOW_WB_SUD_";// HTML展示成功

	// 插屏
	public static final String I_SHOW_RT_KEY = "I_SHOW_RT_";
	public static final String I_SHOW_KEY = "I_SHOW_";
	public static final String I_SHOW_LS_KEY = "I_SHOW_LS_";
	public static final String I_NATIVE_SHOW_KEY = "I_NATIVE_SHOW_";
	public static final String I_CLICK_KEY = "I_CLICK_";
	public static final String I_CLICK_LS_KEY = "I_CLICK_LS_";
	public static final String I_NATIVE_CLICK_KEY = "I_NATIVE_CLICK_";

	// 开屏
	public static final String S_SHOW_RT_KEY = "S_SHOW_RT_";
	public static final String S_SHOW_KEY = "S_SHOW_";
	public static final String S_SHOW_LS_KEY = "S_SHOW_LS_";
	public static final String S_NATIVE_SHOW_KEY = "S_NATIVE_SHOW_";
	public static final String S_CLICK_KEY = "S_CLICK_";
	public static final String S_CLICK_LS_KEY = "S_CLICK_LS_";
	public static final String S_NATIVE_CLICK_KEY = "S_NATIVE_CLICK_";
}
