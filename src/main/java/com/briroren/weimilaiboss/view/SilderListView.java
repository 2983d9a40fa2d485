/*
 * Shares one touch stream between the list and the row under the finger. ACTION_DOWN finds that
 * row with pointToPosition, and each event reaching onTouchEvent is then passed to the row's
 * onRequireTouchEvent. Once a move turns horizontal past the touch slop, the list gets a single
 * ACTION_CANCEL and stops handling the rest of the gesture.
 */
package com.briroren.weimilaiboss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行为SliderView的列表：横向滑动交给所按的行，点击仍是列表项点击
 */
public class SilderListView extends ListView {
	private final int mTouchSlop;
	private SliderView mFocusedItemView;
	private float mDownX, mDownY;
	private boolean mSliding;

	public SilderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mSliding = false;
			int position = pointToPosition((int) x, (int) y);
			// Children are indexed from the first visible position. For example, position 7 with
			// position 5 first visible is child 2.
			mFocusedItemView = position == INVALID_POSITION ? null
					: (SliderView) getChildAt(position - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts as horizontal when x has moved beyond the slop and farther than y.
			if (!mSliding && Math.abs(x - mDownX) > mTouchSlop && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
				mSliding = true;
				// 横向滑动不再是列表的点击或滚动
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		// While sliding, super never sees the later moves or the lift, so no list click or scroll
		// follows.
		return mSliding || super.onTouchEvent(event);
	}
}
