// Stand-in for the load-more list widget library: a ListView that asks its listener for more rows
// when the last row is scrolled into view, shows a loading / no-more footer, and reports whether the
// rows move up or down.
package com.cloay.stunningrefreshloadmoredemo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreReturnListView extends ListView {

	public interface OnLoadMoreListener {
		/** The last row came into view: load the next rows, then call onLoadMoreComplete(). */
		void onLoadMore();

		/** The rows started moving up (towards the end of the list). */
		void onScrollUp();

		/** The rows started moving down (towards the start of the list). */
		void onScrollDown();
	}

	private static final String TEXT_LOADING = "加载中...";
	private static final String TEXT_NO_MORE = "没有更多了";

	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_UP = 1;
	private static final int DIRECTION_DOWN = -1;

	private OnLoadMoreListener onLoadMoreListener;
	private TextView footerText;
	private boolean loadingMore;
	private boolean canLoadMore = true;
	/** Position and top of the first visible row at the last scroll; -1 until the first one. */
	private int lastFirstItem = -1;
	private int lastFirstTop;
	private int lastDirection = DIRECTION_NONE;

	private final Runnable relayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public LoadMoreReturnListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreReturnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(padding, padding, padding, padding);
		// The text sits in a frame so that, when it is hidden, the footer row takes no height.
		FrameLayout footer = new FrameLayout(context);
		footer.addView(footerText, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		updateFooter();
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				onRowsScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/** Ends the loading state; the footer hides again (or says there is no more). */
	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFooter();
	}

	/** false: the list asks for no more rows and its footer says there are none. */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		updateFooter();
	}

	private void updateFooter() {
		// Rows that move because the footer grows or shrinks were not scrolled by the user: the
		// next scroll report only takes the new position.
		lastFirstItem = -1;
		if (loadingMore) {
			footerText.setText(TEXT_LOADING);
			footerText.setVisibility(View.VISIBLE);
		} else if (!canLoadMore) {
			footerText.setText(TEXT_NO_MORE);
			footerText.setVisibility(View.VISIBLE);
		} else {
			footerText.setVisibility(View.GONE);
		}
	}

	private void onRowsScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (visibleItemCount == 0) {
			return;
		}
		int firstTop = getChildAt(0).getTop();
		int direction = DIRECTION_NONE;
		if (lastFirstItem >= 0) {
			if (firstVisibleItem > lastFirstItem
					|| (firstVisibleItem == lastFirstItem && firstTop < lastFirstTop)) {
				direction = DIRECTION_UP;
			} else if (firstVisibleItem < lastFirstItem
					|| (firstVisibleItem == lastFirstItem && firstTop > lastFirstTop)) {
				direction = DIRECTION_DOWN;
			}
		}
		lastFirstItem = firstVisibleItem;
		lastFirstTop = firstTop;
		if (direction == DIRECTION_NONE) {
			return;
		}
		if (direction != lastDirection) {
			lastDirection = direction;
			if (onLoadMoreListener != null) {
				if (direction == DIRECTION_UP) {
					onLoadMoreListener.onScrollUp();
				} else {
					onLoadMoreListener.onScrollDown();
				}
			}
		}
		int rowCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		boolean lastRowShown = firstVisibleItem + visibleItemCount >= totalItemCount
				- getFooterViewsCount();
		if (direction == DIRECTION_UP && lastRowShown && rowCount > 0 && canLoadMore
				&& !loadingMore && onLoadMoreListener != null) {
			loadingMore = true;
			updateFooter();
			// A scroll report can come from inside the list's own layout, which drops layout
			// requests; ask again afterwards so the footer shows its text.
			post(relayout);
			onLoadMoreListener.onLoadMore();
		}
	}
}
