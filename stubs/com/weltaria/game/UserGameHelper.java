package com.weltaria.game;

/**
 * Stand-in for the game's side of the video button (not the game): it keeps the last button
 * status (0 hidden, 1 grey, 2 ready) and counts the rewards, for the host to read.
 */
public class UserGameHelper {

	public static int videoButtonStatus = -1;
	public static int rewards = 0;

	public static void setVideoButtonStatus(int status) {
		videoButtonStatus = status;
	}

	public static void afterVideo() {
		rewards++;
	}
}
