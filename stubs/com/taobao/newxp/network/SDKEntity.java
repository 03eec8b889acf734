package com.taobao.newxp.network;

/**
 * Stand-in for the ad-mediation SDK's entity classes (not the real SDK): a ration is one configured
 * ad source, whose key the adapter reads.
 */
public class SDKEntity {

	public static class Ration {
		public final String key;

		public Ration(String key) {
			this.key = key;
		}
	}
}
