/*
 * Adds a hidden, full-width view at the top of the window's decor view, as tall as the platform's
 * status_bar_height dimension, and lets callers show and colour it. When that dimension isn't
 * found, the height is 0 and the view stays invisible even when enabled.
 */
package com.briroren.weimilaiboss.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 透明状态栏下，在窗口顶部放一块状态栏高度的色块
 */
public class SystemBarTintManager {
	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		Resources res = activity.getResources();
		int heightId = res.getIdentifier("status_bar_height", "dimen", "android");
		int height = heightId > 0 ? res.getDimensionPixelSize(heightId) : 0;
		mStatusBarTintView = new View(activity);
		// The decor view is a FrameLayout, so TOP gravity pins the block to the window's top edge.
		mStatusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		// res is a colour resource id, resolved through the view's resources.
		mStatusBarTintView.setBackgroundColor(mStatusBarTintView.getResources().getColor(res));
	}
}
