/*
 * Splash screen that reuses the interstitial view, forced to full screen. showCountDown adds a
 * top-right skip button and a one-second countdown on the given handler, which closes the screen
 * when it reaches zero.
 */
package com.weltaria.adsapi.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.R;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.util.DBTParamesUtil;

/**
 * 开屏界面：全屏的插屏界面，加上跳过按钮和倒计时
 */
public class DBTSViewUI extends DBTIViewUI {

	private int seconds;

	public DBTSViewUI(Context context, DBTAPIResult data, Bitmap logoBitmap, Handler handler, int adapterId,
			DBTIClickListener clickListener) {
		super(context, data, logoBitmap, true, handler, adapterId, clickListener);
	}

	/** 倒计时（秒），到0或点击跳过时关闭；广告要求隐藏时只显示"跳过" */
	public void showCountDown() {
		// Rounds milliseconds up to whole seconds: 5000 gives 5 and 4200 gives 5. A value of 0
		// gives 0, and the screen still closes on the first tick one second later.
		seconds = (data.getCountDown() + 999) / 1000;
		final TextView skipView = new TextView(mContext);
		skipView.setBackgroundResource(R.drawable.ic_ad_skip);
		skipView.setTextColor(Color.WHITE);
		skipView.setTextSize(15);
		skipView.setGravity(android.view.Gravity.CENTER);
		skipView.setText(label());
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		int margin = DBTParamesUtil.changeDensity(mContext, 20);
		params.setMargins(0, margin, margin, 0);
		addView(skipView, params);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// close() detaches the view, so a detached view means the user already skipped,
				// and the loop stops without closing again.
				if (getParent() == null) {// 已跳过
					return;
				}
				seconds--;
				skipView.setText(label());
				if (seconds <= 0) {
					close();
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	private String label() {
		return data.getHiddenCountDown() ? "跳过" : "跳过 " + seconds;
	}
}
