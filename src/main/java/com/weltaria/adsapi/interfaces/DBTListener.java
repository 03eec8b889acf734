/*
 * Events an API ad view reports to its adapter: click, display, load success or failure, close,
 * and the splash preparing to close.
 */
package com.weltaria.adsapi.interfaces;

import android.view.View;

/**
 * API广告视图回调给适配器的事件
 */
public interface DBTListener {

	void onClicked(View view);

	void onDisplayed(View view);

	void onRecievedSuccess(View view);

	void onRecieveFailed(View view, String error);

	void onClosedAd(View view);

	void onSpreadPrepareClosed();
}
