// Stand-in for the load-more list widget library: the load-more list whose footer can be told to
// say there is no more.
package com.cloay.stunningrefreshloadmoredemo.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class LoadMoreListView extends LoadMoreReturnListView {

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows "no more" in the footer; the list asks for no more rows. */
	public void setNoMoreTextVisible() {
		setCanLoadMore(false);
	}
}
