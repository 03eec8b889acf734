package com.weltaria.adsapi.interfaces;

import android.view.View;

/**
 * API广告视图回调给适配器的事件
 */
public interface DBTListener {

	void onClicked(View paramView);

	void onDisplayed(View paramView);

	void onRecievedSuccess(View paramView);

	void onRecieveFailed(View paramView, String erroCode);

	void onClosedAd(View paramView);

	void onSpreadPrepareClosed();
}
