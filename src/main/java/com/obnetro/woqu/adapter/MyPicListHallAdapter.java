/*
 * Binds each of the user's uploaded pictures to a list row. The row shows the image, the upload
 * time and topic, the average score, the rank, the scorer count, four prop counters and an
 * expandable list of reviews. For every row, getView builds a fresh view, its own ViewHolder and
 * its own Myadapter, then calls listReview for page 0. Each later "load more" tap advances that
 * row's entry in pages and calls listReview again. On success, listReview appends the decoded
 * reviews to the row's Myadapter and re-attaches it to the row's sub-list. Tapping a reviewer's
 * nickname opens their profile as a guest.
 */
package com.obnetro.woqu.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.NormalFragmentTitleActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.Review;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.tool.DataTools;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.Utility;
import com.obnetro.woqu.view.GroupSubListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MyPicListHallAdapter extends BaseObjectListAdapter {

	protected static final String TAG = "MyPicListHallAdapter";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Context context;
	private ArrayList<TuTuMyPic> picListItems;
	private ArrayList<String> itemList;
	private SharePreferenceUtil mSpUtil;
	/**
	 * Current review page for each row position, keyed by position. It is set to 0 whenever a row
	 * is built or its review list is opened, and incremented by each "load more" tap.
	 */
	private SparseIntArray pages = new SparseIntArray();
	/**
	 * Number of reviews asked for in every listReview call, sent as the pagesize parameter.
	 */
	protected static final int PAGESIZE = 5;
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();

	/**
	 * Keeps datas as picListItems, the same list the base adapter serves. Takes the display
	 * options from Options.getRoundPicOptions and the preference helper from the application.
	 */
	public MyPicListHallAdapter(BaseApplication application, Context context, ArrayList<TuTuMyPic> datas) {
		super(application, context, datas);
		this.context = context;
		picListItems = datas;
		options = Options.getRoundPicOptions();
		mSpUtil = mApplication.getSpUtil();

		itemList = new ArrayList<String>();
		itemList.add("YYY");
		itemList.add("YYY");
		itemList.add("YYY");
		itemList.add("YYY");
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder and the review adapter are created on every call. Each row's reviews
		// therefore build up in that row's own Myadapter, and the listeners below close over this
		// row's views.
		final ViewHolder holder = new ViewHolder();
		final Myadapter adapter = new Myadapter();

		// a fresh item view is always inflated, since a footer is added to its review list below
		convertView = mInflater.inflate(R.layout.listitem_wall_hall, null);

		holder.myPicImage = (ImageView) convertView.findViewById(R.id.mylist_item_iv);
		holder.myScore = (TextView) convertView.findViewById(R.id.pic_detail_score_total);
		holder.scoreNum = (TextView) convertView.findViewById(R.id.pic_detail_scored_num);
		holder.rank = (TextView) convertView.findViewById(R.id.pic_detail_score1_text);

		holder.listDesc = (GroupSubListView) convertView.findViewById(R.id.list_desc);
		holder.openDesc = (TextView) convertView.findViewById(R.id.mylist_item_desc_open);
		holder.openDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the list resets the page counter to 0, so the next load-more tap asks
				// for page 1 again. Reviews already appended stay in the row's adapter.
				pages.put(position, 0);
				holder.listDesc.setVisibility(android.view.View.VISIBLE);
				holder.openDesc.setVisibility(android.view.View.GONE);
				holder.closeDesc.setVisibility(android.view.View.VISIBLE);
			}
		});
		holder.closeDesc = (TextView) convertView.findViewById(R.id.mylist_item_desc_close);
		holder.closeDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.listDesc.setVisibility(android.view.View.GONE);
				holder.openDesc.setVisibility(android.view.View.VISIBLE);
				holder.closeDesc.setVisibility(android.view.View.GONE);

			}
		});

		holder.topic = (TextView) convertView.findViewById(R.id.mylist_item_topic_tv);
		holder.xiangpiNum = (TextView) convertView.findViewById(R.id.mylist_item_topic_1tv);
		holder.flowerNum = (TextView) convertView.findViewById(R.id.mylist_item_topic_2tv);
		holder.mengNum = (TextView) convertView.findViewById(R.id.mylist_item_topic_3tv);
		holder.shalouNum = (TextView) convertView.findViewById(R.id.mylist_item_topic_4tv);

		convertView.setTag(holder);

		// The item comes from the base adapter, which holds the same list kept in picListItems.
		final TuTuMyPic myPicListItem = (TuTuMyPic) this.getItem(position);

		System.out.println("myPiclistItem" + myPicListItem.toString());
		System.out.println("picListItems" + picListItems.get(position).toString());
		// Every rebuild starts the row at page 0 and fetches the first PAGESIZE reviews. Nothing
		// is fetched while the user id or user key is unset.
		pages.put(position, 0);
		listReview(myPicListItem, 0, PAGESIZE, holder, adapter);

		String strTimeUp = myPicListItem.getCtime();
		final String subStrTimeUp;
		// Times of 16 or more characters are cut to characters 5 through 15. For example, a
		// 19-character stamp keeps 11 characters. Shorter values are shown whole.
		if (strTimeUp.length() >= 16) {
			subStrTimeUp = strTimeUp.substring(5, 16);
		} else {
			subStrTimeUp = strTimeUp;
		}
		holder.topic.setText(subStrTimeUp + " 上传于\"" + myPicListItem.getTopic() + "\"");

		// 平均分等
		holder.myScore.setText("平均分:" + myPicListItem.getScore());

		// Ranks above 500 show placeholder text instead of the number. A rank of exactly 500 is
		// still shown.
		if (myPicListItem.getRank() > 500) {
			holder.rank.setText("暂无排名");
		} else {
			holder.rank.setText("排名:" + myPicListItem.getRank());
		}
		holder.scoreNum.setText("评分人数:" + myPicListItem.getCmt_num());

		// "load more" footer: fetches the next page of reviews
		final RelativeLayout rl = new RelativeLayout(context);
		final ActionBar.LayoutParams rllp = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DataTools.dip2px(context, 40));

		final TextView textView = new TextView(context);
		textView.setText("加载更多");
		rl.addView(textView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances this row's page, then fetches it. After the initial load at 0, the
				// first tap requests page 1 and the second requests page 2. The results are
				// appended, not swapped in.
				pages.put(position, pages.get(position) + 1);
				listReview(myPicListItem, pages.get(position), PAGESIZE, holder, adapter);
				Log.i(TAG, "xxxxxxxxxxxxxxxxxxxxxxx");
			}
		});
		holder.listDesc.addFooterView(rl);
		// Sizes the sub-list to its children so it can sit inside the outer row. The measurement
		// covers only what is attached at this moment, the footer included.
		Utility.setListViewHeightBasedOnChildren(holder.listDesc);

		String hadAddCommentString = null;
		if (!myPicListItem.getCmt_num().equals("0")) {
			hadAddCommentString = mSpUtil.getScoreComments(myPicListItem.getScore());
		}

		// Prop counts are keyed by the strings "1" to "4", one per counter view. A missing key
		// leaves that view's layout text unchanged, and a null or empty map skips all four.
		if (myPicListItem.getPropIdNumMap() != null && myPicListItem.getPropIdNumMap().size() > 0) {
			HashMap<String, Integer> picListMap = myPicListItem.getPropIdNumMap();

			if (picListMap.containsKey("1")) {
				holder.xiangpiNum.setText("" + String.valueOf(picListMap.get("1")));
			}
			if (picListMap.containsKey("2")) {
				holder.flowerNum.setText("" + String.valueOf(picListMap.get("2")));
			}
			if (picListMap.containsKey("3")) {
				holder.mengNum.setText("" + String.valueOf(picListMap.get("3")));
			}
			if (picListMap.containsKey("4")) {
				holder.shalouNum.setText("" + String.valueOf(picListMap.get("4")));
			}

		}

		imageLoader.displayImage(myPicListItem.getPic_url(), holder.myPicImage, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Every image load that starts is reported as an analytics event. Rows that are
				// rebuilt and reload their image count again.
				MobclickAgent.onEvent(context, "nextHallPhoto");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		holder.myPicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return convertView;
	}

	/**
	 * Carries one row's views to the click listeners and to the review callback of listReview.
	 */
	class ViewHolder {
		RelativeLayout descLayout;
		ImageView myPicImage;
		TextView topic;
		TextView xiangpiNum;
		TextView flowerNum;
		TextView mengNum;
		TextView shalouNum;
		TextView myScore;
		TextView scoreNum;
		TextView rank;
		TextView openDesc;
		TextView closeDesc;
		GroupSubListView listDesc;
	}

	/**
	 * Requests one page of reviews for a picture. On success, it appends them to the given adapter
	 * and sets that adapter on the holder's sub-list. The call does nothing unless both the static
	 * user id and the user key are set.
	 */
	public void listReview(final TuTuMyPic myPicListItem, int page, int pagesize, final ViewHolder holder, final Myadapter adapter) {
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			// The timestamp is in whole seconds. The same string is sent as t and forms the first
			// part of the signed text, so both must come from this one value.
			long currentTime = System.currentTimeMillis() / 1000;
			final String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			// request signature: MD5 of the timestamp followed by the user key
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);

			String urlListReview = "https://api.example/tutu/listreview?";
			urlListReview += "&t=" + currentTimeStr + "&ck=" + ckStr + "&uid=" + BaseApplication.strUid + "&picid=" + myPicListItem.getPic_id()
					+ "&page=" + page + "&pagesize=" + pagesize;

			System.out.println("最后的url " + urlListReview);

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlListReview, new HttpNativeClient.HttpNativeGetCallBack() {

				@Override
				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("最后的json " + json.toString());

					ArrayList<Review> reviews = Review.ReviewDecodeJson(json);
					System.out.println("最后的jsonsss " + reviews.toString());

					adapter.addList(reviews);
					// Setting the adapter again after the append makes the sub-list rebuild from
					// the enlarged review list.
					holder.listDesc.setAdapter(adapter);

				}

			}

			);
		}

	}

	/**
	 * Holds the reviews loaded so far for one picture row. addList only appends, so the list grows
	 * with each fetched page and is never cleared here.
	 */
	class Myadapter extends BaseAdapter {
		private ArrayList<Review> list = new ArrayList<Review>();

		public Myadapter() {

		}

		public Myadapter(ArrayList<Review> list) {
			this.list = list;
		}

		public void addList(ArrayList<Review> addlist) {
			for (Review item : addlist) {
				this.list.add(item);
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The position is copied for the click listener, which reads the review at that index
			// when tapped. The list must still hold an entry there at that moment.
			final int positionThis = position;
			final View view = View.inflate(mContext, R.layout.detail_desc_item, null);
			TextView text = (TextView) view.findViewById(R.id.desc_item_text);
			final TextView text_nick = (TextView) view.findViewById(R.id.desc_item_nick);

			text.setText(list.get(position).getNick() + ":" + list.get(position).getContent());
			text_nick.setText(list.get(position).getNick());
			// Tapping the nickname opens NormalFragmentTitleActivity with type "guest" and the uid
			// of that review's author.
			text_nick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NormalFragmentTitleActivity.class);
					intent.putExtra("type", "guest");
					intent.putExtra("uid", list.get(positionThis).getUid());
					mContext.startActivity(intent);
				}
			});

			return view;
		}

	}

}
