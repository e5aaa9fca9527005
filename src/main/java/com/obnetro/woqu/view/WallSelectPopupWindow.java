/*
 * Holds the click listener for a wall selection popup. The constructor only calls the PopupWindow
 * constructor, so no content view, size or other field is set up here, and the listener interface
 * reports the tapped view with two Boolean flags.
 */
package com.obnetro.woqu.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class WallSelectPopupWindow extends PopupWindow {
	private Context mContext;
	private View mMenuView;

	private Boolean isMiddle;
    public int blacked,concerned;
	private LinearLayout allWallLayout,firstLayout,secondLayout,thirdLayout;
    private TextView allTv,firstTv,secondTv,thirdTv;
    private int uid,grpidThis = 0;

	protected onSubmitClickListener mOnSubmitClickListener;
	public WallSelectPopupWindow(final Activity context) {
        super(context);
	}

	public void setOnSubmitClickListener(onSubmitClickListener l) {
		mOnSubmitClickListener = l;
	}

	public interface onSubmitClickListener {
		public void onPopUpClick(View v, Boolean isBlacked, Boolean isConcerned);
	}
}
