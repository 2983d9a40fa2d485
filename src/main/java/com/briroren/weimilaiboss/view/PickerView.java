/*
 * Draws a vertical wheel of strings centred on mCurrentSelected and shifted by mMoveLen.
 * onTouchEvent adds each move's delta to mMoveLen. On lift it converts that offset to whole rows,
 * clamps the index to the list, clears the offset and calls the listener. Rows are 40 dp apart.
 */
package com.briroren.weimilaiboss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下拖动选择的滚轮，松手后离中间最近的一项被选中
 */
public class PickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	/**
	 * Pixels dragged since the last lift, positive when dragged down. Reset to 0 by each lift and
	 * by setData.
	 */
	private float mMoveLen = 0;
	private float mLastDownY;
	private final float mItemHeight;
	private final Paint mPaint;
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = 40 * getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * 显示这些项并选中中间的一项（size / 2）
	 */
	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = datas.size() / 2;
		mMoveLen = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			// Example: a 120 px tall view, 60 px rows, selection 2 and no drag. Middle is 60, so
			// item 3 is drawn at y = 60 + 60 = 120.
			float y = middle + (i - mCurrentSelected) * mItemHeight + mMoveLen;
			// Rows lying more than one row height outside the view are not drawn.
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			boolean selected = i == mCurrentSelected;
			mPaint.setColor(selected ? 0xfff7554a : 0xff999999);
			mPaint.setTextSize(mItemHeight * (selected ? 0.55f : 0.4f));
			// The baseline is moved down by a third of the text size so the glyphs sit roughly
			// centred on y.
			canvas.drawText(mDataList.get(i), getWidth() / 2f, y + mPaint.getTextSize() / 3, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			invalidate();
			break;
		// Example with 60 px rows: an upward drag of -100 px gives Math.round(-1.67) = -2, so the
		// index grows by 2 and the later item comes to the middle.
		case MotionEvent.ACTION_UP:
			// 向上拖动是后面的项移到中间
			int selected = mCurrentSelected - Math.round(mMoveLen / mItemHeight);
			// The clamp keeps the index inside the list. On an empty list min gives -1 and max
			// turns it into 0, and the listener is skipped.
			mCurrentSelected = Math.max(0, Math.min(mDataList.size() - 1, selected));
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		// Returning true claims the gesture from DOWN onward, so the MOVE and UP events also
		// arrive here.
		return true;
	}
}
