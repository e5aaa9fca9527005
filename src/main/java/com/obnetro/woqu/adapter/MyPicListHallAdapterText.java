/*
 * Shows one list row per photo, with its image, score, rank, prop counts and a collapsible, paged
 * comment list, plus a box for posting a short comment. getView binds each row and wires its click
 * handlers. Those handlers call listReview, postReview and deletePic, which sign each request with
 * a seconds timestamp and BaseApplication.strUkey and report back through callbacks. Open, close,
 * up and down all find the row's widgets by climbing three parents from the clicked view, so they
 * all rely on the same layout nesting. The per-row comment page is kept in pages, keyed by list
 * position.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.obnetro.woqu.NormalFragmentTitleActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.SecFragmentsActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.Review;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.util.UploadUtil;
import com.obnetro.woqu.view.GroupSubListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Row views are built once per position and kept in lmap, so each row keeps its own widgets and
 * listeners for the adapter's lifetime.
 */
public class MyPicListHallAdapterText extends BaseObjectListAdapter {
	protected static final int PAGESIZE = 5;
	private ArrayList<TuTuMyPic> picListItems;
	private SharePreferenceUtil mSpUtil;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	protected static final String TAG = "MyPicListHallAdapter";
	private ArrayList<String> itemList;
	/**
	 * Comment page shown per row position. SparseIntArray.get returns 0 for a missing key, so a
	 * row that was never opened starts on page 0.
	 */
	private SparseIntArray pages = new SparseIntArray();
	private ProgressDialog dialog;
	private Handler handler;
	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	/**
	 * Chooses the row variant. 0 and 1 make the topic text open SecFragmentsActivity, 0 and 2 hide
	 * the delete button, and 2 shows only the time in the topic field.
	 */
	private int flag;
	/**
	 * Cache of inflated row views by position. getView never reuses convertView, so every position
	 * gets its own view.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	DisplayImageOptions options;

	/**
	 * Leaves handler null. deletePic's success callback posts to handler, so rows that can be
	 * deleted need the five-argument constructor.
	 */
	public MyPicListHallAdapterText(BaseApplication application, Context context,
			ArrayList<TuTuMyPic> datas,int flag) {
		super(application, context, datas);
		this.flag=flag;
		this.context = context;
		picListItems = datas;
		options = Options.getLofterOptions();
		mSpUtil = mApplication.getSpUtil();
	}
	
	/**
	 * Same setup as the other constructor, plus the handler that gets message 16 after a delete
	 * succeeds.
	 */
	public MyPicListHallAdapterText(BaseApplication application, Context context,
			ArrayList<TuTuMyPic> datas, int flag,Handler handler) {
		super(application, context, datas);
		this.flag=flag;
		this.context = context;
		picListItems = datas;
		options = Options.getLofterOptions();
		mSpUtil = mApplication.getSpUtil();
		this.handler=handler;
	}

	class ViewHolder {
		ImageView myPicImage;
		TextView myScore, scoreNum, rank;
		GroupSubListView listDesc;
		RelativeLayout buttonLayout;
		RelativeLayout descLayout;
		Button upButton;
		Button downButton;
		TextView descTv;
		TextView topic;
		TextView topicClick;
		TextView xiangpiNum;
		TextView flowerNum;
		TextView mengNum;
		TextView shalouNum;
		TextView openDesc;
		TextView closeDesc;
		Button deleteButton;
		Button laiyifaButton;
		EditText laiyifaEdt;
	}

	/**
	 * Fire-and-forget post of one comment. Only the success callback is handled, so a failed
	 * upload gives the user no message.
	 */
	public void postReview(String picid,String score,String content) {

		// The check value is MainActivity.MD5Encrypt of the seconds timestamp joined with the user
		// key, the same pairing listReview and deletePic use.
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey);

		String uploadReview = "http://app.example/tutu/review";
		UploadUtil.uploadReview(BaseApplication.getInstance(),picid,uploadReview, BaseApplication.strUid,score,content, currentTimeStr,
				ckStr, new UploadUtil.uploadAlbumCallback() {
					@Override
					public void uploadAlbumSuccess(JSONObject json) {
						
						T.showShort(context, "发表评论成功！");

					}
				});

	}

	/**
	 * Binds the item at position into its cached row view, building that view on first use.
	 * Listeners and texts are set again on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TuTuMyPic myPicListItem = (TuTuMyPic) getItem(position);
		View view;
		ViewHolder holder;
		   final ViewHolder holderCopy;
		// First time this position is shown: inflate, look up every widget, store the holder as
		// the view's tag and start the image load.
		if (lmap.get(position) == null) {

			holder = new ViewHolder();
			view = mInflater
					.inflate(R.layout.listitem_wall_hall_descrip, null);
			holder.myPicImage = (ImageView) view
					.findViewById(R.id.mylist_item_iv);
			holder.myScore = (TextView) view
					.findViewById(R.id.pic_detail_score_total); // 分数
			holder.scoreNum = (TextView) view
					.findViewById(R.id.pic_detail_scored_num); // 人评价
			holder.rank=(TextView)view.findViewById(R.id.pic_detail_score1_text);
			holder.listDesc = (GroupSubListView) view.findViewById(R.id.list_desc);
			holder.upButton = (Button) view.findViewById(R.id.button_up);
			holder.downButton = (Button) view.findViewById(R.id.button_down);
			holder.buttonLayout = (RelativeLayout) view
					.findViewById(R.id.button_up_down_layout);
			holder.openDesc = (TextView) view
					.findViewById(R.id.mylist_item_desc_open);
			holder.closeDesc = (TextView) view
					.findViewById(R.id.mylist_item_desc_close);
			holder.topic = (TextView) view.findViewById(R.id.mylist_item_topic_tv);
			holder.topicClick = (TextView) view
					.findViewById(R.id.mylist_item_topic_click);
			holder.xiangpiNum = (TextView) view
					.findViewById(R.id.mylist_item_topic_1tv);
			holder.flowerNum = (TextView) view
					.findViewById(R.id.mylist_item_topic_2tv);
			holder.mengNum = (TextView) view
					.findViewById(R.id.mylist_item_topic_3tv);
			holder.shalouNum = (TextView) view
					.findViewById(R.id.mylist_item_topic_4tv);
			holder.descTv = (TextView) view
					.findViewById(R.id.mylist_item_desc);
			holder.deleteButton = (Button) view
					.findViewById(R.id.delete_button);
			
			holder.laiyifaButton=(Button)view.findViewById(R.id.btn_laiyifa);
			holder.laiyifaEdt=(EditText)view.findViewById(R.id.edt_laiyifa);
			
			lmap.put(position, view);
			// The image is requested only when the row is first built. Later calls reuse the
			// cached view with the image already in it.
			imageLoader.displayImage(myPicListItem.getPic_url(),
					holder.myPicImage, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							MobclickAgent.onEvent(context, "nextHallPhoto");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			holder.myPicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			view.setTag(holder);

		} else {
			// Reuses the cached row. Its tag is the holder set when it was built.
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();

		}


		holder.myPicImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, DeseOneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tutupic", myPicListItem);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}

		});
		
		 // The text watcher and its nested click listener need a final reference to the holder, so
		 // they use this copy.
		 holderCopy=holder;
		holder.laiyifaEdt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The send button shows only while the box has text. Each edit sets a fresh click
				// listener on it, and that listener reads the current item.
				if(holderCopy.laiyifaEdt.getText().length()!=0){
					holderCopy.laiyifaButton.setVisibility(View.VISIBLE);
					holderCopy.laiyifaButton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Climbs from the send button to the row and finds the box there, so
							// the button must sit three levels below the row root.
							EditText laiyifaEdittext=(EditText)((View)(v.getParent().getParent().getParent())).findViewById(R.id.edt_laiyifa);
							String str=laiyifaEdittext.getText().toString();
							// The limit is 30 chars. For example, 31 chars gets the warning and
							// nothing is posted, while exactly 30 is sent.
							if(str.length()>30){
								T.showShort(context, "憋写太多啊~30个字就妥妥的...");
							}else{
								postReview(myPicListItem.getPic_id(),"0",str);
								// Only the open and close labels get the new count, here the
								// stored count plus one (for example 3 becomes 4). The TuTuMyPic
								// keeps its own reviewnum.
								int reviewNum=Integer.valueOf(myPicListItem.getReviewnum());
								reviewNum++;
								holderCopy.openDesc.setText("展开评论("+reviewNum+")");
								holderCopy.closeDesc.setText("收起评论("+reviewNum+")");
								laiyifaEdittext.setText("");
								hideKeyBoardEt(laiyifaEdittext);
							}
						}
					
					});
				}else{
					holderCopy.laiyifaButton.setVisibility(View.GONE);
				}
			}

		});
		holder.openDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening always resets this row to page 0 and fetches the first 5 comments before
				// showing the list, the close label and the paging buttons.
				pages.put(position, 0);
				listReview(myPicListItem, 0, 5,v,position);
				
				// The row root is three parents up from the open label. listReview climbs the same
				// three levels from the view it is given.
				View vParent = (View) v.getParent().getParent().getParent();
				Log.i(TAG, "sssssssssssssssssssssssss"+vParent.toString());

				vParent.findViewById(R.id.list_desc).setVisibility(
						View.VISIBLE);
				vParent.findViewById(R.id.mylist_item_desc_open)
						.setVisibility(View.GONE);
				vParent.findViewById(R.id.mylist_item_desc_close)
						.setVisibility(View.VISIBLE);
				vParent.findViewById(R.id.button_up_down_layout)
						.setVisibility(View.VISIBLE);
			}
		});

		// Closing only hides widgets. The adapter already in the list and the stored page stay as
		// they were.
		holder.closeDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				View vParent = (View) v.getParent().getParent()
						.getParent();
				vParent.findViewById(R.id.list_desc).setVisibility(View.GONE);
				vParent.findViewById(R.id.mylist_item_desc_open)
						.setVisibility(View.VISIBLE);
				vParent.findViewById(R.id.mylist_item_desc_close)
						.setVisibility(View.GONE);
				vParent.findViewById(R.id.button_up_down_layout)
						.setVisibility(View.GONE);
			}
		});

		if (flag==0||flag==1){
			holder.topicClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "finish()");
					Intent intentToDetail = new Intent(mContext,
							SecFragmentsActivity.class);
					intentToDetail.putExtra("topic", myPicListItem.getTopic());
					intentToDetail.putExtra("aid", myPicListItem.getAid());
					mContext.startActivity(intentToDetail);
				}
			});
	
		}

			
			
		if(flag==0){
			holder.deleteButton.setVisibility(View.GONE);
	}
		if(flag==2){
			holder.deleteButton.setVisibility(View.GONE);
		}
			// The listener is set for every flag, but with flag 0 or 2 the button is hidden, so it
			// cannot be clicked.
			holder.deleteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // Deletion needs confirming in a dialog. The negative button does nothing, so the
                // dialog just closes.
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
						 deletePic(myPicListItem.getPic_id());
						
					}
				});
                builder.create().show();
			}
			
		});



		System.out.println("myPiclistItem" +myPicListItem.toString());
		System.out.println("picListItems"+picListItems.get(position).toString());
		
		String strTimeUp = myPicListItem.getCtime();
		String subStrTimeUp = null;
		// Keeps chars 5 to 15 of ctime, which needs at least 16 chars. If ctime is null or empty
		// the topic text is set to null.
		if (strTimeUp != null && !strTimeUp.equals("")) {
			subStrTimeUp = strTimeUp.substring(5, 16);
		}
		
		if (flag==2){
			
			holder.topic.setText(subStrTimeUp);
			
		}else{
			holder.topic.setText(subStrTimeUp);
			holder.topicClick.setText(myPicListItem.getTopic());
		}
			holder.descTv.setText(myPicListItem.getDescription());
			holder.myScore.setText(myPicListItem.getScore() + "分");
			// A rank over 500 shows the no-ranking text instead of the number. For example, 501
			// shows that text and 500 shows "排名:500".
			if(myPicListItem.getRank()>500){
				holder.rank.setText("暂无排名");
			}else{
				holder.rank.setText("排名:" + myPicListItem.getRank());
			}
		holder.scoreNum.setText("评分人数:" + myPicListItem.getCmt_num());

		holder.openDesc.setText("展开评论("+myPicListItem.getReviewnum()+")");
		holder.closeDesc.setText("收起评论("+myPicListItem.getReviewnum()+")");

		// Steps back one page. From page 0 it would go to -1, so the code shows the first-page
		// message, puts 0 back and still reloads page 0.
		holder.upButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pages.put(position, pages.get(position) - 1);
				if (pages.get(position) < 0) {
					T.showShort(mContext, "已经是第一页了");
					pages.put(position, 0);
				}
				listReview(myPicListItem, pages.get(position), 5,v,position);
			}
		});

		// Increments the page with no upper bound. listReview hides this button once a page comes
		// back with fewer than 5 comments.
		holder.downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pages.put(position, pages.get(position) + 1);
				listReview(myPicListItem, pages.get(position), 5,v,position);
			}
		});

		// The result of getScoreComments is not used here.
		if (!myPicListItem.getCmt_num().equals("0")) {

			mSpUtil.getScoreComments(myPicListItem.getScore());
		}

		// Prop counts come from keys "1" to "4". A missing key leaves that TextView with whatever
		// text it already had.
		if (myPicListItem.getPropIdNumMap() != null
				&& myPicListItem.getPropIdNumMap().size() > 0) {
			HashMap<String, Integer> picListMap = myPicListItem
					.getPropIdNumMap();
			
			if (picListMap.containsKey("1")) {
				holder.xiangpiNum.setText(""
					+ String.valueOf(picListMap.get("1")));
			}
			if (picListMap.containsKey("2")) {
				holder.flowerNum.setText(""
					+ String.valueOf(picListMap.get("2")));
			}
			if (picListMap.containsKey("3")) {
				holder.mengNum.setText(""
					+ String.valueOf(picListMap.get("3")));
			}
			if (picListMap.containsKey("4")) {			
				holder.shalouNum.setText(""
					+ String.valueOf(picListMap.get("4")));
			}
		}

		return view;
	}
	/**
	 * 隐藏输入法软键盘
	 *
	 * @param et 输入框
	 */
	protected void hideKeyBoardEt(EditText et) {
	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	// The window token comes from the box, so the keyboard hides only while the box is attached to
	// a window.
	imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	/**
	 * Plain adapter for one page of comments. It inflates a new item view on every call and
	 * ignores convertView.
	 */
	class Myadapter extends BaseAdapter {

		private ArrayList<Review> list = new ArrayList<Review>();

		public Myadapter() {

		}

		/**
		 * Uses the given list directly, so later addList calls add to the caller's list.
		 */
		public Myadapter(ArrayList<Review> list) {
			this.list = list;
		}

		public void addList(ArrayList<Review> addlist) {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int positionThis = position;
			View view = View.inflate(mContext, R.layout.detail_my_desc_item,
					null);
			TextView text = (TextView) view
					.findViewById(R.id.desc_item_text);
			TextView text_nick = (TextView) view
					.findViewById(R.id.desc_item_nick);

			// The content line is "nick:content". The nick line on its own opens
			// NormalFragmentTitleActivity as a guest view of that commenter's uid.
			text.setText(list.get(position).getNick() + ":"
					+ list.get(position).getContent());
			text_nick.setText(list.get(position).getNick());
			text_nick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							NormalFragmentTitleActivity.class);
					intent.putExtra("type", "guest");
					intent.putExtra("uid", list.get(positionThis).getUid());
					mContext.startActivity(intent);
				}
			});

			return view;
		}

	}

	/**
	 * Fetches one page of comments for the item, then rebuilds the row's comment list in the
	 * callback. view must be a widget three levels below the row root, because the callback climbs
	 * from it to find list_desc and the paging buttons.
	 */
	public void listReview(TuTuMyPic myPicListItem, int page, int pagesize,final View view,final int position) {

		// If uid or key is missing, nothing is requested and the list stays as it was.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			// 以下获取系统时间戳
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);

			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);

			String urlListReview = "https://app.example/tutu/listreview?";
			// The base already ends in "?", so the query begins with "&t=". The page is zero-based
			// and is sent as passed in.
			String urlDoListReview = urlListReview + "&t=" + currentTimeStr
					+ "&ck=" + ckStr + "&uid=" + BaseApplication.strUid
					+ "&picid=" + myPicListItem.getPic_id() + "&page=" + page
					+ "&pagesize=" + pagesize;
			System.out.println("最后的url " + urlDoListReview);

		
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoListReview,
					new HttpNativeClient.HttpNativeGetCallBack() {

						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							// 返回json数据解析，并且加载
							System.out.println("最后的json " + json.toString());
							ArrayList<Review> reviews = Review
									.ReviewDecodeJson(json);
							System.out.println("最后的jsonsss "
									+ reviews.toString());
							View vParent = ((View) view.getParent()
									.getParent().getParent());
							// A short page (fewer than 5) is treated as the last one, so down is
							// hidden. On page 0 up is hidden too, since there is neither a
							// previous nor a next page.
							if (reviews.size() < 5){
								vParent.findViewById(R.id.button_down)
								.setVisibility(View.GONE);
								if(page==0){
								vParent.findViewById(R.id.button_up).setVisibility(View.GONE);
								}
							}
							// Exactly 5 results show the down button again, even if no more pages
							// exist. The next page may then come back empty.
							if (reviews.size() == 5)
								vParent.findViewById(R.id.button_down).setVisibility(View.VISIBLE);

							// Each fetch replaces the list's adapter instead of appending, so only
							// the current page is ever shown.
							Myadapter adapter = new Myadapter(reviews);
							ListView listView = (ListView) vParent
									.findViewById(R.id.list_desc);
							listView.setAdapter(adapter);
						
							
						}
					});
		}
	}
	/**
	 * Sends the delete for picid only when both uid and key are set, with the same timestamp and
	 * check scheme as listReview.
	 */
	public void deletePic(String picid){
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			// 以下获取系统时间戳
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);

			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);

			String urlDeletePic = "https://app.example/tutu/del?";
			String urlDoDeletePic = urlDeletePic + "&t=" + currentTimeStr
					+ "&ck=" + ckStr + "&uid=" + BaseApplication.strUid
					+ "&picid=" + picid;
			System.out.println("最后的url " + urlDoDeletePic);

			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoDeletePic,
					new HttpNativeClient.HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("----------xx"+json.toString());
							T.showShort(mContext, "删除图片成功");
							// Tells the owner of handler with what=16 that the photo was deleted.
							// This adapter does not remove the item from picListItems itself.
							Message msg=handler.obtainMessage();
					        msg.what=16;
								handler.sendMessage(msg);
						
						}

						
					});
			
			
		}
	}
}
