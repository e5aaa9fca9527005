package com.obnetro.woqu.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over the list it is given. The list is kept, not copied, so changes to it show
 * after notifyDataSetChanged. Subclasses make the rows in getView.
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {
	protected BaseApplication mApplication;
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<? extends Object> mDatas;

	public BaseObjectListAdapter(BaseApplication application, Context context,
			List<? extends Object> datas) {
		mApplication = application;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
