/*
 * Shared RelativeLayout base for API banner views; it adds nothing beyond the context constructor.
 */
package com.weltaria.adsapi.interfaces;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * API Banner视图的基类
 */
public class DBTBaseView extends RelativeLayout {

	public DBTBaseView(Context context) {
		super(context);
	}
}
