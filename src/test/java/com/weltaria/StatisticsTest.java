/*
 * Shows and clicks one API interstitial through the host, then reads the counters left in the
 * app's SharedPreferences. With DBTLogUtils.isDebug set, each counter is 1; otherwise the int file
 * stays empty.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alimama.config.custom.MMUCustomAdapter;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.util.DBTLogUtils;
import com.weltaria.adsapi.util.StatisticsData;

import org.junit.After;
import org.junit.Test;

/** The ad statistics, as an interstitial adapter's show and click count them. */
public class StatisticsTest extends HostedTest {

	@After
	public void tearDown() {
		// isDebug is static, so it is reset here to keep it from leaking into the release test.
		DBTLogUtils.isDebug = false;
	}

	private SharedPreferences prefs(String suffix) {
		return host.activity.getSharedPreferences(host.activity.getPackageName() + suffix, 0);
	}

	private void showAndClick() throws Exception {
		MMUCustomAdapter adapter = requestAndShow("DBTApiInterstitialCustomAdapter");
		assertTrue(AdHost.tapAd(host.overlay()));
		// Waiting for the server to see exactly one click tracking hit gives the click time to be
		// handled before the counters are read.
		AdHost.waitFor(() -> host.server.hits("/track/Track_Click") == 1, 5000);
	}

	@Test
	public void debugAdsCountShowsAndClicksAndKeepTimedRecords() throws Exception {
		DBTLogUtils.isDebug = true;
		showAndClick();
		SharedPreferences counts = prefs(DBTConstant.FILE_INT_NAME);
		for (String key : new String[] { DBTConstant.I_SHOW_RT_KEY, DBTConstant.I_SHOW_KEY, DBTConstant.I_NATIVE_SHOW_KEY,
				DBTConstant.I_CLICK_KEY, DBTConstant.I_NATIVE_CLICK_KEY }) {
			assertEquals(key, 1, counts.getInt(key + 6, 0));
		}
		StatisticsData.getInstance().setDataS(host.activity, "note", "value", true);
		// Takes the first key, which assumes the string file holds only this one record.
		String record = prefs(DBTConstant.FILE_STRING_NAME).getAll().keySet().iterator().next();
		assertTrue(record, record.startsWith("note_time:"));
	}

	@Test
	public void releaseAdsCountNothing() throws Exception {
		showAndClick();
		assertTrue(prefs(DBTConstant.FILE_INT_NAME).getAll().isEmpty());
	}
}
