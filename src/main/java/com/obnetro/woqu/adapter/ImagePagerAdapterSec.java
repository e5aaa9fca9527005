package com.obnetro.woqu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.TuTuPic;

import java.util.ArrayList;

/**
 * Pages of the pictures of a list of TuTuPic, one full-size ImageView each. The list is kept,
 * not copied: the fragments change it and call notifyDataSetChanged, which rebuilds every page.
 * A tap on a page sends what=1 to the handler.
 */
public class ImagePagerAdapterSec extends PagerAdapter {
	private Context context;
	private Handler handler;
	private ArrayList<TuTuPic> tuTuPics;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ImagePagerAdapterSec(Context context, Handler handler, ArrayList<TuTuPic> tuTuPics) {
		this.context = context;
		this.handler = handler;
		this.tuTuPics = tuTuPics;
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return tuTuPics.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		container.addView(imageView);
		imageLoader.displayImage(tuTuPics.get(position).getPic_url(), imageView, options);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Every page is made again after notifyDataSetChanged, since the list may hold other
	 * pictures at the same positions.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
