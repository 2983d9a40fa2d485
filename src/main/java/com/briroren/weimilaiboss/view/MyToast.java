/*
 * Shows a short, centred toast built from the toast_layout layout with the given text.
 * createToastConfig lazily creates one shared instance. That instance holds no state, so each
 * ToastShow call inflates a new view and builds a new Toast.
 */
package com.briroren.weimilaiboss.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briroren.weimilaiboss.R;

/**
 * 自定义布局的提示
 */
public class MyToast {
	private static MyToast toastCommon;

	private MyToast() {
	}

	public static MyToast createToastConfig() {
		if (toastCommon == null) {
			toastCommon = new MyToast();
		}
		return toastCommon;
	}

	public void ToastShow(Context context, ViewGroup root, String tvString) {
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, root);
		TextView text = (TextView) layout.findViewById(R.id.toast_tv_text);
		text.setText(tvString);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
