/*
 * A horizontal row whose content sits in view_content, with the holder view beside it. Scrolling
 * the row left by up to the holder's width reveals the holder. SilderListView passes the touches
 * in through onRequireTouchEvent.
 */
package com.briroren.weimilaiboss.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briroren.weimilaiboss.R;

/**
 * 可侧滑的列表行：左滑露出右边的删除区（id为holder），右滑收回
 */
public class SliderView extends LinearLayout {
	private final FrameLayout mViewContent;
	private final int mHolderWidth;
	private int mLastX;

	public SliderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		// Read from the layout params, so this is the width the layout declares, not a measured
		// one.
		mHolderWidth = findViewById(R.id.holder).getLayoutParams().width;
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	/**
	 * 收回删除区
	 */
	public void shrink() {
		scrollTo(0, 0);
	}

	/**
	 * 由SilderListView转交的触摸事件
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left lowers x and raises scrollX. Example: scrollX 0, last x 200, x
			// 150 gives 50, clamped to 0..mHolderWidth.
			int scrollX = getScrollX() + mLastX - x;
			scrollTo(Math.max(0, Math.min(mHolderWidth, scrollX)), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open only when more than half is revealed. With a 120 px holder, scrollX 61
			// opens and 60 closes.
			scrollTo(getScrollX() > mHolderWidth / 2 ? mHolderWidth : 0, 0);
			break;
		}
	}
}
