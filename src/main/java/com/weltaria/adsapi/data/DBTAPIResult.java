/*
 * Mutable holder for one API ad. Its setters fill it field by field, and the views and DBTCommon
 * read it. Any field the response omits keeps its Java default or the initial value given below.
 */
package com.weltaria.adsapi.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条API广告的数据，字段由DBTResponseUtil.sourceData填入；没有返回的字段保持默认值
 */
public class DBTAPIResult {
	private String adType;
	private String url;
	/**
	 * Close button size in the ad's own units. DBTIViewUI halves it and treats the result as dp,
	 * so 60 becomes 30 dp. A value of 0 or less means wrap content.
	 */
	private int closeBtnWdith;
	private int closeBtnHeight;
	private int width;
	private int height;
	private String logoUrl;
	private String title;
	private String subhead;
	private String text;
	/**
	 * The background stays white unless the response supplies a colour.
	 */
	private String bgcolor = "#FFFFFF";
	private String iconUrl;
	/**
	 * DBTIViewUI passes this value to DBTCommon.writeData as the page content itself. It therefore
	 * holds HTML text, which is saved to a file and loaded from there.
	 */
	private String htmlUrl;
	/**
	 * When true, the splash skip button shows only the word, without the seconds remaining.
	 */
	private boolean hiddenCountDown;
	/**
	 * DBTSViewUI rounds this up to whole seconds: the default 5000 gives 5, and 4500 also gives 5.
	 */
	private int countDown = 5 * 1000;// 毫秒
	/**
	 * When true, a tap on the picture ad reports the click and then closes the interstitial.
	 */
	private boolean isClickClose;
	/**
	 * Decides whether DBTIViewUI adds a close button at the top-right corner of the ad.
	 */
	private boolean isShowCloseButton;
	private boolean isShowWebView;
	private boolean isDeBug;
	private int closeType;
	private String actionType;
	/**
	 * Action data for a click. DBTCommon.clickAction opens the string stored under the key "atu"
	 * when it is non-empty.
	 */
	private Map<String, Object> urlAction = new HashMap<String, Object>();
	private Map<String, Object> DLtracking = new HashMap<String, Object>();
	/**
	 * Maps a track type such as Track_Show to a list of URL strings, which DBTCommon.getTrackURL
	 * casts without checking. These maps start empty, but setters may replace them with null, and
	 * getTrackURL returns null for a null tracking map.
	 */
	private Map<String, Object> tracking = new HashMap<String, Object>();
	private int beginTime;
	private int accesstime;
	private int installTime;
	private int openTime;
	private int showTime;
	private int clicktime;
	private int closeTime;
	private int trackTime;

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCloseBtnWdith() {
		return closeBtnWdith;
	}

	public void setCloseBtnWdith(int closeBtnWdith) {
		this.closeBtnWdith = closeBtnWdith;
	}

	public int getCloseBtnHeight() {
		return closeBtnHeight;
	}

	public void setCloseBtnHeight(int closeBtnHeight) {
		this.closeBtnHeight = closeBtnHeight;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public boolean getHiddenCountDown() {
		return hiddenCountDown;
	}

	public void setHiddenCountDown(boolean hiddenCountDown) {
		this.hiddenCountDown = hiddenCountDown;
	}

	public int getCountDown() {
		return countDown;
	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public boolean getIsClickClose() {
		return isClickClose;
	}

	public void setIsClickClose(boolean isClickClose) {
		this.isClickClose = isClickClose;
	}

	public boolean getIsShowCloseButton() {
		return isShowCloseButton;
	}

	public void setIsShowCloseButton(boolean isShowCloseButton) {
		this.isShowCloseButton = isShowCloseButton;
	}

	public boolean getIsShowWebView() {
		return isShowWebView;
	}

	public void setIsShowWebView(boolean isShowWebView) {
		this.isShowWebView = isShowWebView;
	}

	public boolean getIsDeBug() {
		return isDeBug;
	}

	public void setIsDeBug(boolean isDeBug) {
		this.isDeBug = isDeBug;
	}

	public void setCloseType(int closeType) {
		this.closeType = closeType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public Map<String, Object> getUrlAction() {
		return urlAction;
	}

	public void setUrlAction(Map<String, Object> urlAction) {
		this.urlAction = urlAction;
	}

	public void setDLtracking(Map<String, Object> DLtracking) {
		this.DLtracking = DLtracking;
	}

	public Map<String, Object> getTracking() {
		return tracking;
	}

	public void setTracking(Map<String, Object> tracking) {
		this.tracking = tracking;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public void setAccesstime(int accesstime) {
		this.accesstime = accesstime;
	}

	public void setInstallTime(int installTime) {
		this.installTime = installTime;
	}

	public void setOpenTime(int openTime) {
		this.openTime = openTime;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getClicktime() {
		return clicktime;
	}

	public void setClicktime(int clicktime) {
		this.clicktime = clicktime;
	}

	public int getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(int closeTime) {
		this.closeTime = closeTime;
	}

	public void setTrackTime(int trackTime) {
		this.trackTime = trackTime;
	}
}
