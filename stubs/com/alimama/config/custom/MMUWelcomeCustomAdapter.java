package com.alimama.config.custom;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

/**
 * Stand-in for the ad-mediation SDK's splash (welcome) adapter base (not the real SDK).
 */
public abstract class MMUWelcomeCustomAdapter extends MMUCustomAdapter {

	public MMUWelcomeCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}
}
