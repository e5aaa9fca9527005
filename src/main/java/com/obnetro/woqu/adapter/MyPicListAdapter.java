/*
 * Lists the user's uploaded pictures with a header line, average score, rank, number of raters, a
 * score-based comment, four item counters and a cropped image. getView follows the ViewHolder
 * pattern and rebinds every field on each call so recycled rows never keep a previous item's
 * values. Images load through ImageLoader with a listener that shows a toast on failure and sends
 * an analytics event when loading starts.
 */
package com.obnetro.woqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyPicListAdapter extends BaseObjectListAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ArrayList<TuTuMyPic> picListItems;
	private Context context;
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	private SharePreferenceUtil mSpUtil;

	public MyPicListAdapter(BaseApplication application, Context context,
			ArrayList<TuTuMyPic> datas) {
		super(application, context, datas);
		this.context = context;
		this.picListItems = datas;
		// Round-picture display options shared by every row's image load.
		options = Options.getRoundPicOptions();
		mSpUtil = mApplication.getSpUtil();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_wall, null);
			holder = new ViewHolder();
			holder.myPicImage = (ImageView) convertView
					.findViewById(R.id.mylist_item_iv);
			holder.myScore = (TextView) convertView
					.findViewById(R.id.pic_detail_score_total);
			holder.scoreNum = (TextView) convertView
					.findViewById(R.id.pic_detail_scored_num);
			holder.rank = (TextView) convertView
					.findViewById(R.id.pic_detail_score1_text);
			holder.conmment = (TextView) convertView
					.findViewById(R.id.pic_detail_comments_text);
			holder.topic = (TextView) convertView
					.findViewById(R.id.mylist_item_topic_tv);
			holder.xiangpiNum = (TextView) convertView
					.findViewById(R.id.mylist_item_topic_1tv);
			holder.flowerNum = (TextView) convertView
					.findViewById(R.id.mylist_item_topic_2tv);
			holder.mengNum = (TextView) convertView
					.findViewById(R.id.mylist_item_topic_3tv);
			holder.shalouNum = (TextView) convertView
					.findViewById(R.id.mylist_item_topic_4tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TuTuMyPic myPicListItem = (TuTuMyPic) getItem(position);
		System.out.println("myPiclistItem" + myPicListItem.toString());
		System.out.println("picListItems" + picListItems.get(position).toString());
		// Takes characters 5 to 15 of ctime; for a value in "yyyy-MM-dd HH:mm:ss" form that gives
		// "MM-dd HH:mm". ctime must be at least 16 characters long or substring throws.
		String subStrTimeUp = myPicListItem.getCtime().substring(5, 16);
		holder.topic.setText(subStrTimeUp + " 上传于"
				+ "\"" + myPicListItem.getTopic() + "\"");
		holder.myScore.setText("平均分:" + myPicListItem.getScore());
		// Ranks above 500 show the no-rank text; for example 501 shows "暂无排名", while 500 shows
		// "排名:500".
		if (myPicListItem.getRank() > 500) {
			holder.rank.setText("暂无排名");
		} else {
			holder.rank.setText("排名:" + myPicListItem.getRank());
		}
		// 评分人数
		holder.scoreNum.setText("评分人数:" + myPicListItem.getCmt_num());
		// cmt_num is a String, so "0" is matched by text; any other value looks up a comment for
		// the average score in the shared preferences helper.
		if (!myPicListItem.getCmt_num().equals("0")) {
			String scoreAvStr = mSpUtil.getScoreComments(myPicListItem
					.getScore());
			holder.conmment.setText("评语:" + scoreAvStr);
		} else {
			holder.conmment.setText("暂时没有评语");
		}
		// All four counters are reset to "0" first so a row recycled from an item that had counts
		// does not keep them when this item's map is null, empty or missing a key.
		holder.xiangpiNum.setText("0");
		holder.flowerNum.setText("0");
		holder.mengNum.setText("0");
		holder.shalouNum.setText("0");
		if (myPicListItem.getPropIdNumMap() != null
				&& myPicListItem.getPropIdNumMap().size() > 0) {
			HashMap<String, Integer> picListMap = myPicListItem
					.getPropIdNumMap();
			// Map keys "1" to "4" fill the four counters in layout order; keys that are absent
			// leave that counter at "0".
			if (picListMap.containsKey("1")) {
				holder.xiangpiNum
						.setText(""
								+ String.valueOf(picListMap.get("1")));// 香皮数
			}
			if (picListMap.containsKey("2")) {
				holder.flowerNum
						.setText(""
								+ String.valueOf(picListMap.get("2")));// 鲜花数
			}
			if (picListMap.containsKey("3")) {
				holder.mengNum
						.setText(""
								+ String.valueOf(picListMap.get("3")));// 萌数
			}
			if (picListMap.containsKey("4")) {
				holder.shalouNum
						.setText(""
								+ String.valueOf(picListMap.get("4")));// 沙楼数
			}
		}

		// The listener reports each failed load with a toast and records a "nextPhoto" event each
		// time a load starts, which includes loads for recycled rows.
		imageLoader.displayImage(myPicListItem.getPic_url(), holder.myPicImage,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						MobclickAgent.onEvent(context,
								"nextPhoto");
					}
				});
		// Center-crop is applied on every bind so the image fills the view whatever its aspect
		// ratio.
		holder.myPicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return convertView;
	}

	class ViewHolder {
		ImageView myPicImage;
		TextView myScore;
		TextView scoreNum;
		TextView rank;
		TextView conmment;
		TextView topic;
		TextView xiangpiNum;
		TextView flowerNum;
		TextView mengNum;
		TextView shalouNum;
	}

}
