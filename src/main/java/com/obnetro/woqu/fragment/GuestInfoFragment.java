/*
 * Shows another user's profile: a header with avatar, nickname, photo count and a follow toggle,
 * above a pull-to-refresh list of that user's photos. Once the activity exists, initFragmentData
 * wires the swipe layout and list, attaches the header, and starts the photo request and the
 * user-info request. Both callbacks go through the shared handler, which either installs the photo
 * adapter or fills the header. The viewed user's id is always read from
 * NormalFragmentTitleActivity.uid. Pull-to-refresh and load-more only start an eight-second timer
 * that clears whichever loading indicator is still shown.
 */
package com.obnetro.woqu.fragment;

import android.annotation.SuppressLint;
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
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloay.stunningrefreshloadmoredemo.widgets.LoadMoreReturnListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.MyInfoActivity;
import com.obnetro.woqu.NormalFragmentTitleActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.adapter.MyPicListHallAdapterText;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.UserInfo;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.T;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class GuestInfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreReturnListView.OnLoadMoreListener {
    private final String TAG = "MyLofterFragment";
    /**
     * Message codes that select the branch in the handler's switch.
     */
    protected final int MSG_FIRST_LOAD = 0x1;
    protected final int MSG_REFRESHLIST = 0x2;
    protected final int MSG_LOAD_MORE = 0x3;
    protected final int MSG_FIRST_SETHEAD = 0x4;

    private BaseApplication mApplication; // 作用域当前app
    private Context mContext;// 作用域当前context对象

    private MyPicListHallAdapterText guestPicWallAdapter;
    private LoadMoreReturnListView listViewRturn;
    /**
     * Shadows BaseFragment.view; both hold the same inflated layout because onCreateView stores
     * what initFragmentView returns.
     */
    private View view;
    private View headView;
    private TextView tvNick;
    private TextView tvPicNum;
    private ImageView ivAvatar;
    private TextView tvConcernOrNot;
    private TextView tvTitle;
    private ProgressDialog pd;

    int iNumNoPicUrl = 0;
    public DisplayImageOptions optionsRound;
    private SwipeRefreshLayout swipeLayout;
    Intent intentToDetail;
    int iNumRefresh = 0;

    private LinearLayout bottomNewTopicLl;
    private ArrayList<PicActive> piaActiveListThis = new ArrayList<PicActive>();
    private int picActListSize = 0;
    private String typeBeSet = "2";
    String strKeyWordsThis = "";

    @Override
    public View initFragmentView(LayoutInflater inflater) {

        view = inflater.inflate(R.layout.fragment_guest_lofter, null);
        // The header is inflated here but attached to the list in initSwipeList, and its child
        // views are looked up in initHeadView.
        headView = inflater.inflate(R.layout.listitem_myinfo_headview, null);
        return view;
    }

    private void initHeadView() {
        tvNick = (TextView) headView.findViewById(R.id.myinfo_head_tv);
        tvPicNum = (TextView) headView.findViewById(R.id.myinfo_head_picnum_tv);
        ivAvatar = (ImageView) headView.findViewById(R.id.myinfo_head_iv);
        tvConcernOrNot = (TextView) headView.findViewById(R.id.myinfo_concern_tv);
        // The title view belongs to the hosting activity's layout, not to the header, so it is
        // found through getActivity().
        tvTitle = (TextView) getActivity().findViewById(R.id.my_textViewMiddle);
        optionsRound = Options.getNoMemCicrleAvatarOptions();
    }

    private void initUserData() {
        // The callback hands the result to the handler, whose MSG_FIRST_SETHEAD branch writes into
        // the header views, so initHeadView must have run first.
        UserInfo.getInstence().getUserInfoEntity(NormalFragmentTitleActivity.uid, new UserInfo.OnUserInfoBackLinstener() {
            @Override
            public void userInfoBack(int errno, UserInfo userInfo) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_FIRST_SETHEAD;
                msg.obj = userInfo;
                // Calling handleMessage directly runs the branch at once inside the callback
                // instead of posting it to the handler's queue.
                handler.handleMessage(msg);
            }
        });
    }

    @Override
    public void initFragmentData(Bundle savedInstanceState) {
        mApplication = (BaseApplication) getActivity().getApplication();
        mContext = getActivity();

        // Order matters: the photo callback uses listViewRturn and swipeLayout, so initSwipeList
        // comes first, and initUserData needs the header fields from initHeadView. This runs from
        // onActivityCreated, after the fragment's layout is in the activity's hierarchy, which the
        // getActivity().findViewById lookups rely on.
        initSwipeList();
        getAllGuestPhoto(NormalFragmentTitleActivity.uid);
        initHeadView();
        initUserData();
        int mTouchSlop = (int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 0.9);
    }

    void initSwipeList() {
        swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh_guest_info);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
        listViewRturn = (LoadMoreReturnListView) getActivity().findViewById(R.id.listview_guest_info);
        // The header becomes the list's first row and scrolls with the photos; it is added before
        // MSG_FIRST_LOAD sets the adapter.
        listViewRturn.addHeaderView(headView);
        // The spinner shows from the start and is cleared when MSG_FIRST_LOAD is handled.
        swipeLayout.setRefreshing(true);
    }

    void intentToNewTopic() {
        Intent intent = new Intent(getActivity(), MyInfoActivity.class);
        intent.putExtra("position", 4);
        startActivityForResult(intent, 8);
    }

    /**
     * 获取访客所看用户的全部照片，并在列表中显示
     */
    public void getAllGuestPhoto(String guestUid) {
        // No request is made unless both the signed-in user's uid and ukey are set; in that case
        // the list keeps its spinner.
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
            // t is whole seconds since the epoch, and ck is the MD5 of that string followed by
            // strUkey, so each request carries a check value tied to its own timestamp.
            long currentTime = System.currentTimeMillis() / 1000;
            String currentTimeStr = String.valueOf(currentTime);
            System.out.println("系统时间戳 " + currentTimeStr);
            Log.i(TAG, "系统时间戳 " + currentTimeStr);
            String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
            System.out.println("计算的ck " + ckStr);
            System.out.println("uid " + BaseApplication.strUid);
            String urlGetMyAllPhoto = "http://api.photoapp.example/tutu/allmypic?";
            // uid carries the profile being viewed, guestid the signed-in user, and plat is fixed
            // at 2.
            String urlDoGetMyAllPhoto = urlGetMyAllPhoto + "uid=" + guestUid + "&plat=2" + "&t=" + currentTimeStr + "&ck=" + ckStr
                    + "&guestid=" + BaseApplication.strUid;
            System.out.println("最后的url " + urlDoGetMyAllPhoto);
            HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(),
                    urlDoGetMyAllPhoto, new HttpNativeClient.HttpNativeGetCallBack() {

                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("----------" + json.toString());
                            // Each response builds a new adapter from the parsed photos; the
                            // handler then installs it on the list.
                            ArrayList<TuTuMyPic> tuTuMyPics = TuTuMyPic.tuTuPicsDecodeJson(json);

                            System.out.println("-----1111-----"+tuTuMyPics.toString());
                            guestPicWallAdapter = new MyPicListHallAdapterText(mApplication, mContext, tuTuMyPics,0);
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_FIRST_LOAD;
                            handler.handleMessage(msg);
                        }
                    });
        }
    }


    /*
        判断是否刷新等：主要是主handler的回调，及SwipeList的OnRefresh等回调
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each branch ends its matching loading state: first load and refresh set the adapter
            // and stop the swipe spinner, while load-more only notifies the existing adapter.
            switch (msg.what) {
                case MSG_FIRST_LOAD:
                    listViewRturn.setAdapter(guestPicWallAdapter);
                    swipeLayout.setRefreshing(false);
                    // 释放load等待
                    if (listViewRturn.isLoadingMore()) {
                        // Also ends a pending load-more so the list leaves its loading state.
                        listViewRturn.onLoadMoreComplete();
                    }
                    break;
                case MSG_REFRESHLIST: {
                    listViewRturn.setAdapter(guestPicWallAdapter);
                    swipeLayout.setRefreshing(false);
                    break;
                }
                case MSG_LOAD_MORE: {
                    guestPicWallAdapter.notifyDataSetChanged();
                    listViewRturn.onLoadMoreComplete();
                    break;
                }
                case MSG_FIRST_SETHEAD: {
                    UserInfo userInfo = (UserInfo) msg.obj;

                    // Appends an r parameter from 0 to 29, so the avatar URL usually differs
                    // between loads.
                    String newAvatar = userInfo.getAvatar() + "?r=" + new Random().nextInt(30);
                    ImageLoader.getInstance().displayImage(newAvatar, ivAvatar, optionsRound);
                    tvNick.setText(userInfo.getNick());
                    tvPicNum.setText(userInfo.getPic_num() + "张照片");
                    // Falls back to the uid as the title when the nickname is empty.
                    tvTitle.setText(userInfo.getNick().equals("") ? userInfo.getUid() : userInfo.getNick());
                    // Any non-zero concerned value means already followed; otherwise the label
                    // keeps its layout text.
                    if (userInfo.getConcerned() != 0) {//如果已关注
                        tvConcernOrNot.setText("取消关注");
                    }
                    tvConcernOrNot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The label text is the only follow state: "关注" triggers doConcern,
                            // anything else deleteConcern, and the label flips at once without
                            // waiting for errno.
                            if (tvConcernOrNot.getText().toString().equals("关注")) {
                                doConcern();
                                tvConcernOrNot.setText("取消关注");
                            } else {
                                deleteConcern();
                                tvConcernOrNot.setText("关注");
                            }

                        }
                    });
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Only arms the timeout below.
        threadLoadTimeout();
    }

    void threadLoadTimeout() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Sleeps 8000 ms, that is eight seconds, off the UI thread; onPostExecute then
                    // runs on the UI thread.
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Stops at most one indicator per timer, checking the swipe spinner before the
                // load-more state.
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                } else if (listViewRturn.isLoadingMore()) {
                    listViewRturn.onLoadMoreComplete();
                }
            }
        }.execute();
    }

    private void doConcern() {
        UserInfo.getInstence().doConcern(NormalFragmentTitleActivity.uid, new UserInfo.OnUserInfoBackLinstener() {
            @Override
            public void userInfoBack(int errno, UserInfo userInfoBack) {
                // Only errno 0 produces a toast; other codes are ignored and the label set by the
                // click stays.
                if (errno == 0) {
                    T.showShort(mContext, "关注成功");
                }
            }
        });
    }

    private void deleteConcern() {
        UserInfo.getInstence().deleteConcern(NormalFragmentTitleActivity.uid, new UserInfo.OnUserInfoBackLinstener() {
            @Override
            public void userInfoBack(int errno, UserInfo userInfoBack) {
                // Same errno handling as doConcern.
                if (errno == 0) {
                    T.showShort(mContext, "取消成功");
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Load-more shares the timer with refresh; onPostExecute ends it through
        // onLoadMoreComplete when the swipe spinner is not on.
        threadLoadTimeout();
    }

    @Override
    public void onScrollUp() {
    }

    @Override
    public void onScrollDown() {
    }
}
