/*
 * Drives the GDT banner, interstitial and splash adapters against native ads the host hands to the
 * SDK. It checks the notices each adapter adds to told, in order, the views each adapter builds,
 * and the exposure and click counts of the ad. Other tests count Volley's network threads to check
 * the image queue, and walk the failure paths: no ad, no picture, a key that is not JSON, and no
 * activity.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUCustomAdapter;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
import com.android.volley.NetworkDispatcher;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.taobao.newxp.network.SDKEntity;
import com.weltaria.ads.afp.custom.GDTSplashCustomAdapter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

/** The GDT native banner, interstitial and splash, through their adapters. */
public class GdtAdaptersTest extends HostedTest {

	@Test
	public void nativeBannerDrawsPictureTitleTextAndIconInAWhiteContainer() throws Exception {
		NativeADDataRef ad = host.nativeAd(true);
		// request returns as soon as told holds anything, so this checks that the first and only
		// notice is a success.
		assertEquals(Arrays.asList("RequestAdSuccess"), request("GDTBannerCustomAdapter").told);
		ViewGroup container = (ViewGroup) host.activity.bannerSlot.getChildAt(0);
		// 0xFFFFFFFF is opaque white in ARGB.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) container.getBackground()).getColor());
		ViewGroup ad0 = (ViewGroup) container.getChildAt(0);
		final ImageView picture = ad0.findViewById(1);
		// ImageLoader hands its answers on 100 ms later, on the main looper's clock
		AdHost.waitFor(() -> {
			// The paused main looper does not move its clock by itself, so each poll advances it
			// 100 ms to let that delayed delivery run; without this the wait would run out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return picture.getDrawable() != null;
		}, 5000);
		assertNotNull("picture fetched through Volley", picture.getDrawable());
		assertNotNull(AdHost.withText(ad0, "Native title"));
		assertNotNull(AdHost.withText(ad0, "Native text"));
		assertTrue(ad0.getChildAt(3) instanceof ImageView);
		assertTrue(AdHost.tapAd(host.activity.bannerSlot));
		assertEquals(1, ad.exposures);
		assertEquals(1, ad.clicks);
	}

	@Test
	public void nativeInterstitialOverlayShowsClicksAndCloses() throws Exception {
		NativeADDataRef ad = host.nativeAd(true);
		MMUInterstitialCustomAdapter adapter = (MMUInterstitialCustomAdapter) request("GDTInterstitialCustomAdapter");
		assertNull(host.overlay());
		adapter.startShowAd();
		assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess"), adapter.told);
		Button close = host.overlay().findViewById(2);
		assertNotNull("close drawn from ic_ad_close", close.getBackground());
		assertTrue(AdHost.tapAd(host.overlay()));
		assertEquals(1, ad.clicks);
		// performClick returns true only when a click listener is set, so this also checks that
		// the close button is wired.
		assertTrue(close.performClick());
		assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess", "Clicked", "Closed"), adapter.told);
		assertNull(host.overlay());
	}

	@Test
	public void nativeSplashCountsDownFiveSecondsThenCloses() throws Exception {
		host.nativeAd(true);
		MMUCustomAdapter adapter = request("GDTSplashCustomAdapter");
		// A splash reports ShowSuccess straight away, with no RequestAdSuccess before it.
		assertEquals(Arrays.asList("ShowSuccess"), adapter.told);
		assertNotNull("ic_ad_skip shown", ((ImageView) ((ViewGroup) host.overlay()).getChildAt(2)).getDrawable());
		assertNotNull(AdHost.withText(host.overlay(), "5"));
		AdHost.waitFor(() -> AdHost.withText(host.overlay(), "3") != null, 3000);
		assertEquals(Arrays.asList("ShowSuccess"), adapter.told);
		AdHost.waitFor(() -> adapter.told.size() == 2, 5000);
		assertEquals(Arrays.asList("ShowSuccess", "Closed"), adapter.told);
		assertNull(host.overlay());
		// Requesting again on the same adapter must start a new countdown, not resume the finished
		// one.
		adapter.startRequestAd();
		AdHost.waitFor(() -> host.overlay() != null, 2000);
		assertNotNull("the next splash counts from 5 again", AdHost.withText(host.overlay(), "5"));
	}

	/**
	 * Counts live threads that are Volley NetworkDispatchers; Volley's default RequestQueue starts
	 * four of them, so each queue adds 4 to this count.
	 */
	private static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void aNativeAdapterKeepsOneImageQueueAndStopsItAtCleanup() throws Exception {
		host.nativeAd(true);
		long before = volleyThreads();
		MMUCustomAdapter adapter = request("GDTBannerCustomAdapter");
		adapter.startRequestAd();
		AdHost.waitFor(() -> adapter.told.size() == 2, 5000);
		// Two requests on one adapter that keeps one queue give before + 4; a queue per request
		// would give before + 8.
		assertEquals("one queue for both requests", before + 4, volleyThreads());
		adapter.onFinishClearCache();
		// Stopping a queue only asks its dispatcher threads to quit, so their count drops back to
		// before some time later, hence the wait.
		AdHost.waitFor(() -> volleyThreads() == before, 5000);
		assertEquals(before, volleyThreads());
	}

	@Test
	public void noAdOrNoPictureFailsAndSkipClosesAtOnce() throws Exception {
		// This test has handed in no native ad yet, so loadAD answers onNoAD.
		assertEquals("no ad", Arrays.asList("RequestAdFail"), request("GDTInterstitialCustomAdapter").told);
		host.nativeAd(false);
		assertEquals("no picture", Arrays.asList("RequestAdFail"), request("GDTBannerCustomAdapter").told);
		assertEquals("no picture", Arrays.asList("RequestAdFail"), request("GDTSplashCustomAdapter").told);
		MMUInterstitialCustomAdapter interstitial = (MMUInterstitialCustomAdapter) request("GDTInterstitialCustomAdapter");
		assertEquals("no picture", Arrays.asList("RequestAdFail"), interstitial.told);
		interstitial.startShowAd();
		assertNull("no overlay without a close button", host.overlay());
		// getAPPID returns the ration key as given, so the adapter gets the text notjson, and the
		// test expects a failure for it.
		assertEquals("key not JSON", Arrays.asList("RequestAdFail"), request("GDTSplashCustomAdapter", "notjson").told);
		MMUCustomAdapter noActivity = new GDTSplashCustomAdapter(new MMUConfigInterface() {
			public Activity getActivity() { return null; }
			public ViewGroup getBannerSlot() { return null; }
		}, new SDKEntity.Ration(KEY));
		noActivity.startRequestAd();
		assertEquals("no activity", Arrays.asList("RequestAdFail"), noActivity.told);
		// loadAD serves from the start of ADS, so the no-picture ad handed in above is cleared to
		// keep it from being served again.
		com.qq.e.ads.nativ.NativeAD.ADS.clear();
		host.nativeAd(true);
		MMUCustomAdapter adapter = request("GDTSplashCustomAdapter");
		assertTrue(AdHost.tapClose(host.overlay()));
		assertEquals(Arrays.asList("ShowSuccess", "Closed"), adapter.told);
		assertNull(host.overlay());
	}
}
