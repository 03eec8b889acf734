package com.weltaria.ad;

import android.content.Context;

/** Stand-in for the DianLe video ad SDK adapter (not the real SDK); see StandInVideoAdapter. */
public class DianLeVideoAdapter extends StandInVideoAdapter {

	/** Set by the host to make this adapter report an init error. */
	public static boolean failInit = false;

	public DianLeVideoAdapter(Context context, VideoListener listener) {
		super(listener, VideoPlatType.DianLe, failInit);
	}
}
