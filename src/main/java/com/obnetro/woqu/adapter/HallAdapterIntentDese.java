/*
 * Drives a list of posted pictures in which each row shows the photo, the poster's avatar and
 * nickname, a score, a collapsible paged list of reviews, a box for posting a short review and a
 * delete button. getView builds each row once, caches it in lmap by position, and re-attaches
 * listeners on every call. The current review page of each row is kept in pages, and listReview
 * fills a nested Myadapter with the fetched reviews. postReview, listReview and deletePic all sign
 * their requests the same way, with the current Unix seconds and an MD5 of that time joined with
 * BaseApplication.strUkey. The flag given to the constructor decides whether the delete button
 * shows and how the topic line reads.
 */
package com.obnetro.woqu.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.NormalFragmentTitleActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.base.BaseObjectListAdapter;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.Review;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.UserInfo;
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

public class HallAdapterIntentDese extends BaseObjectListAdapter{

	
    /**
     * Log tag used by listReview and deletePic.
     */
    protected static final String TAG = "MyPicListHallAdapter";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private ArrayList<TuTuMyPic> picListItems; 
	private ProgressDialog dialog;
	DisplayImageOptions options;
	DisplayImageOptions optionsCircle;
	private SharePreferenceUtil mSpUtil;
	
	/**
	 * Current review page index for each row position; SparseIntArray.get returns 0 for a position
	 * that was never stored, so a new row starts on page 0.
	 */
	private SparseIntArray pages = new SparseIntArray();


	/**
	 * Rows requested per review page; the listReview callback compares the returned count with a
	 * literal 5, so both values must change together.
	 */
	protected static final int PAGESIZE = 5;

	/**
	 * Chooses the row variant: 0 hides delete and makes the topic toast, 1 keeps delete and makes
	 * the topic toast, 2 hides delete and drops the topic name from the topic line.
	 */
	private int flag;
	private ArrayList<String> itemList;

	private final int MSG_CHANGE_FRAGMENT = 20;

	List<NameValuePair> nvps = new ArrayList<NameValuePair>();

	/**
	 * One Message object serves every picture tap, and its what and obj are overwritten before
	 * each use.
	 */
	Message msg = new Message();

	Handler handleThis;

	/**
	 * Row views cached by list position, so the framework's convertView is never reused; it must
	 * be cleared whenever positions shift.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public HallAdapterIntentDese(BaseApplication application,
			Context context, ArrayList<TuTuMyPic> datas, int flag,
			Handler handle) {
		super(application, context, datas);

		this.flag = flag;
		this.context = context;
		this.picListItems = datas;
		handleThis = handle;
		
		options = Options.getLofterOptions();
		optionsCircle = Options.getCirclePicOptions();
		
		// The preference helper comes from the application held by the base adapter.
		mSpUtil = mApplication.getSpUtil();
	}

	
		
	
	/**
	 * Uploads a review. On success it shows a toast and, when v is given, clicks it; getView
	 * passes the "open" label while reviews are expanded, and clicking it reloads page 0 so the
	 * new review appears.
	 */
	public void postReview(String picid, String score, String content , final View v){
		
		long currentTime = System.currentTimeMillis() / 1000; // server Time 生成后台需要的系统时间
		String currentTimeStr = String.valueOf(currentTime); // 系统时间拼接之后生成MD5
		// The check value is MD5 of the seconds string followed by the user key, so a time of 1000
		// hashes "1000" plus the key; the same t must be sent alongside it.
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey); // 算出CK
		
		String uploadReview = "http://app.example/tutu/review";
		
		// Only a success callback is supplied, so a failed upload gives no message here.
		UploadUtil.uploadReview(BaseApplication.getInstance(), picid, uploadReview, BaseApplication.strUid, score, content, currentTimeStr, ckStr, new UploadUtil.uploadAlbumCallback() {
			
			@Override
			public void uploadAlbumSuccess(JSONObject json) {

				T.showShort(context, "发表评论成功！");
				
				if (v != null) {
					
					v.performClick();
				}
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		final TuTuMyPic myPicListItem = (TuTuMyPic) getItem(position);

		ViewHolder holder;
		
		// A row is inflated only the first time its position is seen, and the incoming convertView
		// is ignored; later calls reuse the cached view and its tag holder.
		if (lmap.get(position) == null) {
			
			holder = new ViewHolder();
	
			convertView = mInflater.inflate(
					R.layout.listitem_rankhall_todese, null);
			holder.myPicImage = (ImageView) convertView
					.findViewById(R.id.mylist_item_iv);
			holder.myScore = (TextView) convertView
					.findViewById(R.id.pic_detail_score_total);
			holder.scoreNum = (TextView) convertView
					.findViewById(R.id.pic_detail_scored_num);
			holder.listDesc = (GroupSubListView) convertView
					.findViewById(R.id.list_desc);
			holder.upButton = (Button) convertView
					.findViewById(R.id.button_up);
			holder.downButton = (Button) convertView
					.findViewById(R.id.button_down);
			holder.buttonLayout = (RelativeLayout) convertView
					.findViewById(R.id.button_up_down_layout);
			holder.openDesc = (TextView) convertView
					.findViewById(R.id.mylist_item_desc_open);
			holder.closeDesc = (TextView) convertView
					.findViewById(R.id.mylist_item_desc_close);
	
			holder.topic = (TextView) convertView.findViewById(R.id.mylist_item_topic_tv);
			holder.descTv = (TextView) convertView.findViewById(R.id.mylist_item_desc);
			holder.myPicAvatar = (ImageView) convertView.findViewById(R.id.mylist_item_avatar);

			holder.myNickName = (TextView) convertView.findViewById(R.id.mylist_item_nickname);
			holder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
			
			holder.laiyifaButton = (Button) convertView.findViewById(R.id.btn_laiyifa);
			holder.laiyifaEdt = (EditText) convertView.findViewById(R.id.edt_laiyifa);
	
			// Caching happens before binding, so anything set only inside this branch (avatar,
			// nickname, photo) is never refreshed for that position.
			lmap.put(position, convertView);
	
			UserInfo.getInstence().setUserAvatarForAdapter(myPicListItem.getPic_url(), holder.myPicAvatar, holder.myNickName, myPicListItem.getUid());
			
			// Each first load of a photo logs an analytics event; a failed load shows a toast, and
			// completion or cancellation do nothing.
			imageLoader.displayImage(myPicListItem.getPic_url(),holder.myPicImage, options, new ImageLoadingListener(){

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
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}});
			holder.myPicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
			convertView.setTag(holder);
		}else{
			convertView = lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}
		
		// handleMessage is called directly rather than posted, so the handler runs synchronously
		// inside the click with the row position as obj.
		holder.myPicImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				msg.what = MSG_CHANGE_FRAGMENT;
				msg.obj = position;
				handleThis.handleMessage(msg);
				
			}
		});

		// A final copy of the holder so the anonymous listeners below can reach it.
		final ViewHolder boundHolder  = holder;
		
		holder.laiyifaEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The send button is visible only while the box holds text, and its click listener
				// is replaced on each edit.
				if (boundHolder.laiyifaEdt.getText().length() != 0) {

					boundHolder.laiyifaButton.setVisibility(View.VISIBLE);
					
					boundHolder.laiyifaButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Climbs three parents from the button to the row root to find its
							// input box; this relies on the nesting depth in
							// listitem_rankhall_todese.
							EditText laiyifaEdittext = (EditText) ((View) v.getParent().getParent().getParent()).findViewById(R.id.edt_laiyifa);
							String str = laiyifaEdittext.getText().toString();
							
							// Text longer than 30 characters is refused with a toast and left in
							// the box; otherwise the box is cleared before the upload starts.
							if (str.length() > 30) {
								T.showShort(context, "憋写太多啊~30个字就妥妥的...");
								return;
							}else{
								laiyifaEdittext.setText("");
							}
							
							/*
							 * 点击button以后的操作完成，现在处理评价的上传服务器
							 */
							if (boundHolder.closeDesc.getVisibility() == View.VISIBLE) {
								
								postReview(myPicListItem.getPic_id(), "0", str, boundHolder.openDesc);
							}else{
								
								postReview(myPicListItem.getPic_id(), "0", str, null);
							}
							
							// The count rises locally at once, without waiting for the server: "4"
							// becomes 5 and both labels read (5). Text that is not a number makes
							// Integer.valueOf throw NumberFormatException.
							int reviewNum = Integer.valueOf(myPicListItem.getReviewnum());
							reviewNum++;
							myPicListItem.setReviewnum(""+reviewNum);
							boundHolder.openDesc.setText("展开评论(" + reviewNum + ")");
							boundHolder.closeDesc.setText("收起评论(" + reviewNum + ")");

							hideKeyBoardEt(laiyifaEdittext);
						}
					});
				}else{
					
					boundHolder.laiyifaButton.setVisibility(View.GONE);
				}
			}
		});
		
		holder.openDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening always restarts at page 0 and requests the first PAGESIZE reviews.
				pages.put(position, 0);
				listReview(myPicListItem, 0, PAGESIZE, v, position);

				// Same three-parent climb as the send button, to reach the row root.
				View vParent = ((View) v.getParent().getParent().getParent());

				vParent.findViewById(R.id.list_desc).setVisibility(View.VISIBLE);
				vParent.findViewById(R.id.mylist_item_desc_open).setVisibility(View.GONE);
				vParent.findViewById(R.id.mylist_item_desc_close).setVisibility(View.VISIBLE);
				vParent.findViewById(R.id.button_up_down_layout).setVisibility(View.VISIBLE);
			}
		});
		
		holder.closeDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				View vParent = ((View) v.getParent().getParent().getParent());
				
				vParent.findViewById(R.id.list_desc).setVisibility(View.GONE);
				vParent.findViewById(R.id.mylist_item_desc_open).setVisibility(View.VISIBLE);
				vParent.findViewById(R.id.mylist_item_desc_close).setVisibility(View.GONE);
				vParent.findViewById(R.id.button_up_down_layout).setVisibility(View.GONE);
			}
		});
		// For flags 0 and 1 a topic tap only shows a toast.
		if(flag == 0 || flag == 1){
		holder.topic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  T.showShort(mContext, "no click");
			}
		});
		}
		// Flags 0 and 2 hide the delete button, and because rows are cached that state stays for
		// the row.
		if(flag == 0){
		   holder.deleteButton.setVisibility(View.GONE);
			}
		if(flag == 2){
			holder.deleteButton.setVisibility(View.GONE);
		    
		}
		// Confirming deletion asks the server to delete, then removes the item locally without
		// waiting for the reply.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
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
 						
 						System.out.println("dddddddddddddddddd"+myPicListItem.getDescription());
 						deletePic(myPicListItem.getPic_id());
 						System.out.println("rrrrrrrrrrrrrrrrrr"+myPicListItem.getDescription());
 			  			picListItems.remove(myPicListItem);
 			  			// Removing an item shifts every later position down by one, so cached rows
 			  			// keyed by the old positions are dropped before the refresh.
 			  			lmap.clear();
 			  			notifyDataSetChanged();
 						
 					}
 				});
                 
  				 builder.create().show();
			}
		});
		System.out.println("myPiclistItem"+myPicListItem.toString());
		System.out.println("picListItems"+picListItems.get(position).toString());
		
		// Takes the characters at indexes 5 to 15, eleven in all. A time string shorter than 16
		// characters throws StringIndexOutOfBoundsException; a null or empty one leaves
		// subStrTimeUp null, which string concatenation prints as "null" for flags other than 2.
		String strTimeUp = myPicListItem.getCtime();
		String subStrTimeUp	= null;
		if (strTimeUp != null && !strTimeUp.equals("")) {
			subStrTimeUp = strTimeUp.substring(5, 16);
		}
		if(flag == 2){
		  holder.topic.setText(subStrTimeUp);}
		else{
		  holder.topic.setText(subStrTimeUp + " \"" + myPicListItem.getTopic() + "\"");}
		holder.descTv.setText(myPicListItem.getDescription());

		// Tapping the avatar opens the poster's profile in guest mode.
		holder.myPicAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(mContext, NormalFragmentTitleActivity.class);
				intent.putExtra("type", "guest");
				intent.putExtra("uid", myPicListItem.getUid());
				mContext.startActivity(intent);
				
			}
		});

		
		// Score and count labels are rewritten on every call, so they follow the data item even
		// for cached rows.
		holder.myScore.setText(myPicListItem.getScore() + "分");
		holder.scoreNum.setText("评分人数:" + myPicListItem.getCmt_num());
		holder.openDesc.setText("展开评论(" + myPicListItem.getReviewnum() + ")");
		holder.closeDesc.setText("收起评论(" + myPicListItem.getReviewnum() + ")");
		
		holder.upButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Moving up below page 0 is clamped back to 0 with a toast, and page 0 is fetched
				// again.
				pages.put(position, pages.get(position) - 1);

				if (pages.get(position) < 0) {

					T.showShort(mContext, "已经是第一页了");
					pages.put(position, 0);
				}

				listReview(myPicListItem, pages.get(position), PAGESIZE, v, position);
			}
		});
		
		holder.downButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Moving down has no upper bound here; listReview hides the down button when a
				// page comes back with fewer than 5 reviews.
				pages.put(position, pages.get(position) + 1);
				listReview(myPicListItem, pages.get(position), PAGESIZE, v, position);
			}
		});
		


		// 评分人数不为0时才读取评分评价
		if (!myPicListItem.getCmt_num().equals("0")) {

			mSpUtil.getScoreComments(myPicListItem.getScore());
		}
		return convertView;
	}
	
	/**
	 * Holds the view references of one cached row, stored as its tag.
	 */
	class ViewHolder {
		ImageView myPicImage;
		TextView myScore;
		TextView scoreNum;
		GroupSubListView listDesc;
		
		Button laiyifaButton;
		EditText laiyifaEdt;
		
		Button upButton;
		Button downButton;
		RelativeLayout buttonLayout;
		RelativeLayout descLayout;
		TextView openDesc;
		TextView closeDesc;
		TextView topic;
		TextView descTv;
		ImageView myPicAvatar;
		TextView myNickName;
		Button deleteButton;
	}
	/**
	 * 得到焦点隐藏软键盘
	 * @param et 存在输入框
	 */
	protected void hideKeyBoardEt(EditText et)
	{
		// Hides the soft keyboard using the window token of the given input box.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	/**
	 * 展开，收起评论
	 * 
	 * @param myPicListItem
	 * @param page
	 * @param pagesize
	 * @param view
	 * @param position 
	 */
	public void listReview(TuTuMyPic myPicListItem,int page,int pagesize, final View view, final int position){
		
		// Without a user id and key no request is made, and the list stays as it was.
		if(BaseApplication.strUid == null || BaseApplication.strUkey == null){
			
			return;
		}
		
		long currentTime = System.currentTimeMillis() / 1000; // server Time 生成后台需要的系统时间
		String currentTimeStr = String.valueOf(currentTime); // 系统时间拼接之后生成MD5

		System.out.println("系统时间戳 " + currentTimeStr);
		Log.i(TAG, "系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey); // 算出CK

		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		
		String urlListReview= "https://app.example/tutu/listreview?";
		
		// The base already ends in "?", so the query starts "?&t=" and carries the time, check
		// value, user id, picture id, page and page size.
		String urlDoListReview = urlListReview
				+ "&t=" + currentTimeStr +"&ck=" + ckStr + "&uid=" + BaseApplication.strUid
				+ "&picid=" + myPicListItem.getPic_id() +"&page=" + page + "&pagesize=" + pagesize;
		
		
		System.out.println("最后的url " + urlDoListReview);

		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),
				urlDoListReview, new HttpNativeClient.HttpNativeGetCallBack() {
					
					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						
						ArrayList<Review> reviews = Review.ReviewDecodeJson(json);
						
						// view is the clicked control; three parents up is its row root.
						View vParent = ((View) view.getParent().getParent().getParent());
						// Down is hidden first and shown again only when a full page of 5 came
						// back; up is made visible only when page is above 0.
						vParent.findViewById(R.id.button_down).setVisibility(View.GONE);
						if (page == 0 && reviews.size() == 5) {
							
							vParent.findViewById(R.id.button_down).setVisibility(View.VISIBLE);
						}
						
						if (page > 0 ) {
							
							vParent.findViewById(R.id.button_up).setVisibility(View.VISIBLE);

							if (reviews.size() == 5) {
								
								vParent.findViewById(R.id.button_down).setVisibility(View.VISIBLE);
							}

						}
	
						// Each fetch builds a new Myadapter, so the shown list is replaced rather
						// than extended.
						Myadapter adapter = new Myadapter(reviews);
						ListView listView = (ListView) vParent.findViewById(R.id.list_desc);
						listView.setAdapter(adapter);
					}
				});

	}
	
	
	
	
	/**
	 * 删除图片
	 * 
	 * @param picid
	 */
	public void deletePic(String picid){
		
		// Without a user id and key no delete request is sent; getView has already removed the
		// item locally.
		if(BaseApplication.strUid == null || BaseApplication.strUkey == null){
			
			return ;
		}
		
		long currentTime = System.currentTimeMillis() / 1000; // server Time 生成后台需要的系统时间
		String currentTimeStr = String.valueOf(currentTime); // 系统时间拼接之后生成MD5

		System.out.println("系统时间戳 " + currentTimeStr);
		Log.i(TAG, "系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey); // 算出CK

		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		
		String urlDeletePic = "https://app.example/tutu/del?";
		
		// Same signing and "?&" query form as listReview, with only the picture id added.
		String urlDoDeletePic = urlDeletePic
				+ "&t=" + currentTimeStr +"&ck=" + ckStr + "&uid=" + BaseApplication.strUid
				+ "&picid=" + picid;
		
		System.out.println("最后的url " + urlDoDeletePic);

		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),
				urlDoDeletePic, new HttpNativeClient.HttpNativeGetCallBack() {
					
					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						
					    System.out.println("----------xx"+json.toString());
					    T.showShort(mContext, "删除图片成功");
					    
					    
					}
				});

	}

	
 
	/**
	 * Adapter for the nested review list; it inflates a fresh detail_desc_item view for every row
	 * and ignores convertView.
	 */
	class Myadapter extends BaseAdapter {

		private ArrayList<Review> list = new ArrayList<Review>();

		public Myadapter() {
			
		}

		public Myadapter(ArrayList<Review> _list) {
			// Keeps the caller's list itself, so later changes to that list show up here.
			list = _list;
		}
		
		/**
		 * Appends reviews one by one after the current ones.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int positionThis = position;
			View view = View.inflate(mContext, R.layout.detail_desc_item, null);
			TextView text = (TextView) view.findViewById(R.id.desc_item_text);
			
			TextView text_nick = (TextView) view.findViewById(R.id.desc_item_nick);
			// The main text shows "nick:content", and the nick is also shown in its own view.
			text.setText(list.get(position).getNick() + ":"
					+ list.get(position).getContent());
			
			text_nick.setText(list.get(position).getNick());
			// Tapping a reviewer's nick opens that reviewer's profile in guest mode.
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
