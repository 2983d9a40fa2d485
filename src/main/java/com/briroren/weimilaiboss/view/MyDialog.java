/*
 * Applies the style and layout, then edits the window's attributes and writes them back with
 * setAttributes so the centring and size take effect. Negative sizes such as MATCH_PARENT and
 * WRAP_CONTENT are ignored, like 0.
 */
package com.briroren.weimilaiboss.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 居中的自定义布局弹框；宽高为0时保持布局本身的大小
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		if (width > 0) {
			params.width = width;
		}
		if (height > 0) {
			params.height = height;
		}
		window.setAttributes(params);
	}
}
