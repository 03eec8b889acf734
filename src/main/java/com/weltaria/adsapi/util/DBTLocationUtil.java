/*
 * Reports longitude and latitude from the first enabled provider that has a last known location,
 * without requesting updates.
 */
package com.weltaria.adsapi.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 最近一次已知的位置，没有时经纬度为0
 */
public class DBTLocationUtil {

	private static DBTLocationUtil instance;
	private Context context;

	public static synchronized DBTLocationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DBTLocationUtil();
		}
		// Storing the application context lets callers pass an Activity without the singleton
		// holding on to it.
		instance.context = context.getApplicationContext();
		return instance;
	}

	private Location getLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
		}
		return null;
	}

	public double getLongitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	public double getLatitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLatitude();
	}
}
