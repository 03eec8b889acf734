/*
 * Runs one adapter named by the system property adapter against an AdHost and prints each step:
 * request, a show call for an interstitial that loaded, a tap on the ad, a close or skip tap, and
 * the tracking hits the server counted. The value VideoManager instead runs the rewarded-video
 * calls a game makes. The server is stopped in finally so a failing step still releases its port.
 */
package com.weltaria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alimama.config.custom.MMUCustomAdapter;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.weltaria.ad.VideoManager;
import com.weltaria.game.UserGameHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: does the host's part for one adapter and prints what the host was told.
 * mvn test -Dtest=AdHostExample -Dadapter=ApiInterstitialCustomAdapter10 -Dkey='{"APPID":"a","PLACEMENTID":"p"}'
 * -Dadapter=VideoManager runs the rewarded video as a game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHostExample {

	@Test
	public void run() throws Exception {
		String name = System.getProperty("adapter", "DBTApiBannerCustomAdapter");
		String key = System.getProperty("key", AdHost.key("demo-app", "demo-placement"));
		AdHost host = new AdHost();
		try {
			if (name.equals("VideoManager")) {
				video(host);
			} else {
				ad(host, name, key);
			}
		} finally {
			host.server.stop();
		}
	}

	private void ad(AdHost host, String name, String key) throws Exception {
		System.out.println("host: API server stand-in at " + host.server.getBase());
		// Only class names starting with GDT get a native ad queued, and it is queued before the
		// adapter is created.
		NativeADDataRef nativeAd = name.startsWith("GDT") ? host.nativeAd(true) : null;
		if (nativeAd != null) {
			System.out.println("host: handed the GDT stand-in one native ad");
		}
		final MMUCustomAdapter adapter = host.adapter(name, key);
		System.out.println("host: " + name + ".startRequestAd() with key " + key);
		adapter.startRequestAd();
		// The first wait ends on any event; only an interstitial that reported RequestAdSuccess is
		// then told to show.
		AdHost.waitFor(() -> !adapter.told.isEmpty(), 15000);
		if (adapter instanceof MMUInterstitialCustomAdapter && adapter.told.contains("RequestAdSuccess")) {
			System.out.println("host: startShowAd()");
			((MMUInterstitialCustomAdapter) adapter).startShowAd();
		}
		// Waits up to 15 s more for the ad to show or fail.
		AdHost.waitFor(() -> adapter.told.contains("ShowSuccess") || adapter.told.contains("RequestAdFail"), 15000);
		// A further 300 ms of looper time lets pictures and tracking calls finish before printing.
		AdHost.waitFor(() -> false, 300);
		System.out.println("host was told: " + adapter.told);
		System.out.print("activity holds:\n" + AdHost.describe(host.content(), "  "));
		// A failed request has nothing to tap.
		if (adapter.told.contains("RequestAdFail")) {
			return;
		}
		// An interstitial or splash sits above the slot and is tapped there; otherwise the banner
		// inside the slot is tapped.
		View ad = host.overlay() != null ? host.overlay() : host.activity.bannerSlot;
		System.out.println("host: taps the ad: " + AdHost.tapAd(ad));
		AdHost.waitFor(() -> false, 300);
		// A tap that opens a link is recorded by Robolectric as a started activity and read here
		// as an Intent, or null when nothing started.
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		System.out.println("host was told: " + adapter.told + "; started: " + (started == null ? "nothing" : started));
		// Close or skip is tried only while an overlay is still shown, which is not the case after
		// an ad that closed on its click.
		if (host.overlay() != null) {
			System.out.println("host: taps close/skip: " + AdHost.tapClose(host.overlay()));
			AdHost.waitFor(() -> false, 300);
			System.out.println("host was told: " + adapter.told);
			System.out.print("activity holds:\n" + AdHost.describe(host.content(), "  "));
		}
		if (nativeAd != null) {
			System.out.println("GDT stand-in counted exposures " + nativeAd.exposures + ", clicks " + nativeAd.clicks);
		}
		// The paths are spelled as the server counts them, Track_Colse included.
		System.out.println("tracking hits on the API server: show " + host.server.hits("/track/Track_Show")
				+ ", click " + host.server.hits("/track/Track_Click") + ", close " + host.server.hits("/track/Track_Colse"));
	}

	private void video(AdHost host) throws Exception {
		VideoManager video = new VideoManager();
		System.out.println("game: initVideo");
		video.initVideo(host.activity);
		// Advances the main looper by one simulated second so posted and delayed work runs before
		// the state is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("game: button status " + UserGameHelper.videoButtonStatus + ", isShowVideo "
				+ video.isShowVideo() + ", isVideoReady " + video.isVideoReady(host.activity));
		System.out.println("game: showVideo");
		video.showVideo(host.activity);
		// A second simulated second lets the video's callbacks run before the rewards are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("game: rewards " + UserGameHelper.rewards);
	}
}
