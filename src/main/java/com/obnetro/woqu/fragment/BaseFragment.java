/*
 * Base fragment that fixes the lifecycle order for subclasses: onCreate keeps the activity as the
 * context and reads a "num" argument, onCreateView delegates inflation to initFragmentView and
 * stores the result, and onActivityCreated then calls initFragmentData, so data setup always runs
 * after the root view exists.
 */
package com.obnetro.woqu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	public Context ct;
	int mNum;
	public View view;
	/**
	 * 用于初始化布局文件
	 * @param inflater
	 */
	public abstract View initFragmentView(LayoutInflater inflater);

	/**
	 * 用于初始化布局中的view控件或数据
	 * @param savedInstanceState
	 */
	public abstract void initFragmentData(Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFragmentData(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ct = getActivity();
		// Defaults to 1 only when there is no arguments bundle at all; a bundle without "num"
		// gives getInt's default of 0.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = initFragmentView(inflater);
		return view;
	}

	public View getRootView() {
		return view;
	}
}
