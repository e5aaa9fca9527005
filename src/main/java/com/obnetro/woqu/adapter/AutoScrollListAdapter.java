package com.obnetro.woqu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;

import java.util.List;

/**
 * Rows of the comments that scroll over a picture: one white, shadowed TextView per string. The
 * list is kept, not copied. Empty strings (the padding the fragments put before the comments)
 * give blank rows of the same height without a background.
 */
public class AutoScrollListAdapter extends BaseObjectListAdapter {

	public AutoScrollListAdapter(Context context, List<String> list) {
		super(BaseApplication.getInstance(), context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = new TextView(mContext);
			// as wide as its text, so the background fits the comment
			textView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setTextColor(Color.WHITE);
			textView.setShadowLayer(2, 1, 1, Color.BLACK);
			textView.setPadding(10, 10, 10, 10);
		} else {
			textView = (TextView) convertView;
		}
		String str = (String) getItem(position);
		textView.setText(str);
		if (str.equals("")) {
			textView.setBackgroundResource(0);
		} else {
			textView.setBackgroundResource(R.drawable.autoscoll_item_bg);
		}
		// setBackgroundResource can take the padding of the drawable, so it is set again
		textView.setPadding(10, 10, 10, 10);
		return textView;
	}
}
