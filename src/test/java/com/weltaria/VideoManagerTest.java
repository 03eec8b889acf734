/*
 * Drives VideoManager as the game does, with the two video adapters made to fail or succeed
 * through their static failInit flags. It reads the button status and the reward count that the
 * game side records. The tests move time on by idling Robolectric's main looper. They cover a
 * normal play, failures that grey and then hide the button, and the no-video version that hides it
 * until a later day.
 */
package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.ad.DianLeVideoAdapter;
import com.weltaria.ad.SMVideoAdapter;
import com.weltaria.ad.VideoManager;
import com.weltaria.common.UserApp;
import com.weltaria.game.UserGameHelper;

import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rewarded video, as the game calls VideoManager. */
public class VideoManagerTest extends HostedTest {

	private final VideoManager video = new VideoManager();

	@Before
	public void setUp() {
		UserGameHelper.rewards = 0;
	}

	@After
	public void tearDown() {
		// The flags are static and are read in the adapters' constructors. They affect only
		// adapters created after they are set, and they must be reset for later tests.
		DianLeVideoAdapter.failInit = false;
		SMVideoAdapter.failInit = false;
	}

	private void failing(boolean fail) {
		DianLeVideoAdapter.failInit = fail;
		SMVideoAdapter.failInit = fail;
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void initPlayAndReward() {
		video.initVideo(host.activity);
		idle(1);
		assertEquals(2, UserGameHelper.videoButtonStatus);
		assertTrue(video.isShowVideo());
		assertTrue(video.isVideoReady(host.activity));
		video.showVideo(host.activity);
		idle(1);
	}

	@Test
	public void videoLoadsPlaysAndRewardsTheGame() {
		initPlayAndReward();
		assertEquals(1, UserGameHelper.rewards);
	}

	@Test
	public void failuresRotateGreyAndHideTheButtonUntilARewardOrInit() {
		initPlayAndReward();// the reward starts the count at 0
		failing(true);
		video.initVideo(host.activity);
		for (int i = 0; i < 5; i++) {
			idle(20);
		}
		// Five failing 20 s rounds leave the button grey, not hidden.
		assertEquals("grey while rotating", 1, UserGameHelper.videoButtonStatus);
		failing(false);
		idle(20);
		assertEquals("the next adapter loaded", 2, UserGameHelper.videoButtonStatus);
		video.showVideo(host.activity);
		idle(1);
		assertEquals(2, UserGameHelper.rewards);

		failing(true);
		video.initVideo(host.activity);
		// Nine rounds after the reward leave it grey; the tenth, below, hides it.
		for (int i = 0; i < 9; i++) {
			idle(20);
		}
		assertEquals("the reward reset the count", 1, UserGameHelper.videoButtonStatus);
		assertTrue(video.isShowVideo());
		idle(20);
		assertEquals("ten failures hide it", 0, UserGameHelper.videoButtonStatus);
		assertFalse(video.isShowVideo());
		// initVideo makes the hidden video showable again at once, before any load.
		video.initVideo(host.activity);
		assertTrue(video.isShowVideo());
	}

	@Test
	public void noVideoVersionHidesTheVideoUntilALaterDay() {
		video.initVideo(host.activity);
		idle(1);
		// The value is set after initVideo, so the test relies on isShowVideo reading it at call
		// time.
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
				.applicationInfo.metaData.putString("AppVerType", "GAME_NO_VIDEO");
		assertFalse("the first call records the time", video.isShowVideo());
		assertNotEquals("0", UserApp.getSharePrefParamValue(host.activity, "lastUpdateVideoState", "0"));
		assertFalse("the same day", video.isShowVideo());
		long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
		UserApp.setSharePrefParamValue(host.activity, "lastUpdateVideoState", String.valueOf(yesterday));
		assertTrue(video.isShowVideo());
		// The deprecated Date constructor counts years from 1900 and months from 0, and it reads
		// the time in the default time zone.
		long aSaturday = new Date(126, 10, 7, 12, 0).getTime();// 2026-11-07
		UserApp.setSharePrefParamValue(host.activity, "lastUpdateVideoState", String.valueOf(aSaturday));
		assertTrue("a Saturday's record shows it in later weeks", video.isShowVideo());
	}
}
