package com.weltaria.ad;

/**
 * Shared part of the two video ad SDK stand-ins (not the real SDKs): init reports complete and a
 * loaded video, or an init error when the host made that adapter fail; play reports success, the
 * reward and the close.
 */
public abstract class StandInVideoAdapter {

	private final VideoListener listener;
	private final VideoPlatType platType;
	private final boolean failInit;

	protected StandInVideoAdapter(VideoListener listener, VideoPlatType platType, boolean failInit) {
		this.listener = listener;
		this.platType = platType;
		this.failInit = failInit;
	}

	public void initVideo() {
		if (failInit) {
			listener.onInitError(platType, platType + " init refused");
		} else {
			listener.onInitComplete(platType, platType + " ready");
			listener.onLoadSuccess(platType);
		}
	}

	public void playVideo() {
		listener.onPlaySuccess(platType);
		listener.onReward(platType);
		listener.onPlayClose(platType);
	}
}
