/*
 * Keeps a ListView creeping toward later rows by driving a ListViewAutoScrollHelper with synthetic
 * move events. It pauses and resumes on alternate finger releases and fires a one-shot load-more
 * callback when the end of the list is reached after scrolling settles. The scroll listener
 * restarts the creep each time scrolling goes idle, unless a touch or stopAutoScroll holds it
 * back.
 */
package com.obnetro.woqu.view;

import android.content.Context;
import android.support.v4.widget.ListViewAutoScrollHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obnetro.woqu.R;

public class AutoScrollListView extends ListView {
	private Boolean mActionDown = false;
	private Boolean stop = false;
	private Boolean scrollHelperEnable = false;
    private boolean state_idle = false;
	public OnIsMoreListner onIsMoreListner;
	ListViewAutoScrollHelper mScrollHelper;
	/**
	 * Static, so a single load-more trigger is shared by every instance; once it fires it stays
	 * false until other code sets it true again.
	 */
	public static Boolean isWaitingMore = true;
	
	public interface OnIsMoreListner{ 
		public void onIsMoreDo();
	}  
	
	public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public AutoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public AutoScrollListView(Context context) {
		super(context);
		initialize(context);
	}

	@SuppressWarnings("deprecation")
	private void initialize(Context context) {
		
		mScrollHelper = new ListViewAutoScrollHelper(this) {
			@Override
			public void scrollTargetBy(int deltaX, int deltaY) {
				// The helper's deltas are ignored: each helper step scrolls a fixed 2 pixels
				// toward later rows with zero duration, so the speed depends only on how often the
				// helper calls this.
				AutoScrollListView.this.smoothScrollBy(2, 0);
			}

			@Override
			public boolean canTargetScrollHorizontally(int direction) {
				return false;
			}

			@Override
			public boolean canTargetScrollVertically(int direction) {
				return true;
			}
		};
		mScrollHelper.setEnabled(true);
		mScrollHelper.setEdgeType(ListViewAutoScrollHelper.EDGE_TYPE_OUTSIDE);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING: {
					break;
				}
				case SCROLL_STATE_IDLE: {
					// Going idle restarts the creep unless mActionDown is set (a finger down, or
					// the pause set by the release toggle) or stopAutoScroll was called.
					if (!mActionDown && !stop) {
						forceScroll();
					}
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isWaitingMore) {  
                        state_idle = true;
                    }
					break;
				}
				case SCROLL_STATE_TOUCH_SCROLL: {
					break;
				}
				}
			}


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires only when an idle state has been seen since the last trigger, the last row
                // is on screen and the first visible row is not 0, so a list that fits on one
                // screen never triggers. Example: 20 rows with first 14 and 6 visible gives
                // 14+6=20, so it fires. onIsMoreListner must be set by then.
                if (state_idle && firstVisibleItem != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            		isWaitingMore = false;
            		state_idle = false;
            		onIsMoreListner.onIsMoreDo();
                }
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					AutoScrollListView.this.setBackgroundResource(R.drawable.dese_scrolllist_bg);
					postDelayed(new Runnable() {
						public void run() {
							AutoScrollListView.this.setBackgroundResource(
									R.color.transparent);
						}
					}, 1000);
					mActionDown = true;
					break;
				case MotionEvent.ACTION_UP:
					
					if (AutoScrollListView.this.scrollHelperEnable) {
						AutoScrollListView.this.startAutoScroll();
						AutoScrollListView.this.mActionDown = false;
						AutoScrollListView.this.scrollHelperEnable = false;
						Log.e("scrollHelperEnable", "true");
					} else {
						Log.e("scrollHelperEnable", "false");
						AutoScrollListView.this.mActionDown = true;
						AutoScrollListView.this.scrollHelperEnable = true;
					}
					break;
				}
					
				return mScrollHelper.onTouch(v, event);
			}
		});
		setFastScrollEnabled(false);
	}

	public void startAutoScroll() {
		AutoScrollListView.this.post(new Runnable() {
			@Override
			public void run() {
				stop = false;
				forceScroll();
			}
		});
	}

	public void stopAutoScroll() {
		stop = true;
		mScrollHelper.setEnabled(false);
	}

	private void forceScroll() {
		// A move at mid-width two pixels above the top edge falls in the helper's outside edge
		// zone, which starts the helper scrolling. The event is recycled once it has been handled.
		MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(),
				System.currentTimeMillis(), MotionEvent.ACTION_MOVE,
				getWidth() / 2, -2, 0);
		mScrollHelper.setEnabled(true);
		mScrollHelper.onTouch(AutoScrollListView.this, event);
		event.recycle();
		setFastScrollEnabled(false);
	}
	
	public void setOnIsMoreListner(OnIsMoreListner onIsMoreListner) {
        this.onIsMoreListner = onIsMoreListner;
    }

}
