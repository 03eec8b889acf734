package com.alimama.config;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad-mediation SDK's configuration centre (not the real SDK): the host hands the
 * adapters its activity and the slot that a banner's container goes into.
 */
public interface MMUConfigInterface {

	Activity getActivity();

	ViewGroup getBannerSlot();
}
