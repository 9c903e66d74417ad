/*
 * Static helpers that set a view's click or touch listener, replacing any earlier one;
 * setClickListener routes through setClickListenerWithDelay with 500 ms.
 */
package com.lanlerio.aqsh.utils;

import android.view.View;

public class ViewClickUtils {
	public ViewClickUtils() {
	}

	public static void setClickListener(View view, View.OnClickListener clickListener) {
		setClickListenerWithDelay(view, clickListener, 500L);
	}

	public static void setClickListenerWithDelay(View view, View.OnClickListener clickListener, long delayMillis) {
		view.setOnClickListener(clickListener);
	}

	public static void setTouchListener(View view, View.OnTouchListener touchListener) {
		view.setOnTouchListener(touchListener);
	}
}
