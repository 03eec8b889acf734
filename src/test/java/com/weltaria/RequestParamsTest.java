/*
 * Checks the API request URL that DBTRequestUtil builds and the map that getURLParames returns:
 * encoding, sizes per ad type, a kept UUID and typed values.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.weltaria.adsapi.util.DBTRequestUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request parameters of the API URL and of getURLParames. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

	@Test
	public void urlAndMapCarryEveryParameter() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The space and the ampersand test the encoding: an unencoded place&1 would read back as
		// lid place plus a stray parameter named 1.
		Uri url = Uri.parse(new DBTRequestUtil().getURL(context, 6, "itst", "app 1", "place&1", "img", "0"));
		assertTrue(url.toString().startsWith(DBTRequestUtil.APIURL + "?"));
		assertEquals(44, url.getQueryParameterNames().size());
		for (String name : url.getQueryParameterNames()) {
			// Java turns a null into the text null when it is concatenated, so this catches a
			// parameter built from a missing value.
			assertTrue(name, url.getQueryParameter(name) != null && !url.getQueryParameter(name).contains("null"));
		}
		assertEquals("app 1", url.getQueryParameter("pid"));
		assertEquals("place&1", url.getQueryParameter("lid"));
		assertEquals("600", url.getQueryParameter("w"));
		assertEquals("500", url.getQueryParameter("h"));
		assertEquals("com.weltaria", url.getQueryParameter("pk"));
		assertEquals("Weltaria Ads", url.getQueryParameter("pn"));
		assertEquals("false", url.getQueryParameter("debug"));
		assertFalse(url.getQueryParameter("uuid").isEmpty());
		// A new DBTRequestUtil still gives the same uuid, so the value is not held per instance.
		Uri again = Uri.parse(new DBTRequestUtil().getURL(context, 6, "splash", "app 1", "place&1", "img", "0"));
		assertEquals("the UUID is kept", url.getQueryParameter("uuid"), again.getQueryParameter("uuid"));
		assertEquals("640", again.getQueryParameter("w"));
		assertEquals("960", again.getQueryParameter("h"));

		Map<String, Object> map = DBTRequestUtil.getURLParames(context, 6, "ban", "app 1", "place&1", "img", "0");
		assertEquals(42, map.size());
		assertTrue(url.getQueryParameterNames().containsAll(map.keySet()));
		// assertEquals compares objects here, so 100 must be stored as an Integer; a String or a
		// Long would fail.
		assertEquals(100, map.get("h"));
		assertEquals("zh", map.get("lan"));
	}
}
