/*
 * Binds a list of PicActive items to rows showing a topic, a picture count, a description and a
 * nested SubGridView of images. Each grid uses a Myadapter over the item's URL list and loads
 * images with ImageLoader and the Lofter display options. getView ignores convertView and inflates
 * each position's row once, keeping it in lmap, then later only rebinds the texts and a fresh grid
 * adapter. Two text buttons in each row toggle the description between expanded (up to 15 lines,
 * full width) and collapsed (2 lines, ellipsized) and swap which button is visible.
 */
package com.obnetro.woqu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.view.SubGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class GuestHallAdapter extends BaseObjectListAdapter{

	protected final static String TAG = "GuestHallAdapter";
	protected final static int PAGESIZE = 5;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<PicActive> picActiveItems;

	private int i = 0;
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	/**
	 * Maps position to its inflated row; entries are only ever added, so every row shown stays in
	 * memory for the adapter's lifetime.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private int flag;
	private Context context;
	private ArrayList<String> itemList;
	private ProgressDialog dialog;
	private SharePreferenceUtil mSpUtil;
	Intent intent;

	DisplayImageOptions options;

	public GuestHallAdapter(BaseApplication myApp, Context c,ArrayList<PicActive> data, int f,Intent intent) {
		super(myApp, c,data);
		this.flag = f;
		this.context = c;
		this.intent = intent;
		this.picActiveItems = data;
		options = Options.getLofterOptions();
		// mApplication is the inherited field set up by the base adapter's constructor.
		mSpUtil = mApplication.getSpUtil();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View rowView = null;

		// each row view is built once per position and cached in lmap
		if (lmap.get(position) == null) {

			holder = new ViewHolder();

			// Inflating with a null parent means the layout root's own layout params are not
			// applied.
			rowView = mInflater.inflate(
					R.layout.listitem_guest_hall, null);

			holder.title = (TextView) rowView
					.findViewById(R.id.listitem_lofter_title);
			holder.totalTime = (TextView) rowView
					.findViewById(R.id.listitem_lofter_total_time);
			holder.gridView = (SubGridView) rowView
					.findViewById(R.id.listitem_lofter_subgridview);
			holder.lockIv = (ImageView) rowView
					.findViewById(R.id.listitem_lofter_lock_iv);
			holder.descriptionTv = (TextView) rowView
					.findViewById(R.id.listitem_lofter_description_tv);
			holder.remainTimeTv = (TextView) rowView
					.findViewById(R.id.listitem_lofter_remainTime_tv);
			holder.zhankaiTv = (TextView) rowView
					.findViewById(R.id.listitem_lofter_zhankai_tv);
			holder.shouqiTv = (TextView) rowView.findViewById(R.id.listitem_lofter_shouqi_tv);

			lmap.put(position, rowView);
			// itemList is overwritten on every new row, so it holds the URL list of the position
			// inflated most recently.
			itemList = picActiveItems.get(position).getUrlPics();
			holder.gridView.setAdapter(new Myadapter(itemList));
			rowView.setTag(holder);
		} else {
			rowView = lmap.get(position);
			holder = (ViewHolder) rowView.getTag();
			// A new Myadapter is set on each bind so the grid shows the item's current URL list.
			holder.gridView.setAdapter(new Myadapter(picActiveItems.get(position).getUrlPics()));

		}

		holder.totalTime.setText(picActiveItems.get(position)
				.getTotalPic()+"张照片");
		holder.title.setText(picActiveItems.get(position)
				.getTopic());
		holder.descriptionTv.setText(picActiveItems.get(position)
				.getDescription());


		// Listeners are reset on each bind and find views through the clicked button's grandparent
		// rather than the holder, so they act on whichever row holds the button. Because rows are
		// cached per position, the expanded or collapsed state persists when a row scrolls back.
		holder.zhankaiTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// This relies on the button sitting two levels below a container that also holds
				// the description and the other toggle; changing that nesting makes these lookups
				// return null.
				View vParent = (View)v.getParent().getParent();
				Log.e("GuestHallAdaptervParent", vParent.toString());
				TextView tvDes = (TextView) vParent.findViewById(R.id.listitem_lofter_description_tv);
				tvDes.setLayoutParams(params);
				tvDes.setMaxLines(15);
				tvDes.setSingleLine(false);
				v.setVisibility(View.GONE);
				TextView sqTv = (TextView) vParent.findViewById(R.id.listitem_lofter_shouqi_tv);
				sqTv.setVisibility(View.VISIBLE);

			}
		});


			holder.shouqiTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					View vParent = (View) v.getParent().getParent();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

					Log.e("GuestHallAdaptervParent", vParent.toString());
					TextView tvDes = (TextView) vParent.findViewById(R.id.listitem_lofter_description_tv);
					// Collapsing keeps the multi-line mode set by expanding and limits the
					// description to 2 lines with an end ellipsis.
					tvDes.setLayoutParams(params);
					tvDes.setMaxLines(2);
					tvDes.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					v.setVisibility(View.GONE);
					TextView zkTv = (TextView) vParent.findViewById(R.id.listitem_lofter_zhankai_tv);
					zkTv.setVisibility(View.VISIBLE);

				}
			});

		return rowView;

	}

	/**
	 * Grid adapter over image URLs. The list constructor keeps the caller's list itself, so
	 * addList appends to that same list; the no-argument form starts empty.
	 */
	class Myadapter extends BaseAdapter {
		private ArrayList<String> list = new ArrayList<String>();
		private ImageView itemView;

		public Myadapter() {
		}

		public Myadapter(ArrayList<String> lits) {
			this.list = lits;
		}

		public void addList(ArrayList<String> addlist) {

			for (String item : addlist) {
				list.add(item);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The ImageView is stored as the cell's tag so recycled cells skip findViewById. getView
		 * runs only for positions below getCount, so the list is never empty when an image is
		 * bound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.listitem_lofter_gridview, null);
				itemView = (ImageView) convertView.findViewById(R.id.desc_item_iv);

				if (list.size() > 0) {
					imageLoader.displayImage(list.get(position), itemView,options);
				}
				convertView.setTag(itemView);
			} else {
				itemView = (ImageView) convertView.getTag();
				imageLoader.displayImage(list.get(position), itemView,options);

			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView lockIv;
		TextView title, totalTime,descriptionTv,remainTimeTv,zhankaiTv, shouqiTv;
		SubGridView gridView;
	}
}
