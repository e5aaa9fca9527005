/*
 * Base activity that gives subclasses shared title-bar helpers and back navigation. The title-bar
 * back button routes into the normal back press, which then plays a slide transition. The title
 * helpers look up their views by id on every call, so the subclass layout must include the
 * title-bar ids.
 */
package com.obnetro.woqu.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetro.woqu.R;

public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	GestureDetector mGestureDetector;
	protected TextView mTitle;
	protected TextView mRightTitle;
	protected RelativeLayout mRightTitileLayout;
	// 是否需要右滑手势功能(默认不需要)
	private boolean mNeedBackGesture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 标题栏上的返回按钮点击事件
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		// Delegating here gives the title-bar button and the hardware back key the same logging
		// and animation.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i(TAG, "back");
		// Comes after super.onBackPressed(), which finishes the activity, so this transition is
		// the one used for that finish.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	protected void showTitle(String title) { 
		// If the current layout lacks this id, findViewById returns null and setText throws.
		mTitle = (TextView)findViewById(R.id.my_textViewMiddle);
		mTitle.setText(title);
	}
	
	protected void showTitle(String title,float size) { 
		mTitle = (TextView)findViewById(R.id.my_textViewMiddle);
		mTitle.setText(title);
		// The single-argument setTextSize treats the value as scaled pixels (sp).
		mTitle.setTextSize(size);
	}
	protected RelativeLayout showRightTitle(String titile) {
		// Makes the right title area visible, sets its text, and returns the layout so the caller
		// can act on it, for example by adding a click listener.
		mRightTitileLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
		mRightTitileLayout.setVisibility(View.VISIBLE);
		mRightTitle = (TextView) findViewById(R.id.title_right_text);
		mRightTitle.setText(titile);
		return mRightTitileLayout;
	}
}
