/*
 * Callbacks by which interstitial and splash screens report taps, closes or skips, and H5 load
 * errors.
 */
package com.weltaria.adsapi.interfaces;

import android.view.View;

/**
 * 插屏、开屏界面回调给广告视图的点击、关闭（跳过）和H5加载失败
 */
public interface DBTIClickListener {

	void onClickAPIView(View view);

	void onClosedOrPassed(View view);

	void onWebViewFall(View view);
}
