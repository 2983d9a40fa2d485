/*
 * A ListView with a pull-down header and a load-more footer. Dragging down at the top grows the
 * header. Releasing past mHeaderHeight calls onRefresh and keeps the header at that height after
 * each release until stopRefresh. Dragging up past the end, or tapping the footer, calls
 * onLoadMore while pull-load is enabled. mPullRefreshing and mPullLoading block a repeat callback
 * until the matching stop call.
 */
package com.briroren.weimilaiboss.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。头部总在第0位，底部只在允许加载更多时显示。
 */
public class XListView extends ListView {
	private IXListViewListener mListViewListener;
	private final LinearLayout mHeaderContent;
	private final TextView mHintView, mTimeView, mFooterView;
	private final int mHeaderHeight; // 超过这个高度松手即刷新
	private boolean mEnablePullLoad, mPullRefreshing, mPullLoading;
	/**
	 * mPullUp sums the upward pixels dragged while the last item is visible, within one gesture.
	 */
	private float mLastY, mPullUp;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp, used as the refresh threshold and also as the footer's height.
		mHeaderHeight = Math.round(60 * getResources().getDisplayMetrics().density);

		mHintView = new TextView(context);
		mTimeView = new TextView(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.addView(mHintView);
		mHeaderContent.addView(mTimeView);
		LinearLayout header = new LinearLayout(context);
		// The inner content starts 0 px high, so the header takes no room until setHeaderHeight
		// grows it.
		header.addView(mHeaderContent, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// With mPullRefreshing already false, this collapse also resets the hint to the pull
			// prompt.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mTimeView.setText("最近更新：" + time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, but the hint below compares the unclamped value.
		params.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(params);
		// While refreshing, the refreshing hint is left in place.
		if (!mPullRefreshing) {
			mHintView.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// Needs pull-load enabled, no load running and a listener present; otherwise the tap or
		// pull does nothing.
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Takes the move when the header is already open or the finger moves down at the top,
			// so an upward move with an open header shrinks it first.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，头部跟着变高
				setHeaderHeight(getHeaderHeight() + Math.round(deltaY / 1.8f));
				// Returning before super keeps the list from scrolling while the header is
				// resized.
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting adds a positive distance.
				mPullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example at density 1: a header pulled to 61 px exceeds 60 and starts a refresh,
			// while 60 px does not.
			if (getHeaderHeight() > mHeaderHeight && !mPullRefreshing && mListViewListener != null) {
				mPullRefreshing = true;
				mHintView.setText("正在刷新...");
				mListViewListener.onRefresh();
			}
			// 刷新中停在头部高度，否则收起
			setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			// mPullUp resets on each DOWN, so only this gesture's upward drag counts. With a 60 px
			// threshold, 70 px loads more.
			if (mPullUp > mHeaderHeight) {
				startLoadMore();
			}
			break;
		}
		// DOWN, UP and any moves not taken above still reach ListView for its scrolling and
		// clicks.
		return super.onTouchEvent(ev);
	}
}
