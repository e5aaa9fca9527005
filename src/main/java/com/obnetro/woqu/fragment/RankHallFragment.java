/*
 * Shows the ranking hall for one activity: a list of ranked pictures with a header describing the
 * activity and its owner, plus a bottom bar that starts a reminder or upload flow.
 * initFragmentData wires things up in order: it finds the swipe container and list, adds the
 * header, reads the current PicActive from SecFragmentsActivity, then requests page 0 of the
 * ranking. Pull-to-refresh reloads page 0 and replaces the list. Load-more appends the next page
 * to the same list. Network callbacks drive the UI through the handler's message codes, and a
 * 4-second AsyncTask ends any spinner that is still running. Scroll callbacks slide the bottom bar
 * in and out.
 */
package com.obnetro.woqu.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloay.stunningrefreshloadmoredemo.widgets.LoadMoreReturnListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.DeseForRankActivity;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.NormalFragmentTitleActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.SecFragmentsActivity;
import com.obnetro.woqu.adapter.HallAdapterIntentDese;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.entity.UserInfo;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the bottom bar, its own refresh listener for the swipe
 * container, and its own load-more listener for the list, which also reports scroll direction
 * through onScrollUp and onScrollDown.
 */
public class RankHallFragment extends BaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        LoadMoreReturnListView.OnLoadMoreListener {

    private Context mContext;
    private static final String TAG = "HostFragment";
    public static String MyAvatarDir = "/sdcard/ZhenXGet/Images/";
    /**
     * Used as the divisor in getMoreHallAllList to decide whether the last load filled a whole
     * page; the request itself sends BaseApplication.GetPicPageSize as the page size.
     */
    public static int pageSize = 10;
    public String filePath = "";
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private View view;
    private View wholeView;

    private LinearLayout llTitleLeft;

    RelativeLayout bottomRL;

    private TextView myRankNumTV;
    private TextView myScoreTitle;
    private TextView myScoreTV;
    private TextView myBeatTV;
    private TextView myCommentsNumTv;
    private LinearLayout myScoreCommentLl;
    private TextView myCommentTV;

    private Button emptyPhotoMy;
    private ImageView ivMyPhoto;

    private CustomDigitalClock remainTimeTv;

    private String topicThis;

    private ProgressDialog pd;
    private String picPath;

    /** 用户自己的战绩单元，分享时使用. */
    private TuTuMyPic myPicThis;
    private SwipeRefreshLayout swipeLayout;
    private LoadMoreReturnListView listViewRturn;
    private HallAdapterIntentDese mAdapter;
    private final int MSG_SHOWPROGRESS = 8;
    private final int MSG_CLOSEPROGRESS = 9;
    private final int MSG_REFRESHLIST = 10;
    private final int MSG_CHANGE_FRAGMENT = 20;
    private static final int MSG_GET_INFO = 3;
    private ImageView myheadAvatar;
    private TextView myheadNickName;

    
    private final int MSG_FINISH = 11;
    private final int MSG_NOTIFY = 12;
    private SharePreferenceUtil spUtil;
    private BaseApplication mApplication;
    private Boolean isActive;

    /**
     * Backs the adapter. A first load or refresh replaces it with a new list, and load-more
     * appends to it in place. The same reference is handed to DeseForRankActivity before that
     * activity opens.
     */
    ArrayList<TuTuMyPic> tuTuMyPicsThis = new ArrayList<TuTuMyPic>();

    /**
     * One Message instance reused for every dispatch. Each dispatch calls handleMessage directly
     * rather than queueing it, so only the what field is read and the object is never recycled by
     * a Looper.
     */
    Message msg = new Message();
    private int mState = STATE_ONSCREEN;
    private int mMinRawY = 0;
    private TranslateAnimation anim;
    private SharePreferenceUtil mSpUtil;
    DisplayImageOptions options;

    /**
     * 一切UI首先要在主线程做
     */
    private Handler handler = new Handler() {
        // MSG_CHANGE_FRAGMENT carries an Integer list position in obj; the adapter receives this
        // handler when it is built. MSG_REFRESHLIST installs a freshly built adapter. MSG_NOTIFY
        // redraws after an append or an empty page. Any other code is ignored.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_FRAGMENT: {
                    Log.e("切换Fragment", "切换Fragment");
                    int positionGet = (Integer) msg.obj;

                    // The static field must be set before startActivity, because the detail
                    // activity gets only the position extra and looks up the item in this shared
                    // list.
                    DeseForRankActivity.tuTuMyPicsThis = tuTuMyPicsThis;
                    Intent intentToDeseActivity = new Intent(getActivity(),
                            DeseForRankActivity.class);
                    intentToDeseActivity.putExtra("position", positionGet);
                    getActivity().startActivity(intentToDeseActivity);

                    break;
                }
                case MSG_REFRESHLIST: {
                    // Setting the adapter again, rather than notifying the old one, is what a
                    // refresh needs, since getFirstHallAllList builds a new adapter around a new
                    // list.
                    listViewRturn.setAdapter(mAdapter);
                    swipeLayout.setRefreshing(false);
                    // Load-more is re-enabled only after page 0 has arrived, so paging always
                    // starts from a known list size.
                    listViewRturn.setCanLoadMore(true);
                    break;
                }
                case MSG_NOTIFY: {
                    mAdapter.notifyDataSetChanged();
                    // Ends the footer's loading state even when no rows were added, so the list
                    // can ask for more again.
                    listViewRturn.onLoadMoreComplete();
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };



    @Override
    public View initFragmentView(LayoutInflater inflater) {
        // The inflated layout supplies only the bottom bar. The swipe container and list are
        // looked up on the activity in initSwipeList.
        view = inflater.inflate(R.layout.fragment_rankhall, null);
        bottomRL = (RelativeLayout) view.findViewById(R.id.rank_hall_bottom);
        bottomRL.setOnClickListener(this);
        return view;
    }

    @Override
    public void initFragmentData(Bundle savedInstanceState) {
        // 初始化sp；
        mSpUtil = BaseApplication.getInstance().getSpUtil();
      
        // 初始化应用Context；
        mApplication = (BaseApplication) getActivity().getApplication();
        // The order of the calls below matters. initSwipeList must create listViewRturn and the
        // header before any data message arrives. getTopicThis must set picActiveFragment before
        // getFirstHallAllList reads its aid.
        mContext = getActivity();
        // 初始化下拉刷新和上拉加载组件；
        initSwipeList();
        // 获取本页的topic；
        getTopicThis();
        // 获取大厅数据;
        getFirstHallAllList();
    }

    /** 友盟分享服务. */
    UMSocialService mController;


    /**
     * Registers email, SMS and two WeChat handlers (plain chat and the moments circle via
     * setToCircle), orders the share panel, and sets the text and image. myPicThis must be
     * non-null before this is called.
     */
    void setShare() {

        mController = UMServiceFactory
                .getUMSocialService("com.umeng.share");

        // 添加email平台
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();

        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(),
                "WEIXIN_APP_ID");
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),
                "WEIXIN_APP_ID");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 设置分享列表的平台展示顺序
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.RENREN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.TENCENT,
                SHARE_MEDIA.GENERIC);

        // 设置分享的内容
        mController.setShareContent("这是我的战绩图！~");
        mController.setShareMedia(new UMImage(getActivity(), myPicThis.getPic_url()));// 设置分享图片
    }

    /**
     * 初始化下拉刷新和上拉加载组件；
     */
    void initSwipeList() {

        // Both views are found through getActivity(), so the activity's content view must already
        // contain swipe_refresh and listview when this runs.
        swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(
                R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);

        listViewRturn = (LoadMoreReturnListView) getActivity().findViewById(
                R.id.listview);
        // The header is added before setOnLoadMoreListener and well before any adapter is set, so
        // it sits above the first ranked row.
        initListHead();
        listViewRturn.setOnLoadMoreListener(this);

    }

    private void initListHead() {
        // 专门为圆形头像所设计的Options；
        optionsRound = Options.getNoMemCicrleAvatarOptions();

        // 列表头部视图
        View view = View.inflate(getActivity(),
                R.layout.detail_adapter_head, null);

        myheadAvatar = (ImageView) view.findViewById(R.id.myhead_item_avatar);
        myheadNickName = (TextView) view.findViewById(R.id.myhead_item_nickname);
        final TextView myheadTopic = (TextView) view
                .findViewById(R.id.myhead_item_topic_tv);
        final TextView myheadDescription = (TextView) view
                .findViewById(R.id.myhead_lofter_description_tv);
        final TextView myheadShouqi = (TextView) view
                .findViewById(R.id.myhead_lofter_shouqi_tv);
        final TextView myheadZhankai = (TextView) view
                .findViewById(R.id.myhead_lofter_zhankai_tv);
        listViewRturn.addHeaderView(view);
        // Reads the activity-wide static PicActive; if it is null here, the header cannot be
        // filled and the next line throws.
        final PicActive picActive = SecFragmentsActivity.picActive;
        myheadDescription.setText(picActive.getDescription());
        myheadTopic.setText(picActive.getCtime());
        // The expand control lets the description grow to 15 lines across the full width, then
        // swaps itself for the collapse control.
        myheadZhankai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                myheadDescription.setLayoutParams(params);
                myheadDescription.setMaxLines(15);
                myheadDescription.setSingleLine(false);
                v.setVisibility(View.GONE);
                myheadShouqi.setVisibility(View.VISIBLE);
            }
        });
        // Collapsing restores a wrap-content width, caps the text at 2 lines with a trailing
        // ellipsis, and swaps back to the expand control. The two controls are never visible
        // together.
        myheadShouqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                myheadDescription.setLayoutParams(params);
                myheadDescription.setMaxLines(2);
                myheadDescription.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                v.setVisibility(View.GONE);
                myheadZhankai.setVisibility(View.VISIBLE);
            }
        });
        myheadAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        NormalFragmentTitleActivity.class);
                // Opens the activity owner's profile in guest mode; the uid is sent as a string,
                // so an int uid such as 42 becomes "42".
                intent.putExtra("type", "guest");
                intent.putExtra("uid", ""+picActive.getUid());
                getActivity().startActivity(intent);
            }
        });
        // Fetches the owner's nickname and avatar asynchronously. The errno argument is not
        // checked, so a failed lookup still reaches the handler with whatever UserInfo was passed.
        UserInfo.getInstence().getUserInfoEntity(String.valueOf(picActive.getUid()), 
                new UserInfo.OnUserInfoBackLinstener() {
                    
                    @Override
                    public void userInfoBack(int errno, UserInfo userInfoBack) {
                        Message msg = userInfoHandler.obtainMessage();
                        msg.what = MSG_GET_INFO;
                        msg.obj = userInfoBack;
                        // Calls handleMessage directly, so the header update runs on whichever
                        // thread invokes userInfoBack.
                        userInfoHandler.handleMessage(msg);
                    }
                });
    }
    // 用户信息返回后刷新头部的昵称和头像
    private  Handler userInfoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_INFO:
                    UserInfo userInfoBack = (UserInfo) msg.obj;
                    myheadNickName.setText(userInfoBack.getNick());
                    ImageLoader.getInstance().displayImage(userInfoBack.getAvatar(),
                            myheadAvatar, optionsRound);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.rank_hall_bottom:
                Log.i(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaa");
                // The stored remind flag decides the flow: when it is set, the host activity shows
                // its reminder picker; otherwise it goes straight to picture upload. Both paths
                // require the host to be a SecFragmentsActivity.
                if (mSpUtil.getGetIsRemind()) {
                    ((SecFragmentsActivity) getActivity())
                            .showRemindPicker(getActivity());
                } else
                    ((SecFragmentsActivity) getActivity())
                            .showUpPic(getActivity());
                break;
            default:
                break;
        }
    }

    /** 截取图片，比例为2：3. */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Builds an implicit crop request. The 2:3 aspect fixes the selection shape, and
        // outputX/outputY set the final pixel size; for example, 400 by 600 keeps that ratio
        // exactly.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 关闭人脸识别
        // With return-data true, the cropped bitmap comes back in the result Intent's extras,
        // delivered to onActivityResult under requestCode.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
        System.out.println("返回3结果");
    }

    private PicActive picActiveFragment;

    /**
     * 获取本页的活动及其topic；
     */
    public void getTopicThis() {
        // Caches the shared PicActive so later requests can read its aid; topicThis is passed to
        // the decoder for every page.
        picActiveFragment = SecFragmentsActivity.picActive;
        topicThis = picActiveFragment.getTopic();
    }

    public DisplayImageOptions optionsRound;

    /**
     * 获取全部排行list；
     */
    public void getFirstHallAllList() {

        // Nothing is sent unless both the uid and its key are present. A refresh then only stops
        // when threadLoadTimeout ends the spinner.
        if ((BaseApplication.strUid != null) && (BaseApplication.strUkey != null)) {
            // The request is signed with a Unix time in seconds and ck, the MD5Encrypt of that
            // time string concatenated with the user key. The server can then check ck against t
            // without the key ever appearing in the URL.
            long currentTime = System.currentTimeMillis() / 1000;
            String currentTimeStr = String.valueOf(currentTime);
            System.out.println("系统时间戳 " + currentTimeStr);
            String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
            System.out.println("计算的ck " + ckStr);
            System.out.println("uid " + BaseApplication.strUid);
            int pageSize = BaseApplication.GetPicPageSize;
            String urlGetPics = "http://api.example/jsona.php?mod=tutu&act=list";
            String urlDoGetRank = urlGetPics + "&uid=" + BaseApplication.strUid
                    + "&sort=1&page=0&pagesize=" + pageSize + "&t=" + currentTimeStr
                    + "&ck=" + ckStr + "&aid=" + picActiveFragment.getAid();
            HttpNativeClient.getInstance().getHttpUrlConnData(
                    BaseApplication.getInstance(), urlDoGetRank,
                    new HttpNativeClient.HttpNativeGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("-----getFirstHallAllList-----"
                                    + json.toString());
                            try {
                                // A missing data.total is only logged; decoding and display of the
                                // list still go ahead.
                                BaseApplication.totalNumRefresh = json.getJSONObject("data").getInt("total");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ArrayList<TuTuMyPic> tuTuMyPics = TuTuMyPic
                                    .tuTuHallDecodeFromTutuPic(json, topicThis);
                            // Replaces the list reference instead of clearing it, so a refresh
                            // drops any pages loaded before.
                            tuTuMyPicsThis = tuTuMyPics;
                            
                            
                            Log.e("", tuTuMyPics.toString());
                            //与新的大厅组件关联
                            mAdapter = new HallAdapterIntentDese(
                                    mApplication, mContext, tuTuMyPicsThis, 2,handler);
                            // The adapter is built here but installed by MSG_REFRESHLIST, which
                            // also stops the refresh spinner.
                            msg.what = MSG_REFRESHLIST;
                            handler.handleMessage(msg);
                        }
                    });
        }
    }

    public void getMoreHallAllList() {
        // A list size that is not a multiple of 10 means the last response was a short page, so
        // there is nothing more to fetch. For example, 23 rows only redraws, while 20 rows
        // requests page 2.
        if ((tuTuMyPicsThis.size() % pageSize) != 0) {
            msg.what = MSG_NOTIFY;
            handler.handleMessage(msg);
        } else {
            if ((BaseApplication.strUid != null) && (BaseApplication.strUkey != null)) {
                // Pages are zero-based. Page 0 holds rows 0 to 9, so the row count divided by
                // pageSize is the next page index.
                int page = tuTuMyPicsThis.size() / pageSize;
                long currentTime = System.currentTimeMillis() / 1000;
                String currentTimeStr = String.valueOf(currentTime);
                System.out.println("系统时间戳 " + currentTimeStr);
                String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
                System.out.println("计算的ck " + ckStr);
                System.out.println("uid " + BaseApplication.strUid);
                int pageSize = BaseApplication.GetPicPageSize;
                String urlGetPics = "http://api.example/jsona.php?mod=tutu&act=list";
                String urlDoGetRank = urlGetPics + "&uid=" + BaseApplication.strUid
                        + "&sort=1&page=" + page + "&pagesize=" + pageSize + "&t="
                        + currentTimeStr + "&ck=" + ckStr + "&aid="
                        + picActiveFragment.getAid();
                HttpNativeClient.getInstance().getHttpUrlConnData(
                        BaseApplication.getInstance(), urlDoGetRank,
                        new HttpNativeClient.HttpNativeGetCallBack() {
                            @Override
                            public void HttpGetCallBackSuccess(JSONObject json) {
                                System.out.println("----------"
                                        + json.toString());
                                ArrayList<TuTuMyPic> tuTuMyPics = TuTuMyPic
                                        .tuTuHallDecodeFromTutuPic(json, topicThis);
                                // 如果加载下来的数据为空
                                if (tuTuMyPics.size() == 0) {
                                    msg.what = MSG_NOTIFY;
                                    handler.handleMessage(msg);
                                } else {
                                    Log.e("tuTuMyPics.size()",
                                            tuTuMyPics.size() + "");
                                    // Appends in place so the adapter, which holds this same list,
                                    // sees the new rows on notifyDataSetChanged.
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

    // 加载更多；
    @Override
    public void onLoadMore() {
        getMoreHallAllList();
        // Starts the 4-second guard alongside the request, so the footer stops even if the
        // callback never arrives.
        threadLoadTimeout();
    }

    @Override
    public void onRefresh() {
        getFirstHallAllList();
        // A refresh uses the same guard; a successful response usually ends the spinner earlier
        // through MSG_REFRESHLIST.
        threadLoadTimeout();
    }

    /**
     * 如果delay到了，立即结束更多加载状态和下拉刷新状态；
     */
    void threadLoadTimeout() {
        // Sleeps 4000 ms off the main thread, then finishes on the main thread in onPostExecute,
        // where touching the views is allowed.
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
            protected void onPostExecute(Void result) {
                // Only one state is cleared per run: the refresh spinner takes precedence, and
                // load-more is ended only when no refresh is showing.
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                } else if (listViewRturn.isLoadingMore()) {
                    listViewRturn.onLoadMoreComplete();
                }

            }

        }.execute();

    }

    @Override
    public void onScrollUp() {
        dismissPhotoViewBottom();
    }

    @Override
    public void onScrollDown() {
        showPhotoViewBottom();
    }

    public void dismissPhotoViewBottom() {
        Animation hideAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.pop_down);
        // The visibility check keeps repeated scroll-up events from replaying the hide animation
        // on an already hidden bar.
        if (bottomRL.getVisibility() == View.VISIBLE) {
            bottomRL.startAnimation(hideAnim);
            bottomRL.setVisibility(View.GONE);
        }
    }

    public void showPhotoViewBottom() {
        // The show path mirrors the hide path and acts only when the bar is GONE, so the pop_up
        // animation plays once per reveal.
        if (bottomRL.getVisibility() == View.GONE) {
            Animation showAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.pop_up);
            bottomRL.startAnimation(showAnim);
            bottomRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将TuTuMyPic转换为TuTuPic。
     * 
     * @param tuTuMyPic
     */

    public TuTuPic tuTuMyPic2tuTuPic(final TuTuMyPic tuTuMyPic) {
        // Copies the display fields field by field. Defeat and bits are always reset to 0 rather
        // than copied.
        TuTuPic tuTuPic = new TuTuPic();
        tuTuPic.setCmt_num(tuTuMyPic.getCmt_num());

        tuTuPic.setExptime(tuTuPic.getExptime());
        tuTuPic.setPic_id(tuTuMyPic.getPic_id());
        tuTuPic.setPic_url(tuTuMyPic.getPic_url());
        tuTuPic.setPropIdNumMap(tuTuMyPic.getPropIdNumMap());
        tuTuPic.setRank(tuTuMyPic.getRank());
        tuTuPic.setScore(tuTuMyPic.getScore());
        tuTuPic.setTime_remain(tuTuMyPic.getTime_remain());
        tuTuPic.setCtime(tuTuMyPic.getCtime());
        try {
            // The uid and my_score are parsed only when the uid string is non-empty. If either
            // parse fails, the remaining fields are still copied.
            if (tuTuMyPic.getUid() != null && !tuTuMyPic.getUid().equals("")) {
                // Uid is parsed first, so if my_score then fails, for example with "abc", the
                // parsed uid is kept and my_score is left unset.
                tuTuPic.setUid(Integer.parseInt(tuTuMyPic.getUid()));
                tuTuPic.setMy_score(Integer.parseInt(tuTuMyPic.getMy_score()));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        tuTuPic.setDefeat(0);
        tuTuPic.setDescription(tuTuMyPic.getDescription());
        tuTuPic.setIsexpired(tuTuMyPic.getIsexpired());
        tuTuPic.setScored(tuTuMyPic.getScored());
        tuTuPic.setBits(0);
        tuTuPic.setLocation(tuTuMyPic.getLocation());
        return tuTuPic;
    }

    /**
     * Exposes the list so the host activity can reach it, for example to scroll it or check its
     * paging state.
     */
    public LoadMoreReturnListView getlistViewRturn() {
        return listViewRturn;
    }

    /**
     * 记录滑动参数
     */
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;
    private int mQuickReturnHeight;
    private int mScrollY;

}
