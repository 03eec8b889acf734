package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GDT ad SDK's native ad loader (not the real SDK). It serves the native ads that
 * the host has put into {@link #ADS}, up to the count asked for, on the main thread; with none it
 * answers onNoAD.
 */
public class NativeAD {

	/** Error code of onNoAD when the host has handed in no ad. */
	public static final int NO_AD = 501;
	/** The native ads the host hands to the SDK. */
	public static final List<NativeADDataRef> ADS = new ArrayList<NativeADDataRef>();

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> list);

		void onNoAD(int errorCode);

		void onADStatusChanged(NativeADDataRef ad);

		void onADError(NativeADDataRef ad, int errorCode);
	}

	private final NativeAdListener listener;

	/**
	 * appId and posId are ignored in this stub; the GDT SDK uses them to request ads for that
	 * placement.
	 */
	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.listener = listener;
	}

	public void setBrowserType(BrowserType browserType) {
	}

	public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
	}

	public void loadAD(final int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ADS.isEmpty()) {
					listener.onNoAD(NO_AD);
				} else {
					listener.onADLoaded(new ArrayList<NativeADDataRef>(ADS.subList(0, Math.min(count, ADS.size()))));
				}
			}
		});
	}
}
