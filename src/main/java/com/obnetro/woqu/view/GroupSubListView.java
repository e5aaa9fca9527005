package com.obnetro.woqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在列表行里的 ListView：不自己滚动，按内容高度一次显示全部行。
 */
public class GroupSubListView extends ListView {

	public GroupSubListView(Context context) {
		super(context);
	}

	public GroupSubListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
