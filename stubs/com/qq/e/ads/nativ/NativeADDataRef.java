package com.qq.e.ads.nativ;

import android.view.View;

/**
 * Stand-in for one native ad of the GDT ad SDK (not the real SDK). The host builds it from its
 * own title, text and image addresses; it is no app download, and it counts exposures and clicks.
 */
public class NativeADDataRef {

	private final String title;
	private final String desc;
	private final String imgUrl;
	private final String iconUrl;
	public int exposures = 0;
	public int clicks = 0;

	public NativeADDataRef(String title, String desc, String imgUrl, String iconUrl) {
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.iconUrl = iconUrl;
	}

	/**
	 * Always false in this stub, unlike the GDT SDK, where it marks app-download ads.
	 */
	public boolean isAPP() {
		return false;
	}

	public int getAPPScore() {
		return 0;
	}

	public int getAPPStatus() {
		return 0;
	}

	public long getDownloadCount() {
		return 0;
	}

	public long getProgress() {
		return 0;
	}

	public double getAPPPrice() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void onExposured(View view) {
		exposures++;
	}

	public void onClicked(View view) {
		clicks++;
	}
}
