package com.alimama.config.custom;

import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

/**
 * Stand-in for the ad-mediation SDK's banner adapter base (not the real SDK).
 */
public abstract class MMUBannerCustomAdapter extends MMUCustomAdapter {

	public MMUBannerCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}

	/** Puts the adapter's container into the host's banner slot. */
	public void addAdView(View view) {
		getConfig().getBannerSlot().addView(view);
	}
}
