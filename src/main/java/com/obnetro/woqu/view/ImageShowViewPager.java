package com.obnetro.woqu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 全屏看图用的 ViewPager，一页一张图。
 */
public class ImageShowViewPager extends ViewPager {

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
