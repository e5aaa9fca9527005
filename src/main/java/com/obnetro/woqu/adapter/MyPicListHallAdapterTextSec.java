/*
 * Binds each picture record into a list row showing its image, upload time and topic, average
 * score, rank, rater count and four prop counters, and lets the row expand into a paged list of
 * reviews fetched from the server. The pages array, keyed by row position, holds each row's
 * current review page. Both listReview and deletePic sign their GET requests with a seconds
 * timestamp and an MD5Encrypt value built from it plus BaseApplication.strUkey, and do nothing
 * unless strUid and strUkey are set. Review results are drawn by the nested Myadapter inside the
 * row's list_desc view.
 */
package com.obnetro.woqu.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnetro.woqu.DeseOneActivity;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.Review;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.HttpNativeClient.HttpNativeGetCallBack;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.view.GroupSubListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MyPicListHallAdapterTextSec extends BaseObjectListAdapter {
	private ArrayList<String> itemList;

	/**
	 * Same list reference handed to the constructor; the delete confirmation removes entries from
	 * it directly.
	 */
	private ArrayList<TuTuMyPic> picListItems;
	DisplayImageOptions options;

	private int flag;
	private Context context;
	protected static final String TAG="MyPicListHallAdapter";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// current page of each row's review list, by position
	private SparseIntArray pages = new SparseIntArray();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * flag decides whether the delete button is hidden (values 0 and 2). mSpUtil comes from the
	 * application held by the base adapter, so super must run first.
	 */
	public MyPicListHallAdapterTextSec(BaseApplication application, Context ctx,
			ArrayList<TuTuMyPic> list,int flag) {
		super(application, ctx, list);
		this.flag=flag;
		this.context = ctx;
		picListItems = list;

		//将处理后的图片边缘圆角化
		options = Options.getRoundPicOptions();
		mSpUtil=mApplication.getSpUtil();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		final TuTuMyPic myPicListItem = (TuTuMyPic) getItem(position);
		// Views are looked up once per inflated row and cached in a ViewHolder tag, so a recycled
		// convertView skips all findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_wall_hall_new,
					null);
			viewHolder.myPicImage = (ImageView) convertView.findViewById(R.id.mylist_item_iv);
			viewHolder.myScore = (TextView) convertView
					.findViewById(R.id.pic_detail_score_total);
			viewHolder.scoreNum=(TextView) convertView.findViewById(R.id.pic_detail_scored_num);
			viewHolder.rank = (TextView) convertView
					.findViewById(R.id.pic_detail_score1_text);
			viewHolder.listDesc=(GroupSubListView) convertView.findViewById(R.id.list_desc);
			viewHolder.upButton=(Button) convertView.findViewById(R.id.button_up);
			viewHolder.downButton=(Button) convertView.findViewById(R.id.button_down);
			viewHolder.buttonLayout=(RelativeLayout) convertView.findViewById(R.id.button_up_down_layout);		
			viewHolder.openDesc=(TextView)convertView.findViewById(R.id.mylist_item_desc_open);
			viewHolder.closeDesc=(TextView)convertView.findViewById(R.id.mylist_item_desc_close);
			viewHolder.topic=(TextView)convertView.findViewById(R.id.mylist_item_topic_tv);
			viewHolder.xiangpiNum=(TextView)convertView.findViewById(R.id.mylist_item_topic_1tv);
			viewHolder.flowerNum=(TextView)convertView.findViewById(R.id.mylist_item_topic_2tv);
			viewHolder.mengNum=(TextView)convertView.findViewById(R.id.mylist_item_topic_3tv);
			viewHolder.shalouNum=(TextView)convertView.findViewById(R.id.mylist_item_topic_4tv);
			viewHolder.descTv=(TextView)convertView.findViewById(R.id.mylist_item_desc);
			viewHolder.deleteButton=(Button)convertView.findViewById(R.id.delete_button);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		//跳转到图片详情页
		viewHolder.myPicImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, DeseOneActivity.class);
				Bundle bd=new Bundle();
				
				bd.putSerializable("tutupic", myPicListItem);
				intent.putExtras(bd);
				mContext.startActivity(intent);
				
			}
		});


		
		// Expanding always restarts the row at review page 0 before fetching, so a row reopened
		// later does not resume an old page.
		viewHolder.openDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pages.put(position,0);
				listReview(myPicListItem,0, PAGESIZE,v);
			
				// Climbs three parents from the clicked text to the row container that holds
				// list_desc and the paging buttons. This depends on the nesting in
				// listitem_wall_hall_new, and listReview's callback climbs the same three levels
				// from the view it is given.
				View view=(View)v.getParent().getParent().getParent();
				Log.i("MyPicListHallAdapter", "sssssssssssssssssssssssss"+view.toString());

				view.findViewById(R.id.list_desc).setVisibility(View.VISIBLE);
				view.findViewById(R.id.mylist_item_desc_open).setVisibility(View.GONE);
				view.findViewById(R.id.mylist_item_desc_close).setVisibility(View.VISIBLE);
				view.findViewById(R.id.button_up_down_layout).setVisibility(View.VISIBLE);
				
			}
		});
		// Reverses exactly the four visibility changes made by openDesc, without touching the page
		// counter.
		viewHolder.closeDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view=(View)v.getParent().getParent().getParent();
				view.findViewById(R.id.list_desc).setVisibility(View.GONE);
				view.findViewById(R.id.mylist_item_desc_open).setVisibility(View.VISIBLE);
				view.findViewById(R.id.mylist_item_desc_close).setVisibility(View.GONE);
				view.findViewById(R.id.button_up_down_layout).setVisibility(View.GONE);
				
			}
		});
		// A recycled row may still be expanded from the item it showed before, so every bind
		// starts collapsed. The pages entry for this position is not reset here.
		viewHolder.listDesc.setVisibility(View.GONE);
		viewHolder.openDesc.setVisibility(View.VISIBLE);
		viewHolder.closeDesc.setVisibility(View.GONE);
		viewHolder.buttonLayout.setVisibility(View.GONE);
		
		// Flags 0 and 2 hide the delete button; for any other flag the button keeps whatever
		// visibility the view already has.
		if(flag==0){
			viewHolder.deleteButton.setVisibility(View.GONE);
		}
		if(flag==2){
			viewHolder.deleteButton.setVisibility(View.GONE);
		}



		// Deletion needs a confirmation dialog; the negative button only closes it.
		viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setTitle("是否删除图片 ");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The request is asynchronous, but the item is removed and the list
						// redrawn at once, without waiting for the reply. position is the value
						// captured when this row was bound.
						deletePic(myPicListItem.getPic_id());

						picListItems.remove(position);
						notifyDataSetChanged();	
					}
				});
				builder.create().show();
			}
		});



		
		System.out.println("myPiclistItem"+myPicListItem.toString());
		System.out.println("picListItems"+picListItems.get(position).toString());


		//本地时间转化
		String strTimeUp=myPicListItem.getCtime();

		String subStrTimeUp=null;
		// Keeps characters 5 through 15 of ctime, so ctime must be at least 16 characters long. A
		// null or empty ctime leaves subStrTimeUp null, and the label then begins with the text
		// "null".
		if (strTimeUp!=null && !strTimeUp.equals("")) {
			subStrTimeUp=strTimeUp.substring(5, 16);
		}


			viewHolder.topic.setText(subStrTimeUp+" 上传于"+"\""+myPicListItem.getTopic()+"\"");
			viewHolder.descTv.setText(myPicListItem.getDescription());

		viewHolder.myScore.setText("平均分"+":"+myPicListItem.getScore());
		// Any rank above 500 is shown as unranked instead of as a number.
		if (myPicListItem.getRank()>500) {
			viewHolder.rank.setText("暂无排名");
		}else {
			viewHolder.rank.setText("排名"+":"+myPicListItem.getRank());
		}
		viewHolder.scoreNum.setText("评分人数"+":"+myPicListItem.getCmt_num());
		
		// Steps back one page. Going below 0 shows a toast, clamps to 0 and reloads page 0; for
		// example, page 0 becomes -1, is reset to 0, and page 0 is fetched again.
		viewHolder.upButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pages.put(position,pages.get(position)-1);
				if(pages.get(position)<0){
					T.showShort(mContext, "已经是第一页了");
					pages.put(position,0);
				}
				listReview(myPicListItem,pages.get(position), PAGESIZE,v);
			}
		});
		
		// Steps forward with no upper bound here; listReview hides this button once a page returns
		// fewer than PAGESIZE reviews.
		viewHolder.downButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pages.put(position,pages.get(position)+1);
				listReview(myPicListItem,pages.get(position), PAGESIZE,v);

				
			}
		});
		
		
		if (!myPicListItem.getCmt_num().equals("0")) {
			mSpUtil.getScoreComments(myPicListItem.getScore());
		}

		
		// Every counter is reset to "0" first, so a recycled row never shows counts from another
		// item when the map lacks a key.
		viewHolder.xiangpiNum.setText("0");
		viewHolder.flowerNum.setText("0");
		viewHolder.mengNum.setText("0");
		viewHolder.shalouNum.setText("0");
		// Keys "1" to "4" feed the four counters in that order; for example, a map of {"2"=3}
		// shows 3 in flowerNum and 0 in the other three.
		if (myPicListItem.getPropIdNumMap()!=null&&myPicListItem.getPropIdNumMap().size()>0) {
			HashMap<String, Integer> picListMap=myPicListItem.getPropIdNumMap();
			if (picListMap.containsKey("1")) {
				viewHolder.xiangpiNum.setText(""+String.valueOf(picListMap.get("1")));
			}
			if (picListMap.containsKey("2")) {
				viewHolder.flowerNum.setText(""+String.valueOf(picListMap.get("2")));
			}
			if (picListMap.containsKey("3")) {
				viewHolder.mengNum.setText(""+String.valueOf(picListMap.get("3")));	
			}
			if (picListMap.containsKey("4")) {
				viewHolder.shalouNum.setText(""+String.valueOf(picListMap.get("4")));
			}
			
		}

		// Starting a load records the "nextHallPhoto" analytics event, and a failed load shows a
		// short toast. The completed and cancelled callbacks do nothing.
		imageLoader.displayImage(myPicListItem.getPic_url(), viewHolder.myPicImage,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						MobclickAgent.onEvent(context, "nextHallPhoto");

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						Toast.makeText(context , "图片加载失败",
								Toast.LENGTH_SHORT).show();


					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		viewHolder.myPicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return convertView;
	}
	
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	private SharePreferenceUtil mSpUtil;
	/**
	 * Page size sent to the server; listReview's checks against 5 assume this value.
	 */
	protected static final int PAGESIZE = 5;
	/**
	 * One dialog field is shared by all rows; each listReview call replaces it, and the success
	 * callback dismisses whichever dialog was shown last.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Fetches one page of reviews for item and fills the ListView of the row that contains view.
	 * view must sit at the same depth as the open and paging buttons, because the callback climbs
	 * three parents from it.
	 */
	public void listReview(final TuTuMyPic  item,final int page,final int pagesize,final View view){
		
		
		 dialog=ProgressDialog.show(
					context, null,"页面加载中，请稍后.." );
			dialog.setCanceledOnTouchOutside(true);
		// Without a uid and key no request is sent, and the progress dialog opened above is not
		// dismissed here.
		if(BaseApplication.strUid != null && BaseApplication.strUkey != null){
			final long currentTime=System.currentTimeMillis()/1000;
			final String currentTimeStr = String.valueOf(currentTime);	
			System.out.println("系统时间戳 "+currentTimeStr);
			Log.i(TAG,"系统时间戳 "+currentTimeStr);
			// ck is MD5Encrypt applied to the seconds timestamp concatenated with strUkey; the
			// server receives both t and ck.
			final String ckStr = MainActivity.MD5Encrypt(currentTimeStr+ BaseApplication.strUkey);
			System.out.println("计算的ck "+ckStr);
			System.out.println("uid "+BaseApplication.strUid);
			String urlListReview="https://a.example/tutu/listreview?";
			
			// The base URL already ends in "?", so the query begins with "&t=". page is
			// zero-based, as the openDesc handler passes 0.
			String urlDoListReview = urlListReview+"&t="+currentTimeStr+"&ck="+ckStr
					+"&uid="+BaseApplication.strUid
					+"&picid="+item.getPic_id()
					+"&page="+page
					+"&pagesize="+pagesize;
			System.out.println("最后的url "+urlDoListReview);



			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoListReview
					, new HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("最后的json "+json.toString());
							ArrayList<Review> list = Review.ReviewDecodeJson(json);
							System.out.println("最后的jsonsss "+list.toString());
							dialog.dismiss();
							final View vParent=(View)view.getParent().getParent().getParent();

							// Fewer than 5 reviews hides the down button, and on page 0 the up
							// button too. Exactly 5 shows both. For example, page 2 returning 3
							// reviews hides down and leaves up as it was.
							if (list.size()<5) {
								vParent.findViewById(R.id.button_down).setVisibility(View.GONE);
								if (page==0) {
									vParent.findViewById(R.id.button_up).setVisibility(View.GONE);
								}
							}if(list.size()==5){
								vParent.findViewById(R.id.button_up).setVisibility(View.VISIBLE);
								vParent.findViewById(R.id.button_down).setVisibility(View.VISIBLE);
							}
							// Each fetch builds a new Myadapter, so the list shows only the
							// current page and never accumulates earlier pages.
							Myadapter adapter=new Myadapter(list);
							ListView listview=(ListView) vParent.findViewById(R.id.list_desc);
							listview.setAdapter(adapter);
							
							
							
						}
					});
			
			

		}
	}
	
	
	
	/**
	 * Wraps a list of reviews for the row's inner ListView; each item shows only the review
	 * content.
	 */
	class Myadapter extends BaseAdapter{
		private ArrayList<Review> list=new ArrayList<Review>();
	
		
	
		 public  Myadapter(){

			}
		
		public Myadapter(ArrayList<Review> list){
			this.list=list;

		}
		/**
		 * Appends to the wrapped list in order without removing duplicates; callers must call
		 * notifyDataSetChanged afterwards for the list to redraw.
		 */
		public void addList(ArrayList<Review> addlist){
			for (Review item : addlist) {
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
		 * Inflates a new item view on every call and ignores convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view=View.inflate(mContext, R.layout.detail_desc_item, null);
			TextView text=(TextView)view.findViewById(R.id.desc_item_text);
			text.setText(list.get(position).getContent());
	
			return view;
	}
	
}
	
	
	
	
	
	/**
	 * Cached row children, stored as the row view's tag.
	 */
	class ViewHolder {
		RelativeLayout descLayout;
		ImageView myPicImage;
		RelativeLayout buttonLayout;
		GroupSubListView listDesc;
		Button upButton,downButton;
		TextView myScore, rank,topic,descTv,openDesc,closeDesc,flowerNum,xiangpiNum,mengNum,shalouNum,scoreNum;
		Button deleteButton;


	}
	
	/**
	 * Sends a signed delete request for picid and shows a toast on success. Like listReview, it
	 * does nothing unless BaseApplication.strUid and strUkey are both set.
	 */
	public void deletePic(final String picid){
		
		if(BaseApplication.strUid != null && BaseApplication.strUkey != null){
			final long currentTime=System.currentTimeMillis()/1000;
			final String currentTimeStr = String.valueOf(currentTime);	
			System.out.println("系统时间戳 "+currentTimeStr);
			Log.i(TAG,"系统时间戳 "+currentTimeStr);
			final String ckStr = MainActivity.MD5Encrypt(currentTimeStr+ BaseApplication.strUkey);
			System.out.println("计算的ck "+ckStr);
			System.out.println("uid "+BaseApplication.strUid);
			String urlDeletePic="https://a.example/tutu/del?";
			String urlDoDeletePic =urlDeletePic+ "&t="+currentTimeStr+"&ck="+ckStr
					+"&uid="+BaseApplication.strUid
					+"&picid="+picid;
			System.out.println("最后的url "+urlDoDeletePic);


			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoDeletePic
					, new HttpNativeGetCallBack() {
				@Override
				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("----------xx"+json.toString());
					T.showShort(mContext, "删除图片成功");
				}
			});
			
		}
	}



}
