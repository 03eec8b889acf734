/*
 * Runs every API interstitial and splash adapter through AdHost and checks the overlay they add to
 * the activity, the events the host is told, the splash countdown and skip, the close-on-click
 * option, late logo responses, html ads driven through the WebView client by hand, and the API and
 * tracking hits. Interstitials go request, then startShowAd, then the screen; splashes show as
 * soon as they are requested. Seeded cache rows pick the ad for a given adapter id and position.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alimama.config.custom.MMUCustomAdapter;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
import com.android.volley.Response;
import com.weltaria.adsapi.DBTSView;
import com.weltaria.adsapi.interfaces.DBTIViewUI;
import com.weltaria.adsapi.interfaces.DBTSViewUI;
import com.weltaria.adsapi.util.DBTFileUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The API interstitial and splash, through their adapters and screens. */
public class ApiInterstitialSplashTest extends HostedTest {

	/**
	 * One class name per interstitial adapter, each created by reflection from
	 * com.weltaria.ads.afp.custom.
	 */
	static final List<String> INTERSTITIALS = Arrays.asList("DBTApiInterstitialCustomAdapter",
			"AdViewApiInterstitialCustomAdapter", "ApiInterstitialCustomAdapter10", "ApiInterstitialCustomAdapter11",
			"ApiInterstitialCustomAdapter12", "ApiInterstitialCustomAdapter13", "ApiInterstitialCustomAdapter14",
			"ApiInterstitialCustomAdapter15", "DianLeApiInterstitialCustomAdapter", "InMobiApiInterstitialCustomAdapter",
			"JKApiInterstitialCustomAdapter", "LFApiInterstitialCustomAdapter", "UYApiInterstitialCustomAdapter",
			"YZApiInterstitialCustomAdapter", "ZXApiInterstitialCustomAdapter");
	/**
	 * Splash adapters, each expected to show with no separate show call.
	 */
	static final List<String> SPLASHES = Arrays.asList("DBTApiSplashCustomAdapter", "AdViewApiSplashCustomAdapter",
			"ApiSplashCustomAdapter10", "ApiSplashCustomAdapter11", "ApiSplashCustomAdapter12",
			"ApiSplashCustomAdapter13", "ApiSplashCustomAdapter14", "ApiSplashCustomAdapter15",
			"DianLeApiSplashCustomAdapter", "InMobiApiSplashCustomAdapter", "JKApiSplashCustomAdapter",
			"LFApiSplashCustomAdapter", "UYApiSplashCustomAdapter", "YZApiSplashCustomAdapter", "ZXApiSplashCustomAdapter");
	@Test
	public void interstitialLoadsShowsClicksAndCloses() throws Exception {
		for (String name : INTERSTITIALS) {
			MMUCustomAdapter adapter = requestAndShow(name);
			assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess"), adapter.told);
			// The overlay is the content's last child, above the banner slot.
			assertTrue(host.overlay() instanceof DBTIViewUI);
			assertTrue(AdHost.tapAd(host.overlay()));
			// The ad tap opens the link but leaves the screen up; the close tap then removes it.
			assertTrue(AdHost.tapClose(host.overlay()));
			AdHost.waitFor(() -> false, 100);
			assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess", "Clicked", "Closed"), adapter.told);
			assertNull(host.overlay());
			// Reading the started activity also takes it off Robolectric's list, so the next
			// adapter's click is read fresh.
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
		}
		// Close tracking arrives asynchronously, so it is polled before the click count is
		// checked.
		AdHost.waitFor(() -> host.server.hits("/track/Track_Colse") == INTERSTITIALS.size(), 5000);
		assertEquals(INTERSTITIALS.size(), host.server.hits("/track/Track_Click"));
	}

	private MMUCustomAdapter splash(String name) throws Exception {
		MMUCustomAdapter adapter = request(name);
		// The splash screen is added on a later looper pass, so it is waited for up to 2 s.
		AdHost.waitFor(() -> host.overlay() != null, 2000);
		return adapter;
	}

	@Test
	public void splashShowsAtOnceAndClosesWhenTheCountdownEnds() throws Exception {
		for (String name : SPLASHES) {
			MMUCustomAdapter adapter = splash(name);
			assertEquals(name, Arrays.asList("ShowSuccess"), adapter.told);
			assertTrue(host.overlay() instanceof DBTSViewUI);
			// The label starts at 跳过 5; after 4.1 s of simulated time it reads 跳过 1, and one more
			// second ends the countdown and reports Closed.
			assertTrue(AdHost.withText(host.overlay(), "跳过 5") != null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
			assertTrue(AdHost.withText(host.overlay(), "跳过 1") != null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(Arrays.asList("ShowSuccess", "Closed"), adapter.told);
			assertNull(host.overlay());
		}
	}

	@Test
	public void adWithoutCloseControlClosesOnClick() throws Exception {
		// isCc true on a seeded ad for adapter id 12 gives a screen with no close label, so the
		// tap alone reports Clicked and Closed and removes the overlay.
		host.cacheAd(12, "itst", "{\"adtype\":\"img\",\"isCc\":true,\"url\":\"" + host.server.getBase()
				+ "/img/600x500/a.png\"}", System.currentTimeMillis());
		MMUCustomAdapter adapter = requestAndShow("ApiInterstitialCustomAdapter10");
		assertNull(AdHost.withText(host.overlay(), "close"));
		assertTrue(AdHost.tapAd(host.overlay()));
		assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess", "Clicked", "Closed"), adapter.told);
		assertNull(host.overlay());
	}

	@Test
	public void splashSkipClosesAtOnceAndAHiddenCountdownStillRuns() throws Exception {
		MMUCustomAdapter adapter = splash("ApiSplashCustomAdapter11");
		// Skip closes at once, without waiting for the countdown.
		assertTrue(AdHost.withText(host.overlay(), "跳过").performClick());
		assertEquals(Arrays.asList("ShowSuccess", "Closed"), adapter.told);
		assertNull(host.overlay());

		// A countdown of -1 shows 跳过 with no number, yet the screen still closes after about 5 s.
		host.cacheAd(14, "splash", "{\"adtype\":\"img\",\"countdown\":\"-1\",\"url\":\"" + host.server.getBase()
				+ "/img/640x960/s.png\"}", System.currentTimeMillis());
		adapter = splash("ApiSplashCustomAdapter12");
		assertTrue(AdHost.withText(host.overlay(), "跳过") != null && AdHost.withText(host.overlay(), "跳过 5") == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(Arrays.asList("ShowSuccess", "Closed"), adapter.told);
	}

	@Test
	public void showBeforeTheAdLoadedAndSplashKeyNotJsonFail() throws Exception {
		MMUInterstitialCustomAdapter adapter = (MMUInterstitialCustomAdapter) host.adapter("ApiInterstitialCustomAdapter10", KEY);
		adapter.startRequestAd();
		// startShowAd right after startRequestAd, before the ad arrived, leaves RequestAdFail as
		// the only event.
		adapter.startShowAd();
		assertEquals(Arrays.asList("RequestAdFail"), adapter.told);
		for (String name : SPLASHES) {
			// A key that isn't JSON fails every splash adapter.
			assertEquals(name, Arrays.asList("RequestAdFail"), request(name, "notjson").told);
		}
	}

	/** A DBTSView of adapter id 7, requested as a splash adapter does. */
	private DBTSView splashView(List<String> events) {
		// Adapter id 7, so rows seeded with cacheAd(7, "splash", ...) feed it.
		DBTSView view = new DBTSView(host.activity, 7, "app-1", "place-1");
		view.setmListener(AdHost.recorder(events));
		view.request();
		return view;
	}

	@Test
	public void aLogoThatComesAfterCloseIsDropped() throws Exception {
		MMUCustomAdapter interstitial = requestAndShow("ApiInterstitialCustomAdapter10");
		List<String> events = new ArrayList<String>();
		// The object in the interstitial's private field instertitial, and a splash view, each
		// holding a logo listener fired after both are closed.
		Object[] views = { AdHost.field(interstitial, "instertitial"), splashView(events) };
		AdHost.waitFor(() -> events.contains("displayed"), 5000);
		// The splash was added last and is on top, so the first close tap closes it and the second
		// the interstitial.
		assertTrue(AdHost.tapClose(host.overlay()));
		assertTrue(AdHost.tapClose(host.overlay()));
		for (Object view : views) {
			@SuppressWarnings("unchecked")
			Response.Listener<Bitmap> logo = (Response.Listener<Bitmap>) AdHost.field(view, "loadLogoLinstener");
			// A logo that arrives after close adds no event and brings no overlay back.
			logo.onResponse(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		}
		assertEquals(Arrays.asList("received", "displayed", "closed"), events);
		assertNull(host.overlay());
	}

	@Test
	public void htmlSplashShowsItsStoredLogoAndASplashAsksTheApiWhenRequestedAgain() throws Exception {
		String logo = host.server.getBase() + "/img/40x20/logo.png";
		// The logo is stored locally under its URL before the ad names it, so the splash shows the
		// stored copy.
		DBTFileUtils.saveLogo2SDcard(host.activity, logo, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		host.cacheAd(7, "splash", "{\"adtype\":\"html\",\"h5data\":\"<p>ad</p>\",\"LogoUrl\":\"" + logo + "\"}",
				System.currentTimeMillis());
		List<String> events = new ArrayList<String>();
		DBTSView view = splashView(events);
		DBTSViewUI screen = (DBTSViewUI) AdHost.field(view, "viewUI");
		WebView web = screen.findViewById(1);
		// Finishing the page by hand is what lets the html splash show.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		AdHost.waitFor(() -> host.overlay() != null, 2000);
		assertEquals(Arrays.asList("received", "displayed"), events);
		assertTrue("the stored logo", screen.getChildAt(1) instanceof ImageView);
		// The seeded row served the first request, so the API was not asked.
		assertEquals(0, host.server.hits("/AdsApiServer"));

		// The cached row is used up, so this request asks the API and brings the second pair of
		// events.
		view.request();
		AdHost.waitFor(() -> events.size() == 4, 5000);
		assertEquals(Arrays.asList("received", "displayed", "received", "displayed"), events);
		assertEquals(1, host.server.hits("/AdsApiServer"));
	}

	/** The html ad's WebView and its client, inside the screen the interstitial built. */
	private WebView webOf(MMUCustomAdapter adapter) throws Exception {
		AdHost.waitFor(() -> false, 200);
		// Two private fields: the adapter's instertitial, then its viewUI; the WebView has id 1
		// inside that screen.
		DBTIViewUI screen = (DBTIViewUI) AdHost.field(AdHost.field(adapter, "instertitial"), "viewUI");
		return (WebView) screen.findViewById(1);
	}

	@Test
	public void htmlInterstitialShowsOnceItsPageFinishesAndFailsOnLoadError() throws Exception {
		String html = "{\"adtype\":\"html\",\"h5data\":\"<a href='x'>ad</a>\",\"action\":{\"atu\":\"http://127.0.0.1/landing\"}}";
		host.cacheAd(13, "itst", html, System.currentTimeMillis());
		MMUInterstitialCustomAdapter adapter = (MMUInterstitialCustomAdapter) host.adapter("ApiInterstitialCustomAdapter11", KEY);
		adapter.startRequestAd();
		WebView web = webOf(adapter);
		// An html ad reports nothing until its page finishes.
		assertEquals("nothing before the page finishes", 0, adapter.told.size());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		AdHost.waitFor(() -> false, 100);
		adapter.startShowAd();
		AdHost.waitFor(() -> host.overlay() != null, 2000);
		assertEquals(web, host.overlay().findViewById(1));
		// A link tap inside the page is taken over and reported as Clicked.
		assertTrue(client.shouldOverrideUrlLoading(web, "x"));
		assertEquals(Arrays.asList("RequestAdSuccess", "ShowSuccess", "Clicked"), adapter.told);

		// The first row was used up, so the same html ad is seeded again for the failure case.
		host.cacheAd(13, "itst", html, System.currentTimeMillis());
		adapter = (MMUInterstitialCustomAdapter) host.adapter("ApiInterstitialCustomAdapter11", KEY);
		adapter.startRequestAd();
		web = webOf(adapter);
		// A load error reported before the page finishes ends the request with RequestAdFail and
		// nothing else.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no page", shadowOf(web).getLastLoadedUrl());
		assertEquals(Arrays.asList("RequestAdFail"), adapter.told);
	}
}
