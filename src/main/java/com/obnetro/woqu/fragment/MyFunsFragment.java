/*
 * Shows a pull-to-refresh list of users: the current user's followers or the users they follow,
 * chosen by the int "type" argument (1 or 2). initFragmentData starts the fetch through UserInfo
 * and then wires the swipe layout and list view found in the host activity. Each successful fetch
 * builds a MyFunsAdapter and an item click that opens a guest profile, then sends MSG_REFRESHLIST
 * to the handler, which binds the adapter. Pull-to-refresh repeats the fetch and starts a
 * four-second timer that hides the spinner if it is still showing. Two further methods page
 * picture lists from a remote endpoint into tuTuMyPicsThis, signing each request with a timestamp
 * and an MD5 check value.
 */
package com.obnetro.woqu.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloay.stunningrefreshloadmoredemo.widgets.LoadMoreListView;
import com.cloay.stunningrefreshloadmoredemo.widgets.LoadMoreReturnListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.NormalFragmentTitleActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.SecFragmentsActivity;
import com.obnetro.woqu.adapter.MyFunsAdapter;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.UserInfo;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @describe 我的关注 我的粉丝
 */
public class MyFunsFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreReturnListView.OnLoadMoreListener {
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_RETURNING = 2;
    public static String MyAvatarDir = "/sdcard/ZhenXGet/Images/";

    public String filePath = "";

    // 用来加载网络图片设置的参数
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView myScoreTV ;
    private CustomDigitalClock remainTimeTv ;
    private ImageView ivMyPhoto ;
    private TextView myCommentTV ;
    private TextView myRankNumTV;
    private TextView myScoreTitle ;
    private TextView myCommentsNumTv ;
    private LinearLayout myScoreCommentLl ;
    private TextView myBeatTV;
    private Button emptyPhotoMy ;
    DisplayImageOptions options; //DisplayImageOptions是用于设置图片显示的类
	private int mQuickReturnHeight;
	private int mScrollY;

	private Context mContext;
    private View wholeView;
    private static final String TAG = "HostFragment";
    private BaseApplication mApplication;
    private TranslateAnimation anim;
    private SharePreferenceUtil spUtil;
    private String picPath;
    private LinearLayout llTitleLeft ;
    private Boolean isActive;
    private TuTuMyPic myPicThis ;
    private String topicThis ;
    private ProgressDialog pd;
    UMSocialService mController;

	private final int MSG_SHOWPROGRESS = 8;
	private final int MSG_CLOSEPROGRESS = 9;
    private final int MSG_REFRESHLIST = 10;
    private final int MSG_FINISH = 11;
    private final int MSG_NOTIFY = 12;
	ArrayList<TuTuMyPic> tuTuMyPicsThis  = new ArrayList<TuTuMyPic>();
    ArrayList<UserInfo> userInfoBackListThis = new ArrayList<UserInfo>();
    /**
     * One Message object is reused for every dispatch below: each caller sets what and passes it
     * straight to handler.handleMessage, so it is never queued through the looper.
     */
    Message msg = new Message();

    private MyFunsAdapter mAdapter;
    /**
     * Page length that getMoreHallAllList uses to decide whether the last page was full and which
     * page comes next; the request itself sends BaseApplication.GetPicPageSize instead.
     */
    public static int pageSize = 10; //每一页的条数

    private View view;
    private SwipeRefreshLayout swipeLayout;
	private LoadMoreListView listViewRturn;


	private SharePreferenceUtil mSpUtil;


    @Override
    public View initFragmentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_myfuns_orconcerns,
                null);
        return view;
    }

    @Override
    public void initFragmentData(Bundle savedInstanceState) {
		mSpUtil = BaseApplication.getInstance().getSpUtil();
		mApplication = (BaseApplication) getActivity().getApplication();
		mContext = getActivity();
        // The fetch starts before initSwipeList runs, and its result callback uses listViewRturn,
        // which initSwipeList assigns.
        getDataList(); //获取展示的数据

        initSwipeList(); //初始化刷新加载swipe相关的list
    }



    /**
     * Requires an int "type" argument: 1 lists followers via listFuns, 2 lists followed users via
     * listConcerns, and any other value fetches nothing. On errno 0 the returned list replaces
     * userInfoBackListThis and a new adapter is built with the same type code; a non-zero errno
     * leaves the current list, adapter and spinner untouched.
     */
    private void getDataList() {
        Bundle bundle =  getArguments();
        int type = bundle.getInt("type");
		if(type == 1) { //我的粉丝
			UserInfo.getInstence().listFuns(new UserInfo.OnListUserInfoBackLinstener() {
				@Override
				public void userInfoBack(int errno, ArrayList<UserInfo> userInfoBackList) {
					if(errno==0) {
						userInfoBackListThis = userInfoBackList;
						mAdapter = new MyFunsAdapter(mApplication, mContext,
								userInfoBackList, 1);
						android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								Intent intent = new Intent(mContext, NormalFragmentTitleActivity.class);
								intent.putExtra("type","guest");
								// Position indexes userInfoBackListThis, the same list the adapter
								// was given, so the clicked row's uid becomes the guest profile to
								// open.
								intent.putExtra("uid",userInfoBackListThis.get(position).getUid());
								mContext.startActivity(intent);
							}
						};
						listViewRturn.setOnItemClickListener(itemClickListener);

						msg.what = MSG_REFRESHLIST;
						// Runs the MSG_REFRESHLIST branch immediately, on the thread that
						// delivered this callback, to bind the new adapter.
						handler.handleMessage(msg); //展示

					}
				}
			});

		}else if(type == 2) {
			UserInfo.getInstence().listConcerns(new UserInfo.OnListUserInfoBackLinstener() { //我的关注
				@Override
				public void userInfoBack(int errno, ArrayList<UserInfo> userInfoBackList) {
					if(errno==0) {
						// Same flow as the follower branch, with type code 2 passed to the
						// adapter.
						userInfoBackListThis = userInfoBackList;
						mAdapter = new MyFunsAdapter(mApplication, mContext,
								userInfoBackList, 2);
						android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(mContext, NormalFragmentTitleActivity.class);
								intent.putExtra("type","guest");
								intent.putExtra("uid",userInfoBackListThis.get(position).getUid());
								mContext.startActivity(intent);
							}
						};
						listViewRturn.setOnItemClickListener(itemClickListener);
						msg.what = MSG_REFRESHLIST;
						handler.handleMessage(msg); //展示
					}
				}
			});
		}

    }


    /**
     * 刷新加载swipe相关的list
     */
    void initSwipeList() {
        // Both views are looked up in the host activity rather than in the inflated fragment view,
        // so the activity's layout must contain swipe_refresh and listview.
        swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colors.
        swipeLayout.setColorScheme(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);

		/*
		 * 转化为ListView
		 */
		listViewRturn = (LoadMoreListView) getActivity().findViewById(R.id.listview);

    }


    private int mState;
    private int mMinRawY;
    /**
     * MSG_REFRESHLIST binds the current mAdapter, stops the spinner and, when userInfoBackListThis
     * is empty, shows the list's no-more text. MSG_NOTIFY only tells the existing adapter its data
     * changed, so mAdapter must already be set. Other what values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESHLIST:
					listViewRturn.setAdapter(mAdapter);

					swipeLayout.setRefreshing(false);
                    if(userInfoBackListThis.size() == 0) {
                        listViewRturn.setNoMoreTextVisible();
                    }
                    break;
				case MSG_NOTIFY:
					mAdapter.notifyDataSetChanged();
					break;

            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            /**
             * 弹出 起传图的对话框
             */
            case R.id.rank_hall_bottom:
                Log.i(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaa");
                // The remind flag from shared preferences picks which dialog the host shows; the
                // cast means this branch needs a SecFragmentsActivity host.
                if( mSpUtil.getGetIsRemind()) {
                    ((SecFragmentsActivity)getActivity()).showRemindPicker(getActivity()); //弹出提醒对话框
                }else {
                    ((SecFragmentsActivity)getActivity()).showUpPic(getActivity()); //弹起图
                }
                break;

        }
    }

    /**
     * 获取第一页的榜单
     */
    public void  getFirstHallAllList(){

        // Without both the user id and the key no signed request can be built, so nothing happens.
        if(BaseApplication.strUid==null ||BaseApplication.strUkey==null) return ;

        long currentTime = System.currentTimeMillis()/1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        // The check value is the MD5 of the seconds timestamp followed by the user key; t and ck
        // are sent together in the query.
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);
        // This local pageSize shadows the static field for the rest of the method.
        int pageSize = BaseApplication.GetPicPageSize;

       String urlGetPics = "http://api.example/jsona.php?mod=tutu&act=list"	;

        // Always asks for page 0 with sort=1; aid is read from SecFragmentsActivity.picActive,
        // which must be set before this call.
        String urlDoGetRank = urlGetPics + "&uid="+ BaseApplication.strUid + "&sort=1&page=0&pagesize=" + pageSize
                + "&t=" + currentTimeStr + "&ck=" + ckStr + "&aid=" + SecFragmentsActivity.picActive.getAid();

        HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),
                urlDoGetRank, new HttpNativeClient.HttpNativeGetCallBack() {

            @Override
            public void HttpGetCallBackSuccess(JSONObject json) { //获取数据成功
                System.out.println("-----getFirstHallAllList-----" + json.toString());
                // The decoded pictures replace tuTuMyPicsThis entirely, which resets the paging
                // state that getMoreHallAllList derives from its size.
                ArrayList<TuTuMyPic> tuTuMyPics =  TuTuMyPic.tuTuHallDecodeFromTutuPic(json,topicThis); //把返回json数据赋值给类变量
                tuTuMyPicsThis = tuTuMyPics;

                Log.e("", tuTuMyPics.toString());

                msg.what = MSG_REFRESHLIST;
                handler.handleMessage(msg);
            }
        });

    }

    /**
     *  获取更多的
     */
    public void  getMoreHallAllList(){

        // This check and the page below use the static pageSize of 10, because the local pageSize
        // is declared only later. A partial last page means there is no more data: with 25 items,
        // 25 % 10 = 5, so the adapter is only notified and no request is made. An empty list
        // passes the check.
        if(tuTuMyPicsThis.size()%pageSize!=0){ //非整页不需要多
            msg.what = MSG_NOTIFY;
            handler.handleMessage(msg);
            return;
        }

		if(BaseApplication.strUid==null ||BaseApplication.strUkey==null) return ;

        // With 20 items this gives page 2, the third page counting from 0 as getFirstHallAllList
        // does; an empty list requests page 0.
        int page = tuTuMyPicsThis.size()/pageSize;

        long currentTime = System.currentTimeMillis()/1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);
        int pageSize = BaseApplication.GetPicPageSize;

        String urlGetPics = "http://api.example/jsona.php?mod=tutu&act=list"	;

        String urlDoGetRank = urlGetPics + "&uid="+ BaseApplication.strUid + "&sort=1&page="+page + "&pagesize=" + pageSize
                + "&t=" + currentTimeStr + "&ck=" + ckStr + "&aid=" + SecFragmentsActivity.picActive.getAid();

        HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),
                urlDoGetRank, new HttpNativeClient.HttpNativeGetCallBack() {

            @Override
            public void HttpGetCallBackSuccess(JSONObject json) { //获取数据成功
                System.out.println("----------" + json.toString());
                ArrayList<TuTuMyPic> tuTuMyPics =  TuTuMyPic.tuTuHallDecodeFromTutuPic(json,topicThis);
                // An empty page appends nothing and only notifies the adapter.
                if(tuTuMyPics.size()==0){ //返回的数据没有 不添加 直接返回
                    msg.what = MSG_NOTIFY;
                    handler.handleMessage(msg);
                    return ;
                }
                Log.e("tuTuMyPics.size()", "" + tuTuMyPics.size());
                // New items are appended, so the list size, and with it the next computed page,
                // grows by the returned count.
                tuTuMyPicsThis.addAll(tuTuMyPics);  // 把返回的添加到老的
                Log.e("", tuTuMyPics.toString());

                msg.what = MSG_NOTIFY;
                handler.handleMessage(msg);
            }
        });

    }


	@Override
	public void onLoadMore() { //这里是listview自动加载更多的方法
        // Only starts the timeout; no page is fetched here.
        threadLoadTimeout();
	}

	@Override
	public void onScrollUp() {

	}

	@Override
	public void onScrollDown() {

	}

    @Override
    public void onRefresh() { //刷新方法
        // Repeats the user-list fetch for the same type. The timer below hides the spinner if no
        // successful answer has arrived within four seconds, because the non-zero errno path never
        // stops it.
        getDataList();

        threadLoadTimeout();
    }

    /**
     * 加载超过4秒 则主动显示出加载完毕
     */
    void threadLoadTimeout(){
        // Sleeps four seconds on a background thread, then on the UI thread turns off the spinner
        // only if it is still showing, so a fetch that already finished is unaffected.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                   Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(swipeLayout.isRefreshing()) { //如果不是false状态 则设置加载完毕
                    swipeLayout.setRefreshing(false);
                }
            }
        }.execute();
    }

}
