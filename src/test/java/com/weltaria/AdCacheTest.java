/*
 * Checks that ads returned beyond the one shown are stored and serve later requests without the
 * API, and that stored ads older than the accepted range are dropped so the API is asked instead.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;

import com.weltaria.adsapi.util.DBTRequestUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The local ad cache, through a splash and a banner adapter's requests. */
public class AdCacheTest extends HostedTest {

	@After
	public void tearDown() {
		// DBTCount is static, so the value one test sets would otherwise carry into the next.
		DBTRequestUtil.DBTCount = "1";
	}

	@Test
	public void extraAdsAreKeptAndServeTheNextRequests() throws Exception {
		DBTRequestUtil.DBTCount = "3";
		assertEquals(Arrays.asList("ShowSuccess"), request("ApiSplashCustomAdapter10").told);
		// Three ads came back: one was shown and two were stored, and each later request takes one
		// from the store, 2 then 1 then 0.
		assertEquals(2, host.cachedAds(12, "splash"));
		assertEquals(Arrays.asList("ShowSuccess"), request("ApiSplashCustomAdapter10").told);
		assertEquals(1, host.cachedAds(12, "splash"));
		assertEquals(Arrays.asList("ShowSuccess"), request("ApiSplashCustomAdapter10").told);
		assertEquals(0, host.cachedAds(12, "splash"));
		assertEquals("only the first request asked the API", 1, host.server.hits("/AdsApiServer"));
	}

	@Test
	public void expiredAdsAreClearedAndTheApiAsked() throws Exception {
		String ad = "{\"adtype\":\"img\",\"url\":\"" + host.server.getBase() + "/img/600x100/old.png\"}";
		// Release time two TIME_RANGE periods back, so both seeded rows count as too old.
		long old = System.currentTimeMillis() - 2 * com.weltaria.adsapi.server.AdsApiServer.TIME_RANGE;
		host.cacheAd(6, "ban", ad, old);
		host.cacheAd(6, "ban", ad, old);
		assertEquals(Arrays.asList("RequestAdSuccess"), request("DBTApiBannerCustomAdapter").told);
		assertEquals(0, host.cachedAds(6, "ban"));
		assertEquals(1, host.server.hits("/AdsApiServer"));
	}
}
