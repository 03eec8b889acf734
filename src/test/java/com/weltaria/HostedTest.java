/*
 * Base for Robolectric tests that need a host. Each test gets a fresh AdHost before it runs, and
 * its server is stopped after the test. The request helpers create an adapter by name, start a
 * request and block until the adapter's first notice.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;

import com.alimama.config.custom.MMUCustomAdapter;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test with a host: the game activity and the API server stand-in, stopped after the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	/**
	 * One key, built by AdHost.key from an app id and a placement id, shared by every test.
	 */
	static final String KEY = AdHost.key("app-1", "place-1");
	protected AdHost host;

	@Before
	public void startHost() throws Exception {
		host = new AdHost();
	}

	@After
	public void stopHost() {
		host.server.stop();
	}

	protected MMUCustomAdapter request(String name) throws Exception {
		return request(name, KEY);
	}

	/** Creates the adapter, requests an ad and waits until the host is told something. */
	protected MMUCustomAdapter request(String name, String key) throws Exception {
		MMUCustomAdapter adapter = host.adapter(name, key);
		adapter.startRequestAd();
		// Waits up to 10000 ms for the first notice, success or failure alike, so callers check
		// told themselves.
		AdHost.waitFor(() -> !adapter.told.isEmpty(), 10000);
		return adapter;
	}

	/** Requests an interstitial as the host does and, once it has loaded, shows it. */
	protected MMUCustomAdapter requestAndShow(String name) throws Exception {
		MMUInterstitialCustomAdapter adapter = (MMUInterstitialCustomAdapter) request(name);
		assertEquals(name, Arrays.asList("RequestAdSuccess"), adapter.told);
		adapter.startShowAd();
		AdHost.waitFor(() -> host.overlay() != null, 5000);
		return adapter;
	}
}
