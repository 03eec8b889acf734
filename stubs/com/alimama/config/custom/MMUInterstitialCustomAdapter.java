package com.alimama.config.custom;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

/**
 * Stand-in for the ad-mediation SDK's interstitial adapter base (not the real SDK).
 */
public abstract class MMUInterstitialCustomAdapter extends MMUCustomAdapter {

	public MMUInterstitialCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}

	public abstract void startShowAd();

	public abstract void sendAdapterCancel();
}
