package com.alimama.config.custom;

import android.app.Activity;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad-mediation SDK's custom-adapter base (not the real SDK). It gives an adapter
 * its activity and key, and keeps what the adapter told the host, in order, in {@link #told}.
 */
public abstract class MMUCustomAdapter {

	private final MMUConfigInterface config;
	private final SDKEntity.Ration ration;
	/** What the adapter told the host: RequestAdSuccess, RequestAdFail, ShowSuccess, Clicked, Closed. */
	public final List<String> told = new ArrayList<String>();

	public MMUCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		this.config = config;
		this.ration = ration;
	}

	public Activity getMMUActivity() {
		return config.getActivity();
	}

	protected MMUConfigInterface getConfig() {
		return config;
	}

	/** The ration's key, the JSON {"APPID":…,"PLACEMENTID":…}. */
	public String getAPPID() {
		return ration.key;
	}

	public void notifyMMUAdRequestAdSuccess() {
		told.add("RequestAdSuccess");
	}

	public void notifyMMUAdRequestAdFail() {
		told.add("RequestAdFail");
	}

	public void notifyMMUAdShowSuccess() {
		told.add("ShowSuccess");
	}

	public void notifyMMUAdClicked() {
		told.add("Clicked");
	}

	public void notifyMMUAdCloseed() {
		told.add("Closed");
	}

	public abstract void startRequestAd();

	public abstract void onFinishClearCache();
}
