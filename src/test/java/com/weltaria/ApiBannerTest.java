/*
 * Drives every API banner adapter through AdHost and checks what reaches the host: the events, the
 * views placed in the banner slot, the tracking and API hits on the local server, and the local
 * cache. Several tests seed the cache with cacheAd first, so the adapter serves that row and the
 * API hit count stays 0 or 1. Each adapter adds one container to the slot, so the i-th request's
 * banner is child i, and layer digs two levels into it.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alimama.config.custom.MMUCustomAdapter;
import com.weltaria.adsapi.DBTBView;
import com.weltaria.adsapi.util.DBTRequestUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The API banner, through the banner adapters and DBTBView. */
public class ApiBannerTest extends HostedTest {

	/**
	 * Order matters: the first test requests them in this order and finds the i-th one at slot
	 * child i.
	 */
	static final List<String> BANNERS = Arrays.asList("DBTApiBannerCustomAdapter", "AdViewApiBannerCustomAdapter",
			"ApiBannerCustomAdapter10", "ApiBannerCustomAdapter11", "ApiBannerCustomAdapter12",
			"ApiBannerCustomAdapter13", "ApiBannerCustomAdapter14", "ApiBannerCustomAdapter15",
			"DianLeApiBannerCustomAdapter", "InMobiApiBannerCustomAdapter", "JKApiBannerCustomAdapter",
			"LFApiBannerCustomAdapter", "UYApiBannerCustomAdapter", "YZApiBannerCustomAdapter",
			"ZXApiBannerCustomAdapter");
	/** The banner's own layer, inside the adapter's container in the host's slot. */
	static ViewGroup layer(AdHost host, int index) {
		// Container, then the DBTBView as its first child, then that view's first child, where the
		// picture and logo go.
		ViewGroup container = (ViewGroup) host.activity.bannerSlot.getChildAt(index);
		return (ViewGroup) ((DBTBView) container.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void bannerShowsInHostSlotWithLogoAndClickOpensTheLink() throws Exception {
		for (int i = 0; i < BANNERS.size(); i++) {
			assertEquals(BANNERS.get(i), Arrays.asList("RequestAdSuccess"), request(BANNERS.get(i), KEY).told);
			final ViewGroup layer = layer(host, i);
			// The picture comes from the server asynchronously, so the layer is polled until
			// picture and logo are both in.
			AdHost.waitFor(() -> layer.getChildCount() == 2, 5000);
			assertEquals("picture and logo", 2, layer.getChildCount());
			assertNotNull(((ImageView) layer.getChildAt(0)).getDrawable());
		}
		// Only the first banner is clicked, so one click hit is expected while each of the banners
		// counted one show.
		assertTrue(layer(host, 0).performClick());
		AdHost.waitFor(() -> host.server.hits("/track/Track_Click") == 1, 5000);
		assertEquals(BANNERS.size(), host.server.hits("/track/Track_Show"));
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The link opens with ACTION_VIEW on the landing URL the server built for app-1.
		assertTrue(intent.getDataString().startsWith(host.server.getBase() + "/landing/app-1/"));
	}

	/** A DBTBView asking the API for one ad type, as a banner adapter builds it. */
	List<String> bannerOfType(String type, DBTBView[] out) throws Exception {
		final List<String> events = new ArrayList<String>();
		// Adapter id 6 with app-1 and place-1, so rows seeded with cacheAd(6, "ban", ...) are what
		// this banner finds.
		DBTBView banner = new DBTBView(host.activity, 6, "app-1", "place-1");
		banner.setmListener(AdHost.recorder(events));
		banner.setDbttype(type);
		banner.request();
		// Handed back through the one-element array because the method already returns the event
		// list.
		out[0] = banner;
		ViewGroup layer = (ViewGroup) banner.getChildAt(0);
		// Stops at the first event or the first view in the layer, then allows 200 ms more for the
		// displayed event that follows received.
		AdHost.waitFor(() -> !events.isEmpty() || layer.getChildCount() > 0, 8000);
		AdHost.waitFor(() -> false, 200);
		return events;
	}

	@Test
	public void pictureTextTextAndHtmlBannersShowTheirContent() throws Exception {
		DBTBView[] banner = new DBTBView[1];
		assertEquals(Arrays.asList("received", "displayed"), bannerOfType("img_txt", banner));
		ViewGroup layer = (ViewGroup) banner[0].getChildAt(0);
		// A picture-and-text banner puts its icon under id 9; the text-only banner below has none.
		assertNotNull("icon", layer.findViewById(9));
		assertNotNull(AdHost.withText(layer, "Ad 1 of 1 for app-1"));

		assertEquals(Arrays.asList("received", "displayed"), bannerOfType("txt", banner));
		layer = (ViewGroup) banner[0].getChildAt(0);
		assertNull(layer.findViewById(9));
		assertNotNull(AdHost.withText(layer, "ban ad at place-1"));

		List<String> events = bannerOfType("html", banner);
		WebView web = (WebView) ((ViewGroup) banner[0].getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("index_baner.html"));
		// Robolectric's WebView loads nothing by itself, so the page-start callback is called by
		// hand; only then does the html banner report displayed, and it never reports received.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		AdHost.waitFor(() -> false, 200);
		assertEquals(Arrays.asList("displayed"), events);
	}

	@Test
	public void smallPictureBecomesPictureAndText() throws Exception {
		host.cacheAd(6, "ban", "{\"adtype\":\"img\",\"title\":\"Small one\",\"url\":\"" + host.server.getBase()
				+ "/img/150x150/small.png\"}", System.currentTimeMillis());
		assertEquals(Arrays.asList("RequestAdSuccess"), request("DBTApiBannerCustomAdapter", KEY).told);
		AdHost.waitFor(() -> false, 200);
		ViewGroup layer = layer(host, 0);
		ImageView icon = layer.findViewById(9);
		assertNotNull("the picture is kept as the icon", icon);
		// Scales the icon's height to a width of 150: the 150x150 picture gives 150 * 150 / 150 =
		// 150, so it kept its square shape as the icon.
		assertEquals(150, icon.getDrawable().getIntrinsicHeight() * 150 / icon.getDrawable().getIntrinsicWidth());
		assertNotNull(AdHost.withText(layer, "Small one"));
		// The seeded row satisfied the request, so the API was never asked.
		assertEquals(0, host.server.hits("/AdsApiServer"));
	}

	@Test
	public void textAdFromTheCacheShowsAtOnce() throws Exception {
		host.cacheAd(12, "ban", "{\"adtype\":\"txt\",\"title\":\"Big sale today\",\"text\":\"Shoes -30%\"}",
				System.currentTimeMillis());
		assertEquals(Arrays.asList("RequestAdSuccess"), request("ApiBannerCustomAdapter10", KEY).told);
		// Checked with no further looper time, right after the request.
		assertNotNull(AdHost.withText(layer(host, 0), "Big sale today"));
		// The row that was served is gone from the cache.
		assertEquals(0, host.cachedAds(12, "ban"));
	}

	@Test
	public void aBannerServedFromTheCacheAsksTheApiWhenRequestedAgain() throws Exception {
		host.cacheAd(6, "ban", "{\"adtype\":\"txt\",\"title\":\"Cached one\"}", System.currentTimeMillis());
		DBTBView[] banner = new DBTBView[1];
		List<String> events = bannerOfType("txt", banner);
		assertEquals(Arrays.asList("received", "displayed"), events);
		// The only cached row is used up, so this second request on the same view asks the API,
		// giving a second received and displayed pair and one API hit.
		banner[0].request();
		AdHost.waitFor(() -> events.size() == 4, 5000);
		assertEquals(Arrays.asList("received", "displayed", "received", "displayed"), events);
		assertEquals(1, host.server.hits("/AdsApiServer"));
	}

	@Test
	public void requestFailuresReachTheHost() throws Exception {
		// An empty APPID gets an error status from the server.
		assertEquals("status error", Arrays.asList("RequestAdFail"),
				request("DBTApiBannerCustomAdapter", AdHost.key("", "place-1")).told);
		String api = DBTRequestUtil.APIURL;
		// The reply is for position type itst while a banner asks for ban.
		DBTRequestUtil.APIURL = AdHost.fixedReply("{\"status\":\"success\",\"type\":\"itst\",\"adsinfo\":[{\"adtype\":\"img\"}]}");
		assertEquals("wrong position type", Arrays.asList("RequestAdFail"), request("JKApiBannerCustomAdapter", KEY).told);
		DBTRequestUtil.APIURL = AdHost.fixedReply("<html>not json</html>");
		assertEquals("JSON that doesn't parse", Arrays.asList("RequestAdFail"), request("LFApiBannerCustomAdapter", KEY).told);
		// APIURL is put back before the 404 case, which is served from adapter id 8's cache.
		DBTRequestUtil.APIURL = api;
		host.cacheAd(8, "ban", "{\"adtype\":\"img\",\"url\":\"" + host.server.getBase() + "/missing.png\"}",
				System.currentTimeMillis());
		assertEquals("picture 404", Arrays.asList("RequestAdFail"), request("LFApiBannerCustomAdapter", KEY).told);
		MMUCustomAdapter hidden = host.adapter("ApiBannerCustomAdapter11", KEY);
		hidden.startRequestAd();
		((View) AdHost.field(hidden, "banner")).setVisibility(View.GONE);
		AdHost.waitFor(() -> !hidden.told.isEmpty(), 5000);
		AdHost.waitFor(() -> false, 300);
		assertEquals("hidden before its picture came", Arrays.asList("RequestAdFail"), hidden.told);
		// With no active network the request fails without reaching the server.
		shadowOf((ConnectivityManager) host.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("no network", Arrays.asList("RequestAdFail"), request("UYApiBannerCustomAdapter", KEY).told);
		// Two API hits: the empty-APPID request and the hidden banner; the fixed replies came from
		// other servers, the 404 ad came from the cache and the no-network request never left.
		assertEquals(2, host.server.hits("/AdsApiServer"));
	}
}
