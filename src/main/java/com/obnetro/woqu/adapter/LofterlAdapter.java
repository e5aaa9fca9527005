/*
 * Renders topic rows, each with a title, a picture count, a collapsible description and a nested
 * grid of picture thumbnails, and lets the user delete a topic after a confirmation dialog.
 * getView builds each row once per position and keeps it in lmap, then rebinds text, visibility
 * and listeners on every call. A confirmed delete asks PicActive to remove the topic on the
 * server; on errno 0 it removes the item from picActiveItems and sends message 17 to the Handler
 * given to the six-argument constructor, leaving the refresh to that handler's owner. The nested
 * Myadapter binds one row's URL list to its SubGridView.
 */
package com.obnetro.woqu.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.view.SubGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class LofterlAdapter extends BaseObjectListAdapter {

	protected static final String TAG = "MyPicListHallAdapter";
	protected static final int PAGESIZE = 5;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Intent intent;
	DisplayImageOptions options;
	private ArrayList<PicActive> picActiveItems;
	private ArrayList<String> itemList;
	/**
	 * Row views keyed by list position; an entry is added the first time a position is shown, and
	 * nothing in this class removes one.
	 */
	private int i = 0;
	private Context context;
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	HashMap<Integer,View> lmap = new HashMap<Integer, View>();
	private ProgressDialog dialog;
	private SharePreferenceUtil mSpUtil;
	/**
	 * A value of 0 hides both the delete button and the failure text for every row.
	 */
	private int flag;
	private Handler handler;

	/**
	 * Leaves handler unset; only the six-argument constructor below supplies the Handler that the
	 * delete callback posts to.
	 */
	public LofterlAdapter(BaseApplication application, Context context,
			ArrayList<PicActive> datas, int flag, Intent intent) {
		super(application, context, datas);
		this.flag = flag;
		this.context = context;
		this.intent = intent;
		this.picActiveItems = datas;
		options = Options.getLofterOptions();
		mSpUtil = mApplication.getSpUtil();

	}
	
	public LofterlAdapter(BaseApplication application, Context context,
			ArrayList<PicActive> datas, int flag, Intent intent, Handler handler) {
		super(application, context, datas);
		this.flag = flag;
		this.context = context;
		this.intent = intent;
		this.picActiveItems = datas;
		options = Options.getLofterOptions();
		mSpUtil = mApplication.getSpUtil();
		this.handler = handler;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View lView;
		// Rows are cached in lmap by position instead of reusing convertView, so each position is
		// inflated once and the same View object comes back on later calls; the grid adapter is
		// still rebuilt on both paths so the thumbnails follow the current item at that position.
		if(lmap.get(position) == null){
			holder = new ViewHolder();
			lView = mInflater.inflate(R.layout.listitem_lofter, null);
			holder.title = (TextView) lView.findViewById(R.id.listitem_lofter_title);
			holder.totalTime = (TextView) lView.findViewById(R.id.listitem_lofter_total_time);
			holder.gridView = (SubGridView) lView.findViewById(R.id.listitem_lofter_subgridview);
			holder.lockIv = (ImageView) lView.findViewById(R.id.listitem_lofter_lock_iv);
			holder.descriptionTv = (TextView) lView.findViewById(R.id.listitem_lofter_description_tv);
			holder.remainTimeTv = (TextView) lView.findViewById(R.id.listitem_lofter_remainTime_tv);
			holder.zhankaiTv = (TextView) lView.findViewById(R.id.listitem_lofter_zhankai_tv);
			holder.shouqiTv = (TextView) lView.findViewById(R.id.listitem_lofter_shouqi_tv);
			holder.deleteButton = (Button) lView.findViewById(R.id.lofter_delete_button);
			holder.failText = (TextView) lView.findViewById(R.id.lofter_fail_text);
			lmap.put(position, lView);
			// itemList is a shared field overwritten on every new row; it only carries this row's
			// URLs into its grid adapter.
			itemList = picActiveItems.get(position).getUrlPics();
			holder.gridView.setAdapter(new Myadapter(itemList));
			lView.setTag(holder);//绑定ViewHolder对象
		}else{
			lView = lmap.get(position);
			holder = (ViewHolder) lView.getTag();//取出ViewHolder对象
			holder.gridView.setAdapter(new Myadapter(picActiveItems.get(position).getUrlPics()));
		}
		
		holder.totalTime.setText(picActiveItems.get(position).getPic_count()+"张照片");
		holder.title.setText(picActiveItems.get(position).getTopic());
		
		holder.descriptionTv.setText(picActiveItems.get(position).getDescription());
		
		// Descriptions of 39 characters or fewer hide the expand link; for example a 39-character
		// text shows no link, while a 40-character one keeps it.
		if(picActiveItems.get(position).getDescription().length() <= 39){
			holder.zhankaiTv.setVisibility(View.INVISIBLE);
		}
		if (flag == 0) {
			holder.deleteButton.setVisibility(View.GONE);
			holder.failText.setVisibility(View.GONE);
		}
		System.out.println("qqqqqqqqqqqqqqqqqqqqqqq"+picActiveItems.get(position).getStatus());
		// A status of "已作废" or "1" hides the delete button and leaves the failure text as it is;
		// any other status hides the failure text and keeps the button. With flag 0 both are
		// already gone, so this branch changes nothing visible.
		if (picActiveItems.get(position).getStatus().equals("已作废") || picActiveItems.get(position).getStatus().equals("1")) {
			holder.deleteButton.setVisibility(View.GONE);
		}else {
			holder.failText.setVisibility(View.GONE);
		}
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("是否删除图片 ");
				builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is captured when the row is bound, so the callback removes
						// whatever item sits at that index when the server reply arrives.
						PicActive.getInstance().delact(picActiveItems.get(position).getAid(), new PicActive.OnDelactBackLinstener() {
							
							@Override
							public void delactBack(int errno) {
								if (errno == 0) {
									Log.e("positionDelete 000000000000", ""+position);
									Log.e("positionDelete itemsDesc", ""+picActiveItems.get(position).getDescription());
									picActiveItems.remove(position);
									// The adapter does not call notifyDataSetChanged here; the
									// owner of handler is expected to react to what value 17 and
									// refresh the list.
									Message msg = handler.obtainMessage();
									msg.what = 17;
									handler.sendMessage(msg);
								}else {
									T.showShort(mContext, "删除话题失败");
								}
							}
						});
					}
				});
				builder.create().show();
			}
		});
		
		
		

		holder.zhankaiTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// The description and collapse views are found in the clicked view's grandparent,
				// which relies on the nesting in listitem_lofter; a different layout depth would
				// make findViewById return null.
				View vParent = (View) v.getParent().getParent();
				Log.e("MyPicListHallAdaptervParent", vParent.toString());
				TextView tvDes = (TextView) vParent.findViewById(R.id.listitem_lofter_description_tv);
				tvDes.setLayoutParams(params);
				// Expanding allows up to 15 lines across the full width, then swaps the expand
				// link for the collapse link.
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
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				Log.e("MyPicListHallAdaptervParent", vParent.toString());
				TextView tvDes = (TextView) vParent.findViewById(R.id.listitem_lofter_description_tv);
				tvDes.setLayoutParams(params);
				// Collapsing returns the description to two lines ending in an ellipsis;
				// valueOf("END") resolves to TruncateAt.END.
				tvDes.setMaxLines(2);
				tvDes.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				v.setVisibility(View.GONE);
				TextView zkTv = (TextView) vParent.findViewById(R.id.listitem_lofter_zhankai_tv);
				zkTv.setVisibility(View.VISIBLE);
			}
		});
		
		
		return lView;
	}

	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}
	
	/**
	 * Sends a signed delete request for topic aid and only shows a toast when the reply arrives;
	 * unlike the dialog path above, it does not touch picActiveItems or the handler.
	 */
	public void delact(int aid){
		// Without a logged-in uid and key it returns without any request or feedback.
		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		}
		// The timestamp is in whole seconds; ck is the MD5 of that timestamp string followed by
		// strUkey, so the server can check the request against the same key.
		long looptime = System.currentTimeMillis() / 1000;
		String strOverTime = String.valueOf(looptime);
		System.out.println("系统时间戳 " + strOverTime);
		Log.i(TAG, "系统时间戳 " + strOverTime);
		// 得到ck
		String ckStr = MainActivity.MD5Encrypt(strOverTime
				+ BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		String urlDeletePic = "https://api.example/tutu/delact?";
		// Query values are appended as they are, unencoded: t, ck, uid and aid, in that order.
		String urlDoDeletePic = urlDeletePic + "&t=" + strOverTime + "&ck="
				+ ckStr + "&uid=" + BaseApplication.strUid + "&aid=" + aid;
		System.out.println("最后的url " + urlDoDeletePic);
		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoDeletePic,
				new HttpNativeClient.HttpNativeGetCallBack() {
					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						System.out.println("----------xx" + json.toString());
						T.showShort(mContext, "删除话题成功");
					}
				});
	}

	class ViewHolder {
		TextView title;
		TextView totalTime;
		SubGridView gridView;
		ImageView lockIv;
		TextView descriptionTv;
		TextView remainTimeTv;
		TextView zhankaiTv;
		TextView shouqiTv;
		Button deleteButton;
		TextView failText;
		
	}

	/**
	 * Thumbnail adapter for one row's picture URLs; getCount is the list size, so the grid only
	 * asks for positions inside the list.
	 */
	class Myadapter extends BaseAdapter {

		private ArrayList<String> list = new ArrayList<String>();
		/**
		 * Holds the image view bound most recently; each getView sets it before use, so it carries
		 * no state between cells.
		 */
		private ImageView itemView;

		public Myadapter() {
		}

		public Myadapter(ArrayList<String> list) {
			this.list = list;
		}

		/**
		 * Appends to the current list in place; with the one-argument constructor that is the
		 * caller's own list.
		 */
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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New cells are inflated and tagged with their ImageView; recycled cells take the
			// ImageView from the tag and load the image for the new position.
			if (convertView == null) {
				convertView = View.inflate(mContext, 
						R.layout.listitem_lofter_gridview, null);
				itemView = (ImageView) convertView
						.findViewById(R.id.desc_item_iv);
				// each grid shows the pictures of its own row
				if (list.size() > 0) {
					imageLoader.displayImage(list.get(position), itemView,
							options);
				}

				convertView.setTag(itemView);
			} else {
				itemView = (ImageView) convertView.getTag();
				imageLoader.displayImage(list.get(position), itemView,
						options);
			}
			return convertView;
		}

	}

}
