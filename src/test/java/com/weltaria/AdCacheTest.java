package com.weltaria;

import static org.junit.Assert.assertEquals;

import com.alimama.config.custom.MMUCustomAdapter;
import com.weltaria.adsapi.util.DBTRequestUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4, the local ad cache, through a splash and a banner adapter's requests. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

	private AdHost host;

	@Before
	public void setUp() throws Exception {
		host = new AdHost();
	}

	@After
	public void tearDown() {
		DBTRequestUtil.DBTCount = "1";
		host.server.stop();
	}

	private MMUCustomAdapter request(String name) throws Exception {
		MMUCustomAdapter adapter = host.adapter(name, ApiBannerTest.KEY);
		adapter.startRequestAd();
		AdHost.waitFor(() -> !adapter.told.isEmpty(), 10000);
		return adapter;
	}

	@Test
	public void extraAdsAreKeptAndServeTheNextRequests() throws Exception {
		DBTRequestUtil.DBTCount = "3";
		assertEquals(Arrays.asList("ShowSuccess"), request("ApiSplashCustomAdapter10").told);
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
		long old = System.currentTimeMillis() - 2 * com.weltaria.adsapi.server.AdsApiServer.TIME_RANGE;
		host.cacheAd(6, "ban", ad, old);
		host.cacheAd(6, "ban", ad, old);
		assertEquals(Arrays.asList("RequestAdSuccess"), request("DBTApiBannerCustomAdapter").told);
		assertEquals(0, host.cachedAds(6, "ban"));
		assertEquals(1, host.server.hits("/AdsApiServer"));
	}
}
