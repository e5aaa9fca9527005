/*
 * Shows the hall's list of pictures in a pull-down list and loads it page by page from the
 * listhall endpoint. initFragmentData finds the pull-down view and starts the first load, and the
 * pull view's onRefresh and onMore callbacks call back into the two loading methods. Each request
 * is signed with the current Unix time in seconds and a value from MainActivity.MD5Encrypt over
 * that time plus the stored user key. Each callback decodes the JSON into TuTuMyPic items. It then
 * sets what on the shared msg field and calls handler.handleMessage directly, which either
 * installs a new adapter or notifies the existing one.
 */
package com.obnetro.woqu.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.adapter.MyPicListHallAdapterText;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.view.PullDownView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class HallFragment extends BaseFragment implements View.OnClickListener,PullDownView.OnPullDownListener {


	private View view;
	private View wholeView;
	private ImageView ivMyPhoto;
	private BaseApplication mApplication;
	private Context mContext;
	private SharePreferenceUtil spUtil;
	public String filePath = "";
	private String picPath;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	// 自定义内容控件
	private CustomDigitalClock remainTimeTv;
	private ProgressDialog pd;
	private Button emptyPhotoMy;
	private TextView myScoreTitle, myScoreTV, myBeatTV, myRankNumTV, myCommentTV;
	private TextView myCommentsNumTv;
	private TuTuMyPic myPicThis;
	private final int MSG_SHOWPROGRESS = 8;
	private final int MSG_CLOSEPROGRESS = 9;
	private final int MSG_REFRESHLIST = 10;
	private final int MSG_FINISH = 11;
	private Boolean isActive;
	UMSocialService mController;
	private LinearLayout myScoreCommentLl;
	private SharePreferenceUtil mSpUtil;
	private LinearLayout llTitleLeft;
	private final int MSG_NOTIFY = 12;
	public static String MyAvatarDir = "/sdcard/ZhenXGet/Images/";
	private static final String TAG = "MyAllPhotoActivity";
	private PullDownView mPullDownView;
	private ListView mPullListView;
	private MyPicListHallAdapterText mAdapter;
	/**
	 * Holds every item loaded so far; its size decides both whether another page is requested and
	 * which page that is.
	 */
	ArrayList<TuTuMyPic> tuTuMyPicsThis = new ArrayList<TuTuMyPic>();
	/**
	 * Both URLs send this as pagesize, and getMoreHallAllList treats a list whose size is a
	 * multiple of it as possibly having more pages.
	 */
	public static int pageSize = 10;
	@Override

	public View initFragmentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_big_room, null);
		return view;
	}

	@Override
	public void initFragmentData(Bundle savedInstanceState) {
		mSpUtil = BaseApplication.getInstance().getSpUtil();
		mApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
		// initView must come before the first load, because the handler writes to mPullListView
		// and mPullDownView, and initView needs view, which initFragmentView inflated.
		initView();
		getFirstHallAllList();

	}
	void setShare() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");// 设置友盟分享内容
		// 添加邮件平台
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(getActivity(),
				"YOUR_WEIXIN_APP_ID");
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),
				"YOUR_WEIXIN_APP_ID");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置分享列表的平台显示顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.GOOGLEPLUS,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.TENCENT, SHARE_MEDIA.GENERIC);
		// 设置分享文字
		mController.setShareContent("这是我的战绩图！~");
		mController.setShareMedia(new UMImage(getActivity(),
				myPicThis.getPic_url()));
	}

	void initView() {
		// Registering this fragment as listener is what routes pull-to-refresh and fetch-more
		// gestures to onRefresh and onMore.
		mPullDownView = (PullDownView) view.findViewById(R.id.activity_myallphoto_pulldown);
		mPullDownView.setOnPullDownListener(this);
		mPullListView = mPullDownView.getListView();
		mPullDownView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.transparent));
		mPullDownView.setDividerDrawable(getResources().getDrawable(R.drawable.trans_bg));

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		}
	}



	/**
	 * Starts the system crop activity on uri with a 2:3 aspect and the given output size in
	 * pixels, asking for the cropped bitmap in the returned data; the result comes back through
	 * onActivityResult under requestCode.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
		System.out.println("返回3结果");


	}


	/**
	 * 首次获取全部大厅战绩图
	 */
	public void getFirstHallAllList() {
		// If either uid or key is null, no request is sent and the pull view is never told that
		// loading finished.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			// Milliseconds divided by 1000 gives whole seconds, the unit sent as t and fed into
			// the ck hash.
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			// ck is the hash of the timestamp string followed by the key, so t and ck must use the
			// same currentTimeStr.
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);
			String urlListHall = "https://api.example/tutu/listhall?";
			String urlDoListHall;

			// The first load always asks for page 0, so pages are counted from zero.
			urlDoListHall = urlListHall + "uid=" + BaseApplication.strUid
					+ "&t=" + currentTimeStr + "&ck=" + ckStr
					+ "&plat=2&page=0&pagesize=" + pageSize;

			System.out.println("最后的url " + urlDoListHall);

			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoListHall,
					new HttpNativeClient.HttpNativeGetCallBack() {

						@Override
						public void HttpGetCallBackSuccess(final JSONObject json) {
							System.out.println("----------" + json.toString());
							ArrayList<TuTuMyPic> tuTuMyPics = TuTuMyPic
									.tuTuHallDecodeJson(json);
							// Replacing the list and building a new adapter means a refresh drops
							// all pages loaded earlier.
							tuTuMyPicsThis = tuTuMyPics;
							Log.e("", tuTuMyPics.toString());
							mAdapter = new MyPicListHallAdapterText(mApplication, mContext, tuTuMyPicsThis,0);
							// MSG_REFRESHLIST makes the handler attach this adapter and end the
							// refresh state.
							msg.what = MSG_REFRESHLIST;
							handler.handleMessage(msg);

						}
					});
		}
	}
	/**
	 * 获取更多的战绩图
	 */
	public void getMoreHallAllList() {
		// A size that is not a multiple of pageSize means the last page came back short. For
		// example, 25 items gives 25 % 10 = 5, so only the more-loading state is ended and no
		// request is sent.
		if(tuTuMyPicsThis.size()% pageSize !=0){
			msg.what = MSG_NOTIFY;
			handler.handleMessage(msg);
		}else{
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);
			// With 20 items and pageSize 10, page is 2, which is the third page because the first
			// request used page 0.
			int page = tuTuMyPicsThis.size()/pageSize;
			Log.e("tuTuMyPicsThis.size()",tuTuMyPicsThis.size()+"");
			Log.e("page",page+"");

			String urlListHall = "https://api.example/tutu/listhall?";
			String urlDoListHall;

			urlDoListHall = urlListHall + "uid=" + BaseApplication.strUid
					+ "&t=" + currentTimeStr + "&ck=" + ckStr
					+ "&plat=2&page=" + page + "&pagesize=" + pageSize;

			System.out.println("最后的url " + urlDoListHall);

			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoListHall,
					new HttpNativeClient.HttpNativeGetCallBack() {

						@Override
						public void HttpGetCallBackSuccess(final JSONObject json) {
							System.out.println("----------" + json.toString());
							ArrayList<TuTuMyPic> tuTuMyPics = TuTuMyPic
									.tuTuHallDecodeJson(json);
							// An empty page still dispatches MSG_NOTIFY so the pull view leaves
							// its loading-more state.
							if(tuTuMyPics.size()==0){
								msg.what = MSG_NOTIFY;
								handler.handleMessage(msg);
							}else {
								Log.e("tuTuMyPics.size()", tuTuMyPics.size() + "");
								// New items are appended to tuTuMyPicsThis, so the next page
								// number grows with them. For example, 20 plus 10 gives 30, and
								// the next request asks for page 3.
								tuTuMyPicsThis.addAll(tuTuMyPics);
								Log.e("", tuTuMyPics.toString());
								msg.what = MSG_NOTIFY;
								handler.handleMessage(msg);
							}
						}
					});
		}
	}
	}


	/**
	 * Both callbacks share this one Message and overwrite what before each dispatch.
	 */
	Message msg = new Message();
	/**
	 * Both cases use mAdapter, mPullListView and mPullDownView, so they depend on initView and on
	 * a completed first load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESHLIST:
					mPullListView.setAdapter(mAdapter);
					mPullDownView.notifyDidLoad();
					mPullDownView.notifyDidRefresh();
					// Turns on automatic fetch-more only after a first page exists, so onMore
					// calls follow a loaded list.
					mPullDownView.enableAutoFetchMore(true, 1);
					break;
				case MSG_NOTIFY:
					// mAdapter is created only in the first-page callback, so this case assumes a
					// first load has already succeeded.
					mAdapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
					break;
			}

		}
	};

	@Override
	public void onRefresh() {
		// 重新加载数据
		getFirstHallAllList();
	}

	@Override
	public void onMore() {
		// Whether a request is actually sent depends on the size check at the top of
		// getMoreHallAllList.
		getMoreHallAllList();
	}

}
