/*
 * Shows one photo full screen with its score, rank and location, and lets the viewer do three
 * things: rate the photo by holding a button on a color bar, spend owned props on it, and read or
 * post scrolling comment lines (danmu). Setup runs in two steps. initFragmentView inflates the
 * layout and wires the bottom bar and popup, then initFragmentData reads the shared photo from
 * DeseOneActivity.tuPic and fills everything, so the second step depends on views found in the
 * first. The requests that list comments, send a score, list props and apply a prop all sign
 * themselves with a seconds timestamp and a ck built from it plus BaseApplication.strUkey. Comment
 * pages collect in danmuContentList and reach the scrolling list through handler messages, while
 * prop counts live in BaseApplication.myPropList and the derived listHasProp.
 */
package com.obnetro.woqu.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnetro.woqu.DeseOneActivity;
import com.obnetro.woqu.DocumentActivity;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.MyInfoActivity;
import com.obnetro.woqu.MyPhotoScoreActivity;
import com.obnetro.woqu.PropActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.SecFragmentsActivity;
import com.obnetro.woqu.adapter.AutoScrollListAdapter;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.Options;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.Review;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.tool.DataTools;
import com.obnetro.woqu.util.BaiduLocationUtil;
import com.obnetro.woqu.util.CustomDialog;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.util.UploadUtil;
import com.obnetro.woqu.view.AutoScrollListView;
import com.obnetro.woqu.view.ColorBar;
import com.obnetro.woqu.view.MyAnimations;
import com.obnetro.woqu.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DeseOneFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DeseFragment";

    /**
     * Serves as the page size for comment requests and also as the number of blank rows appended
     * when the last page came back short, so the paging arithmetic in onIsMoreDo and listReview
     * both rest on this one value.
     */
    private static final int PAGESIZE = 20;
    /**底部标签*/
    private RelativeLayout ivBottom1, ivBottom2, ivBottom3, ivBottom4, ivBottom5;

    public int picNowNum;
    private TextView myDoScoreTv, myDoScoreCommentTv, cmtNumtV,remainTimeTv, picScoreTv, rankMyScoreNum, detailCommentWords,
            locationTimeTv, descTextView, beatPeopleNumTv, scoreNowPress;
    private View bottom_up_forpop_rl;
    private RelativeLayout ivBottomProp1, ivBottomProp2, ivBottomProp3, ivBottomProp4, ivBottomProp5;
    private View view, mPopView;
    private RelativeLayout titleRightLayout;
    ImageView deseOneIv, imMeUp, imMeDown, imRefresh;
    private TextView titleRightText;
    private RelativeLayout allThingLayout;
    private LinearLayout llRankNewDetail, myDoScoreLl, bottomRlLayoutFive, detailScoreLayout;
    private Button btnTitleLeftClick, btnTitleRightClick, btnTitleMiddleClick, btnTitleLeft, btnTitleRight, btnTitleMiddle;

    private boolean flag = false;

    private ProgressDialog pd;
    private SharePreferenceUtil mSpUtil;
    private ColorBar colorBar;
    private BaseApplication mApplication;
    private Toast toastThis;

    private int scoreRed = 0, scoreGreen = 186, progressThis;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = Options.getRoundPicOptions();

    /**
     * Backing list handed to AutoScrollListAdapter. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps the same object and notifyDataSetChanged is enough after
     * a change.
     */
    ArrayList<String> doneListStr = new ArrayList<String>();
    ArrayList<String> testStr = new ArrayList<String>();

    private PopupWindow mPopupWindow;

    GradientDrawable gdRoundColorBtn;
    private AutoScrollListView mlistViewAutoScroll;
    /**
     * listHasProp holds the prop types the user has a positive amount of, as strings "1" to "4".
     * Null means the last refresh returned an empty list or no refresh has answered yet, and the
     * popup grays every icon in that case.
     */
    private ArrayList<String> list, listHasProp;

    AutoScrollListAdapter mScrollAdapter;

    /**
     * The photo being shown, taken from DeseOneActivity.tuPic. Scoring and prop use change it
     * locally (scored flag, my score, remaining time), so later checks see the change without a
     * reload.
     */
    private TuTuPic tuPicThis;
    private TuTuMyPic tuMyPicThis;
    ArrayList<TuTuPic> tutuPicThisListMore = null;

    RelativeLayout.LayoutParams btnLp;

    public final int ISRANK = 1;
    public final int ISNEW = 0;
    public final int ISME = 2;
    /**
     * Reset to 0 (ISNEW) in initFragmentData.
     */
    public int TITLECLICK = 0;

    /**
     * Prop type codes. Their values equal the numeric types from Prop.getType(), the string keys
     * of the photo's prop map and the entries of listHasProp, and they are sent as ptype when a
     * prop is applied.
     */
    private final int ERASER = 1;
    private final int FLOWER = 2;
    private final int MENG = 3;
    private final int SAND = 4;

    /**
     * what codes for handler messages about comment loading; code 1 is used separately for the
     * photo tap that toggles the detail overlay.
     */
    private final int MSG_INIT_DANMU = 10;
    private final int MSG_NOTIFY_DANMU = 11;
    private final int MSG_EMPTY_DANMU = 12;

    // 道具菜单
    private RelativeLayout composerButtonsWrapper;
    private RelativeLayout composerButtonsShowHideButton;
    private ImageView composerButtonsShowHideButtonIcon;
    /**
     * Records whether the fan of prop buttons is expanded. Both the toggle button and choosing a
     * prop flip it, so the next toggle click expands or collapses to match.
     */
    private boolean areButtonsShowing;

    private AlphaAnimation animation;
    private ImageView backHome;
    private ImageView imgSb1;
    private ArrayList<String> imgsUrl;
    ScrollLayout jj_raw_scroll;
    private KanlianFragment.MyCount mc;

    private Button danmuBtnSend;
    private RelativeLayout danmuEditRl;
    private EditText danmuEditText;

    private Button otherAppViewBt;
    private ImageView otherAppViewIv;
    private RelativeLayout otherAppViewRL;

    // 左上角扫描按钮
    private ImageView mScan;
    // 左上角拍照按钮
    private ImageView mCamera;
    // 左上角聊天按钮
    private ImageView mChats;

    private TextView mPicScoreTv;
    private TextView mPhotoTv;
    // 右上角举报按钮
    private TextView mReportTv;
    // 右上角分享按钮
    private ImageView mShare;

    private Thread threadUpScore;
    public String filePath = "";

    private String picPath;
    // 头像保存地址
    public String MyAvatarDir = Environment.getExternalStorageDirectory() + "/ZhenXGet/Images";
    private Boolean firstMaiMeng = false;
    /**
     * True while the comment stream is hidden by the bottom switch.
     */
    private Boolean danmuIsClose = false;


    /**
     * Inflates the layout and looks up views; the title-right views come from the hosting activity
     * rather than the fragment layout. initBottomView searches view, so it must run after view is
     * assigned, and initFragmentData uses the fields found here, so this method must run first.
     */
    @Override
    public View initFragmentView(LayoutInflater inflater) {
        // 传入要加载的layout文件
        view = inflater.inflate(R.layout.dese_two_fragment, null);

        titleRightLayout = (RelativeLayout) getActivity().findViewById(R.id.title_right_rl);
        titleRightText = (TextView) getActivity().findViewById(R.id.title_right_text);
        allThingLayout = (RelativeLayout) view.findViewById(R.id.full_image_root);
        bottomRlLayoutFive = (LinearLayout) view.findViewById(R.id.bottom_rl_layout_five);
        initBottomView();

        mlistViewAutoScroll = (AutoScrollListView) view.findViewById(R.id.auto_scroll_list);
        // Called when the scrolling list wants more lines; it either fetches the next comment page
        // or pads the end of the list with blanks.
        mlistViewAutoScroll.setOnIsMoreListner(new AutoScrollListView.OnIsMoreListner() {
            @Override
            public void onIsMoreDo() {
                // A next page is requested only when the last one came back full. After page 0
                // returned 20 lines, pageSizeDanmu is 1 and 20/20 is 1, so page 1 is asked for; if
                // it returned 12, 12/20 is 0 and no request goes out.
                if(tuPicThis != null && pageSizeDanmu == (danmuContentList.size() / PAGESIZE)){
                        listReview(Integer.valueOf(tuPicThis.getPic_id()), (pageSizeDanmu), PAGESIZE);
                }else if(doneListStr.size() > 1 && !doneListStr.get(doneListStr.size() - 1).equals("")){
                        emptyDanmuNotify();
                }
                // Set after either branch, including when nothing was requested or appended.
                AutoScrollListView.isWaitingMore = true;
            }
        });

        initView(view);
        return view;
    }

    /**
     * Wires the expanding prop menu. The toggle button fans the children of composerButtonsWrapper
     * in or out over 300 ms and rotates its icon by 225 degrees. Each child icon, when tapped,
     * collapses the menu and passes itself to useTool. MyAnimations.initOffset is called before
     * any of these animations is built.
     */
    private void initPathMenu() {

        MyAnimations.initOffset(getActivity());

        composerButtonsWrapper = (RelativeLayout) view.findViewById(R.id.composer_buttons_wrapper);
        composerButtonsShowHideButton = (RelativeLayout) view.findViewById(R.id.composer_buttons_show_hide_button);
        composerButtonsShowHideButtonIcon = (ImageView) view.findViewById(R.id.composer_buttons_show_hide_button_icon);

        composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!areButtonsShowing) {
                    // The current listHasProp goes to the fan-in animation. It can still be null
                    // if getMyTools has not answered yet.
                    MyAnimations.startAnimationsIn(composerButtonsWrapper, 300, listHasProp);
                    composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(0, -225, 300));
                } else {
                    MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
                    composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
                }
                areButtonsShowing = !areButtonsShowing;
            }
        });

        for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
            final ImageView smallIcon = (ImageView) composerButtonsWrapper.getChildAt(i);
            // Copied into a final local so the listener can tell which child was tapped.
            final int position = i;

            smallIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Choosing a prop collapses the menu: the icon rotates back, the flag flips,
                    // the chosen icon grows and every other icon shrinks. All of the icons are
                    // then made unclickable, which blocks further taps while the dialog is
                    // prepared.
                    composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
                    areButtonsShowing = !areButtonsShowing;
                    smallIcon.startAnimation(MyAnimations.getMaxAnimation(400));

                    smallIcon.setClickable(false);

                    for (int j = 0; j < composerButtonsWrapper.getChildCount(); j++) {
                        if (j != position) {
                            ImageView smallIcon = (ImageView) composerButtonsWrapper.getChildAt(j);
                            smallIcon.startAnimation(MyAnimations.getMiniAnimation(300));
                            smallIcon.setClickable(false);
                        }
                    }

                    useTool(arg0);
                }
            });
        }

    }

    /**
     * 使用道具
     *
     * @param v 用于判断用到哪个道具
     */
    protected void useTool(View v) {
        // A view tagged "gray" stands for a prop the user lacks and gets the buy prompt. Otherwise
        // the child ids a1 to a4 map to ERASER, FLOWER, MENG and SAND, each with its own
        // confirmation text.
        if (v.getTag() != null && v.getTag().equals("gray")) {
            showNoPropDialog("你没有这个道具，快前去购买吧");
        } else {
            switch (v.getId()) {
                case R.id.a1:
                    showUsePropDialog("使用后会给当前照片去掉一个最低分，确定使用吗？", ERASER);
                    break;
                case R.id.a2:
                    showUsePropDialog("使用后会给当前照片增加一个满分100分，确定使用吗？", FLOWER);
                    break;
                case R.id.a3:
                    showUsePropDialog("使用后会使以后经过的用户打分后才能通过，确定使用吗？", MENG);
                    break;
                case R.id.a4:
                    showUsePropDialog("使用后会给当前照片延长至24小时生命，确定使用吗？", SAND);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 没有该道具时弹出此对话框
     *
     * @param Message
     */
    private void showNoPropDialog(String Message) {
        // Builds a custom dialog: it is shown first and then its window content is replaced with
        // my_alertdialog, so every view below is looked up on the window. The image and text parts
        // are hidden and the mydialog_noprop text carries the message. Confirm opens PropActivity
        // and cancel only dismisses; since the dialog is not cancelable, these two buttons are the
        // only way to close it.
        final AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
        myAlertDialog.show();
        myAlertDialog.setCancelable(false);
        myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);

        RelativeLayout imageLayout = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.my_dialog_image);
        TextView text = (TextView) myAlertDialog.getWindow().findViewById(R.id.my_dialog_text);
        imageLayout.setVisibility(View.GONE);
        text.setVisibility(View.GONE);

        RelativeLayout cancle = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle);
        RelativeLayout useprop = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_use);

        TextView Tv = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle_text);
        Tv.setText("下次吧");
        Tv = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_use_text);
        Tv.setText("确定");

        Tv = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_noprop);
        Tv.setVisibility(View.VISIBLE);
        Tv.setText(Message);

        useprop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent propActivity = new Intent(getActivity(), PropActivity.class);
                startActivity(propActivity);
                myAlertDialog.dismiss();
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myAlertDialog.dismiss();
            }
        });

        // Centers the dialog at 340dp converted to pixels for the device. A dimAmount of 0
        // together with FLAG_DIM_BEHIND leaves the background at full brightness.
        WindowManager.LayoutParams lp = myAlertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = DataTools.dip2px(getActivity(), 340f);
        lp.dimAmount = 0.0f;
        myAlertDialog.getWindow().setAttributes(lp);
        myAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 单独打分弹出框
     *
     * @param Message
     */
    private void showNextScoreDialog(String Message) {
        // A plain message box whose single button adds no action of its own. AlertDialog closes
        // itself when any of its buttons is pressed, and back or an outside tap also closes it
        // because it is cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Message);
        builder.setCancelable(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    protected void setRightTopViewText(int whichClick) {

        // Refreshes the score panel from tuPicThis. The three counts start at "0" and are
        // overwritten only for keys present in the prop map: "1" is the eraser, "2" the flower and
        // "4" the sandglass. For example, a map {"2"=3} shows flower 3 and the other two as 0.
        TextView flowerNum = (TextView) view.findViewById(R.id.prop_flower_num);
        TextView eraserNum = (TextView) view.findViewById(R.id.prop_eraser_num);
        TextView sandglassNum = (TextView) view.findViewById(R.id.prop_sandglass_num);

        flowerNum.setText("0");
        eraserNum.setText("0");
        sandglassNum.setText("0");

        if (tuPicThis.getPropIdNumMap() != null && tuPicThis.getPropIdNumMap().size() > 0) {
            HashMap<String, Integer> picListMap = tuPicThis.getPropIdNumMap();

            if (picListMap.containsKey("1")) {
                eraserNum.setText("" + picListMap.get("1"));
            }
            if (picListMap.containsKey("2")) {
                flowerNum.setText("" + picListMap.get("2"));
            }
            if (picListMap.containsKey("4")) {
                sandglassNum.setText("" + picListMap.get("4"));
            }

        }
        System.out.println("剩余时间 " + tuPicThis.getTime_remain());
        // The remaining-time view is filled with the creation time string; the remaining seconds
        // are only printed.
        remainTimeTv.setText(tuPicThis.getCtime());

        // When SecFragmentsActivity.picActive is set, its title strings supply the score suffix
        // and the scorer label. Otherwise fixed texts are used and an error is logged.
        if (SecFragmentsActivity.picActive != null) {
            picScoreTv.setText(tuPicThis.getScore() + SecFragmentsActivity.picActive.getTitleshouttimes());
            rankMyScoreNum.setText("排名:" + tuPicThis.getRank());
            cmtNumtV.setText(tuPicThis.getCmt_num() + "人" + SecFragmentsActivity.picActive.getTitleshout());
        } else {
            Log.e(TAG, "SecFragmentsActivity.picActive为空了");
            picScoreTv.setText(tuPicThis.getScore() + "分");
            rankMyScoreNum.setText("排名:" + tuPicThis.getRank());
            cmtNumtV.setText(tuPicThis.getCmt_num() + "人打分");
        }

        beatPeopleNumTv.setText("打败了:" + tuPicThis.getDefeat() + "人");

        mSpUtil.getScoreComments(tuPicThis.getScore());
        // 判断卖萌道具是否有数量
        if (tuPicThis.getPropIdNumMap() != null && tuPicThis.getPropIdNumMap().size() != 0 && tuPicThis.getPropIdNumMap().containsKey("3")) {
        }

    }

    /**
     * Fills the fragment once initFragmentView has run. mSpUtil must be set before
     * setRightTopViewText uses it, and initPathMenu wires the prop menu before any prop tap. If
     * DeseOneActivity.tuPic is null, a toast appears and everything after it is skipped, including
     * the image, the comment list and the prop refresh, so the views stay empty.
     */
    @Override
    public void initFragmentData(Bundle savedInstanceState) {
        //应用程序实例
        mApplication = (BaseApplication) getActivity().getApplication();
        mSpUtil = mApplication.getSpUtil();
        // 默认是0，新图--1，来自排行榜
        TITLECLICK = 0;
        initPathMenu();
        colorBar = (ColorBar) view.findViewById(R.id.colorBar);
        // The photo is read from a static on DeseOneActivity, so the fragment shows whatever that
        // field holds at this moment.
        tuPicThis = DeseOneActivity.tuPic;

        // 判断照片数据是否为空
        if (tuPicThis == null) {
            T.showShort(getActivity(), "服务器有误");
            return;
        }
        initLocation();
        // 如果是自己的照片
        if (BaseApplication.strUid.equals("" + tuPicThis.getUid())) {
            ivBottom5.setVisibility(View.GONE);

            titleRightText.setText("得分报告");
            titleRightLayout.setVisibility(View.VISIBLE);

        }
        // The listener is attached for every photo, but this method only makes the title button
        // visible for the owner. It reads the hosting activity's "tutupic" extra as a TuTuMyPic
        // and forwards it under "tutuMypic".
        titleRightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentMyscore = new Intent();
                intentMyscore.setClass(getActivity(), MyPhotoScoreActivity.class);
                Bundle bundle = new Bundle();
                tuMyPicThis = (TuTuMyPic) getActivity().getIntent().getSerializableExtra("tutupic");
                bundle.putSerializable("tutuMypic",tuMyPicThis);
                intentMyscore.putExtras(bundle);
                getActivity().startActivity(intentMyscore);
            }
        });

        // Only a failed load is reported, with a toast; the other callbacks are empty.
        imageLoader.displayImage(tuPicThis.getPic_url(), deseOneIv, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        deseOneIv.setScaleType(ScaleType.CENTER_CROP);

        setRightTopViewText(0);

        // The prop list and the first comment page are requested last, once the views they update
        // exist. getMyTools fills listHasProp, and listReview with page 0 clears danmuContentList
        // before loading.
        initPd();
        getMyTools();
        // 初始化得到照片的所有评论
        listReview(Integer.valueOf(tuPicThis.getPic_id()), 0, PAGESIZE);
    }

    // 测试滚动的数据
    private ArrayList<String> getSomeTestStrList() {
        // Appends 30 lines, each built from mSpUtil.getScoreComments(i) plus the index, to
        // testStr. The field is never cleared here, so each call adds 30 more.
        for (int i = 0; i < 30; i++) {
            testStr.add(mSpUtil.getScoreComments(i) + " " + i);
        }
        return testStr;
    }

    /**
     * Rebuilds the scrolling list from scratch: 15 blank rows come first, then the given lines,
     * and a new adapter is set and auto-scroll started. With 20 comments, doneListStr ends up with
     * 35 entries and the first real line at index 15.
     */
    private void initDanMuList(ArrayList<String> listStrContent) {
        doneListStr.clear();
        for (int i = 0; i < 15; i++) {
            doneListStr.add("");
        }
        doneListStr.addAll(listStrContent);
        mScrollAdapter = new AutoScrollListAdapter(getActivity(), doneListStr);
        mlistViewAutoScroll.setAdapter(mScrollAdapter);
        mlistViewAutoScroll.setFastScrollEnabled(false);
        mlistViewAutoScroll.startAutoScroll();

    }

    private void moreDanmuNotify(ArrayList<String> listStrContent) {
        // Uses the same 15-row padding as initDanMuList but keeps the existing adapter and only
        // notifies it, so initDanMuList must have run first or mScrollAdapter is null. The whole
        // list is rebuilt from the full content each time, not just from the new page.
        doneListStr.clear();
        for (int i = 0; i < 15; i++) {
            doneListStr.add("");
        }
        doneListStr.addAll(listStrContent);
        mScrollAdapter.notifyDataSetChanged();
    }

    private void emptyDanmuNotify() {
        // Appends PAGESIZE blank rows without clearing, so each call lengthens the list by 20. It
        // relies on mScrollAdapter already being set.
        for (int j = 0; j < PAGESIZE; j++) {
            doneListStr.add("");
        }
        mScrollAdapter.notifyDataSetChanged();
    }
    /**
     * 给当前照片打分，已打过分或已过期则不能打分
     */
    public void jjDoScore(int score, int picid) {


        // A score is refused when tuPicThis is already marked scored ("1") or expired (isexpired
        // 1). Otherwise the photo is marked scored before the request goes out, so a second hold
        // cannot send another score while the reply is pending. The score then appears in an
        // overlay that hides itself after 2000 ms.
        if (tuPicThis.getScored().equals("1")) {
            T.showShort(getActivity(), "已经给她打过分了");
        } else if (tuPicThis.getIsexpired() == 1) {
            T.showShort(getActivity(), "已过期");
        } else {

            tuPicThis.setMy_score(score);
            tuPicThis.setScored("1");

            doScorePic(score, picid);
            myDoScoreTv.setText(score + "分");
            myDoScoreCommentTv.setVisibility(View.GONE);
            myDoScoreLl.setVisibility(View.VISIBLE);
            myDoScoreLl.postDelayed(new Runnable() {

                @Override
                public void run() {
                    myDoScoreLl.setVisibility(View.GONE);
                    Log.i(TAG, "ssssssssssssss");
                }
            }, 2000);
        }

    }

    // 打分请求
    public void doScorePic(int score, int picid) {
        // Sends the score as a GET with uid, picid, score, t and ck. t is the current Unix time in
        // seconds, and ck is MainActivity.MD5Encrypt applied to t followed by
        // BaseApplication.strUkey; the other requests in this class sign the same way.
        MobclickAgent.onEvent(getActivity(), "doScorePic");
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);
        String urldoScorePics = "http://a.photoapp.example/jsona.php?mod=tutu&act=comment";
        String urlDoGet = urldoScorePics + "&uid=" + BaseApplication.strUid + "&picid=" + picid + "&score=" + score
                + "&t=" + currentTimeStr + "&ck=" + ckStr;
        System.out.println("最后的url " + urlDoGet);

        HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGet,
                new HttpNativeClient.HttpNativeGetCallBack() {

                    @Override
                    public void HttpGetCallBackSuccess(JSONObject json) {
                        System.out.println("成功返回打分 " + json.toString());
                        try {
                            // Any nonzero errno shows the server's msg, or a fixed failure text if
                            // there is none. The local scored flag that jjDoScore set is left as
                            // it is.
                            if (json.getInt("errno") != 0) {
                                if (json.has("msg")) {
                                    T.showShort(getActivity(), json.getString("msg"));
                                } else {
                                    T.showShort(getActivity(), "打分失败");
                                }
                            }
                            // On success without an award, the photo is marked scored again.
                            if (json.getInt("errno") == 0 && json.getInt("award") == 0) {
                                tuPicThis.setScored("1");
                            }
                            // A nonzero award picks the matching score_haveprop string, with award
                            // 1 giving index 0; award 3, for example, shows score_haveprop_3.
                            // getMyTools then reloads the user's props.
                            if (json.getInt("errno") == 0 && json.getInt("award") != 0) {
                                int[] won = { R.string.score_haveprop_1, R.string.score_haveprop_2,
                                        R.string.score_haveprop_3, R.string.score_haveprop_4 };
                                T.showShort(getActivity(), getResources().getString(won[json.getInt("award") - 1]));
                                getMyTools();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 获取我的所有道具
    private void getMyTools() {
        // Does nothing unless both uid and ukey are known. A non-empty decoded Prop list replaces
        // BaseApplication.myPropList and recomputes listHasProp. An empty one sets listHasProp to
        // null but leaves myPropList as it was, and a null result changes nothing.
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            String currentTimeStr = String.valueOf(currentTime);
            System.out.println("系统时间戳 " + currentTimeStr);
            String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

            String urlGetMyTools = "http://a.photoapp.example/jsona.php?mod=tutu&act=listprop";
            String urlDoGetMyTools = urlGetMyTools + "&uid=" + BaseApplication.strUid + "&t=" + currentTimeStr
                    + "&ck=" + ckStr;

            HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGetMyTools,
                    new HttpNativeClient.HttpNativeGetCallBack() {

                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("我的道具json" + json.toString());
                            // PropsDecodeJson is called up to three times on the same reply, and
                            // the stored list is the result of the last call.
                            if (Prop.PropsDecodeJson(json) != null) {
                                if (Prop.PropsDecodeJson(json).size() != 0) {
                                    BaseApplication.myPropList = Prop.PropsDecodeJson(json);
                                    listHasProp = getOwnedPropTypes();
                                    Log.i("获取有道具list", listHasProp.toString());
                                } else {
                                    listHasProp = null;
                                }
                            }
                        }
                    });
        }

    }

    /**
     * 加载动画
     */
    private void initPd() {
        // The dialog is cancelable by back or an outside tap. pdShow and pdDismiss check isShowing
        // first, so repeated calls do nothing extra.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(true);
    }

    /**
     * 显示加载动画
     */
    private void pdShow() {
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
    }

    /**
     * 隐藏加载动画
     */
    private void pdDismiss() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Looks up the detail views and routes taps on the photo through handler as message 1. This is
     * the same path as the image_pager click, which toggles the overlays.
     */
    private void initView(View view) {
        myDoScoreLl = (LinearLayout) view.findViewById(R.id.detail_myscore_cneter_ll);
        myDoScoreTv = (TextView) view.findViewById(R.id.detail_myscore_cneter_score);
        myDoScoreCommentTv = (TextView) view.findViewById(R.id.detail_myscore_cneter_comments);
        llRankNewDetail = (LinearLayout) view.findViewById(R.id.detail_rank_or_new_ll);
        remainTimeTv = (TextView) view.findViewById(R.id.pic_detail_remain_time);
        picScoreTv = (TextView) view.findViewById(R.id.pic_detail_score_total);
        rankMyScoreNum = (TextView) view.findViewById(R.id.pic_detail_score1_text);
        detailCommentWords = (TextView) view.findViewById(R.id.pic_detail_comments_text);
        cmtNumtV = (TextView) view.findViewById(R.id.pic_detail_scored_num);
        beatPeopleNumTv = (TextView) view.findViewById(R.id.pic_detail_scored_beat_num);

        detailScoreLayout = (LinearLayout) view.findViewById(R.id.detail_score_ll);

        deseOneIv = (ImageView) view.findViewById(R.id.dese_one_imageview);

        deseOneIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for every view that uses this fragment as its click listener.
        switch (v.getId()) {
            case R.id.bottom_pop_switch_danmu_rl:
                // The state flips on each tap. Hiding also stops auto-scroll and showing restarts
                // it, and the switch icon and label change along with the state.
                if (danmuIsClose) {
                    danmuIsClose = false;
                    mlistViewAutoScroll.setVisibility(View.VISIBLE);
                    mlistViewAutoScroll.startAutoScroll();
                    ivBottom1.findViewById(R.id.bottom_pop_switch_danmu_iv).setBackgroundResource(R.drawable.bottom_pop_switch_on);
                    TextView tv = (TextView) ivBottom1.findViewById(R.id.pop_photo_tv_danmu_switch);
                    tv.setText("打开弹幕");
                } else {
                    mlistViewAutoScroll.setVisibility(View.GONE);
                    mlistViewAutoScroll.stopAutoScroll();
                    danmuIsClose = true;
                    ivBottom1.findViewById(R.id.bottom_pop_switch_danmu_iv).setBackgroundResource(R.drawable.bottom_pop_switch_off);
                    TextView tv = (TextView) ivBottom1.findViewById(R.id.pop_photo_tv_danmu_switch);
                    tv.setText("关闭弹幕");
                }
                break;
            // The bottom-bar write button falls through to the send case, so both open the same
            // input dialog.
            case R.id.bottom_pop_write_danmu_rl:

            case R.id.btn_danmu_send:
                // 逻辑全在这里面
                getDanmuDialog();
                break;

            case R.id.image_pager:
                Log.e("点击image_pager", "点击image_pager");
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                break;
            case R.id.memo:
                Intent intent =new Intent(getActivity(),DocumentActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Collects, in list order, the type of each Prop whose amount is above 0, as a string. For
     * example, types 2 and 4 with amounts 3 and 0 give ["2"]. BaseApplication.myPropList must be
     * non-null when this runs.
     */
    private ArrayList<String> getOwnedPropTypes() {
        ArrayList<String> listhasProp = new ArrayList<String>();

        for (Prop p : BaseApplication.myPropList) {
            if (p.getAmount() > 0) {
                listhasProp.add("" + p.getType());
            }
        }
        Log.e("获得道具不为空的列表", "");

        return listhasProp;

    }

    // 使用道具给照片
    protected void prop2photo(final int ptype) {
        // The cached prop list is checked first: without a positive amount for ptype, no request
        // is sent and a failure toast appears, and if uid or ukey is missing nothing happens at
        // all. Otherwise applyprop is called for the current picture. The local counts are not
        // decreased here; getMyTools reloads them after a successful reply.
        if (usedProps(ptype) == true) {
            if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
                long currentTime = System.currentTimeMillis() / 1000;
                String currentTimeStr = String.valueOf(currentTime);
                System.out.println("系统时间戳 " + currentTimeStr);
                String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

                String urlProp2photo = "http://a.photoapp.example/jsona.php?mod=tutu&act=applyprop";
                System.out.println("pid=" + tuPicThis.getPic_id());
                String urlDoprop2photo = urlProp2photo + "&uid=" + BaseApplication.strUid + "&ptype=" + ptype
                        + "&picid=" + tuPicThis.getPic_id() + "&t=" + currentTimeStr + "&ck=" + ckStr;

                HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoprop2photo,
                        new HttpNativeClient.HttpNativeGetCallBack() {

                            @Override
                            public void HttpGetCallBackSuccess(JSONObject json) {
                                System.out.println("使用道具返回：" + json.toString());
                                try {
                                    if (json.getInt("errno") == 0) {
                                        // Each prop gets its own thank-you toast. Only the
                                        // sandglass changes local state, adding 86400 seconds (24
                                        // hours) to the remaining time, so 3600 becomes 90000.
                                        switch (ptype) {
                                            case ERASER:
                                                Toast.makeText(getActivity(), "谢谢亲送我橡皮，么么哒", Toast.LENGTH_SHORT).show();
                                                break;
                                            case FLOWER:
                                                Toast.makeText(getActivity(), "谢谢亲送我鲜花，么么哒", Toast.LENGTH_SHORT).show();
                                                break;
                                            case MENG:
                                                Toast.makeText(getActivity(), "谢谢亲送我卖萌，么么哒", Toast.LENGTH_SHORT).show();
                                                break;
                                            case SAND:
                                                Toast.makeText(getActivity(), "谢谢亲送我沙漏，么么哒", Toast.LENGTH_SHORT).show();
                                                // 使用了沙漏道具
                                                tuPicThis.setTime_remain(tuPicThis.getTime_remain() + 86400);
                                                break;

                                            default:
                                                break;
                                        }

                                        Log.e("", "成功使用道具");
                                        getMyTools();
                                    } else {
                                        Toast.makeText(getActivity(), "道具使用失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("", "成功使用道具");
                                    Toast.makeText(getActivity(), "道具使用失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        } else {
            Toast.makeText(getActivity(), "道具使用失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用道具弹出框
     *
     * @param Message
     */
    private void showUsePropDialog(String Message, final int ptype) {
        // Confirmation dialog for one prop type. When getPropTypeNum reports none left, the
        // confirm button reads "购买" and opens MyInfoActivity with position 2 for request code 7.
        // Otherwise confirm applies the prop at once, plays list_anim7 and then a 400 ms grow
        // animation on the prop image, and dismisses the dialog only when the second animation
        // ends.
        final AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
        myAlertDialog.show();
        myAlertDialog.setCancelable(false);
        myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);
        final ImageView myDialogImageView = (ImageView) myAlertDialog.getWindow().findViewById(R.id.mydialog_image);
        final TextView propNum = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_prop_num);
        TextView text = (TextView) myAlertDialog.getWindow().findViewById(R.id.my_dialog_text);
        RelativeLayout cancle = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle);
        RelativeLayout useprop = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_use);
        TextView Tv = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_use_text);

        if (getPropTypeNum(ptype) <= 0) {
            Tv.setText("购买");
            useprop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                    intent.putExtra("position", 2);
                    startActivityForResult(intent, 7);
                    myAlertDialog.dismiss();
                }
            });
        } else {

            useprop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The request is sent before the animations start, so the dialog closes on its
                    // own schedule whatever the server replies.
                    prop2photo(ptype);
                    Animation listAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim7);
                    final Animation maxAnim = MyAnimations.getMaxAnimation(400);
                    myDialogImageView.startAnimation(listAnim);
                    listAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            myDialogImageView.startAnimation(maxAnim);
                        }
                    });
                    maxAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            myAlertDialog.dismiss();
                        }
                    });
                }
            });
        }
        text.setText(Message);
        // Sets the prop's picture and a text color for its count by type; any other type keeps the
        // layout's defaults.
        if (ptype == ERASER) {
            myDialogImageView.setImageResource(R.drawable.btn_eraser);
            propNum.setTextColor(Color.parseColor("#4992B6"));
        } else if (ptype == FLOWER) {
            myDialogImageView.setImageResource(R.drawable.btn_flower);
            propNum.setTextColor(Color.parseColor("#F6717D"));
        } else if (ptype == MENG) {
            myDialogImageView.setImageResource(R.drawable.btn_meng);
            propNum.setTextColor(Color.parseColor("#8957A1"));
        } else if (ptype == SAND) {
            myDialogImageView.setImageResource(R.drawable.btn_sandglass);
            propNum.setTextColor(Color.parseColor("#FDCD54"));
        }
        // The count is shown as "X" followed by the amount, for example X3.
        propNum.setText("X" + getPropTypeNum(ptype));

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myAlertDialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = myAlertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = DataTools.dip2px(getActivity(), 340f);
        lp.dimAmount = 0.0f;
        myAlertDialog.getWindow().setAttributes(lp);
        myAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 获得某类型的道具数量
     *
     * @param pType
     * @return
     */
    private int getPropTypeNum(int pType) {
        // Returns the amount of the last entry in BaseApplication.myPropList whose type matches,
        // or 0 when none matches.
        int i = 0;
        for (Prop prop : BaseApplication.myPropList) {
            if (prop.getType() == pType) {
                i = prop.getAmount();
            }
        }
        return i;
    }

    public boolean usedProps(int ptype) {

        // Returns true only when the first entry of the requested type has an amount above 0. A
        // null list, an unknown ptype or a type that is not listed all give false. The four
        // branches differ only in the type number they search for, which equals the ptype
        // constant.
        if (BaseApplication.myPropList != null) {
            if (ptype == ERASER) {
                for (Prop prop : BaseApplication.myPropList) {
                    if (prop.getType() == 1) {
                        if (prop.getAmount() > 0) {
                            return true;
                        } else {
                            System.out.println("道具不够减" + prop.getAmount());
                            return false;
                        }
                    }
                }
                Log.i(TAG, "prop1 false");
                return false;

            } else if (ptype == FLOWER) {
                for (Prop prop : BaseApplication.myPropList) {
                    if (prop.getType() == 2) {
                        if (prop.getAmount() > 0) {
                            System.out.println("propnum" + prop.getAmount());

                            return true;
                        } else {

                            System.out.println("道具不够减" + prop.getAmount());
                            return false;
                        }
                    }
                }
                Log.i(TAG, "prop2 false");
                return false;
            } else if (ptype == MENG) {
                for (Prop prop : BaseApplication.myPropList) {
                    if (prop.getType() == 3) {
                        if (prop.getAmount() > 0) {
                            System.out.println("propnum" + prop.getAmount());
                            return true;
                        } else {
                            System.out.println("道具不够减" + prop.getAmount());
                            return false;
                        }
                    }
                }
                Log.i(TAG, "prop3 false");
                return false;
            } else if (ptype == SAND) {
                for (Prop prop : BaseApplication.myPropList) {
                    if (prop.getType() == 4) {
                        if (prop.getAmount() > 0) {
                            System.out.println("propnum" + prop.getAmount());
                            return true;
                        } else {
                            System.out.println("道具不够减" + prop.getAmount());
                            return false;
                        }
                    }
                }
                Log.i(TAG, "prop4 false");
                return false;
            }
        }

        return false;
    }

    /**
     * 不同颜色去打分
     *
     * @param score
     * @return
     */

    public int getScoreColor(int score) {
        // Maps a score to a color in steps of 5 points. Below 50, red climbs by 18 per step while
        // green stays at 186; from 50 on, red stays at 186 and green drops by 18 per step. For
        // example, 30 gives num 6 and rgb(108,186,0), 75 gives num 15 and rgb(186,96,0), and 100
        // gives rgb(186,6,0).
        int num = score / 5;
        int red = 0;
        int green = 186;
        if (num < 10) {
            red = red + num * 18;
        } else if (num >= 10) {
            red = 186;
            green = green - (num - 10) * 18;
        }
        return Color.rgb(red, green, 0);
    }

    /**
     * Builds a filled rounded rectangle of the given color with a 10-pixel corner radius. The
     * drawable is also kept in gdRoundColorBtn, which each call replaces.
     */
    public Drawable getRoundScoreDrawableColor(int color) {
        int fillColor = color;
        int roundRadius = 10;
        gdRoundColorBtn = new GradientDrawable();// 创建drawable
        gdRoundColorBtn.setColor(fillColor);
        gdRoundColorBtn.setCornerRadius(roundRadius);
        return gdRoundColorBtn;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When BaseApplication.doPay is set, it is cleared and answered with one prop reload, so
        // each time the flag is raised the counts are refreshed exactly once.
        if (BaseApplication.doPay) {
            BaseApplication.doPay = false;
            getMyTools();
        }
        // The null check covers a resume before the view has been built. Auto-scroll is paused in
        // onPause and restarted here.
        if (mlistViewAutoScroll != null) {
            mlistViewAutoScroll.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mlistViewAutoScroll != null) {
            mlistViewAutoScroll.stopAutoScroll();
        }
    }

    /**
     * Runs UI updates posted by the tap listeners and by the comment-request callback, on the
     * thread whose looper created this handler.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:// 点击背景下面图片
                    // Message 1 toggles between the bare photo (CENTER_INSIDE, overlays and
                    // comment stream hidden, scrolling stopped) and the detail view (CENTER_CROP,
                    // everything visible, scrolling restarted). The current state is read from
                    // llRankNewDetail's visibility.
                    if (llRankNewDetail.getVisibility() == View.VISIBLE) {
                        deseOneIv.setScaleType(ScaleType.CENTER_INSIDE);
                        llRankNewDetail.setVisibility(View.GONE);
                        myDoScoreLl.setVisibility(View.GONE);
                        mlistViewAutoScroll.setVisibility(View.GONE);
                        mlistViewAutoScroll.stopAutoScroll();
                        RelativeLayout.LayoutParams layoutParamsBg = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        bottomRlLayoutFive.setVisibility(View.GONE);
                        allThingLayout.setVisibility(View.GONE);
                    } else {
                        deseOneIv.setScaleType(ScaleType.CENTER_CROP);
                        remainTimeTv.setVisibility(View.VISIBLE);
                        mlistViewAutoScroll.setVisibility(View.VISIBLE);
                        mlistViewAutoScroll.startAutoScroll();

                        llRankNewDetail.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.topMargin = DataTools.dip2px(getActivity(), 50f);
                        bottomRlLayoutFive.setVisibility(View.VISIBLE);
                        allThingLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Page 0 results build a new list; later pages rebuild it through the existing
                // adapter.
                case MSG_INIT_DANMU:
                    initDanMuList(danmuContentList);
                    break;
                case MSG_NOTIFY_DANMU:
                    moreDanmuNotify(danmuContentList);
                    break;
                case MSG_EMPTY_DANMU:
                    emptyDanmuNotify();
                    break;

                default:
                    break;
            }
        }

    };

    // 发布评论或弹幕
    public void postReview(String picid, String score, String content) {

        // Uploads a comment with the photo id, a score string and the text, signed with the same t
        // and ck pair as the other requests. The reply is only printed; nothing follows it,
        // whether it succeeds or fails.
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

        String uploadReview = "http://a.photoapp.example/tutu/review";

        UploadUtil.uploadReview(BaseApplication.getInstance(), picid, uploadReview, BaseApplication.strUid, score, content,
                currentTimeStr, ckStr, new UploadUtil.uploadAlbumCallback() {

                    @Override
                    public void uploadAlbumSuccess(JSONObject json) {
                        System.out.println("最后的json " + json.toString());

                    }
                });
    }

    /**
     * All comment texts loaded so far, in page order, with locally posted lines inserted at the
     * front.
     */
    private ArrayList<String> danmuContentList = new ArrayList<String>();
    /**
     * Number of the next page to request. It becomes page + 1 as soon as a request is sent, not
     * when the request answers.
     */
    private int pageSizeDanmu = 0;

    /**
     * Requests one page of comments; page 0 clears danmuContentList first, and nothing happens
     * while uid or ukey is null.
     */
    public void listReview(int picid, int page, final int pagesize) {
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            String currentTimeStr = String.valueOf(currentTime);
            System.out.println("系统时间戳 " + currentTimeStr);
            Log.i(TAG, "系统时间戳 " + currentTimeStr);
            String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
            System.out.println("计算的ck " + ckStr);
            System.out.println("uid " + BaseApplication.strUid);

            String urlListReview = "http://a.photoapp.example/tutu/listreview?";
            String urlDoListReview = urlListReview + "&t=" + currentTimeStr + "&ck=" + ckStr
                    + "&uid=" + BaseApplication.strUid + "&picid=" + picid + "&page=" + page
                    + "&pagesize=" + pagesize;

            System.out.println("最后的url " + urlDoListReview);
            pageSizeDanmu = page + 1;
            if (page == 0) {
                danmuContentList.clear();// 置空
            }
            HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoListReview,
                    new HttpNativeClient.HttpNativeGetCallBack() {

                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("最后的json " + json.toString());
                            Message msg = new Message();
                            // A page is appended only if the list holds exactly page full pages,
                            // which drops duplicate or late replies. With 20 lines and pagesize
                            // 20, a reply for page 1 is added (20/20 = 1), but a second reply for
                            // page 1 after 40 lines is ignored (40/20 = 2). The message is sent
                            // either way, so the list refreshes even when nothing was added.
                            if (danmuContentList.size() / pagesize == page) {
                                for (Review oneReview : Review.ReviewDecodeJson(json)) {
                                    danmuContentList.add(oneReview.getContent());
                                }
                            }
                            if (page == 0) {
                                msg.what = MSG_INIT_DANMU;
                            } else {
                                msg.what = MSG_NOTIFY_DANMU;
                            }
                            handler.sendMessage(msg);
                        }
                    });
        }

    }

    // 把指定相册的TuTuMyPic转为TuTuPic
    protected ArrayList<TuTuPic> tuTuMyPics2tuTuPics(ArrayList<TuTuMyPic> tuTuMyPics, int aid) {
        // Keeps only the pictures whose aid string equals the given album id and copies their
        // fields into new TuTuPic objects, in input order. Integer.parseInt throws
        // NumberFormatException if a uid is not numeric.
        ArrayList<TuTuPic> tuTuPics = new ArrayList<TuTuPic>();
        for (TuTuMyPic tuTuMyPic : tuTuMyPics) {

            if (tuTuMyPic.getAid().equals("" + aid)) {
                TuTuPic tuTuPic = new TuTuPic();
                tuTuPic.setCmt_num(tuTuMyPic.getCmt_num());
                tuTuPic.setExptime(tuTuPic.getExptime());
                tuTuPic.setPic_id(tuTuMyPic.getPic_id());
                tuTuPic.setPic_url(tuTuMyPic.getPic_url());
                tuTuPic.setPropIdNumMap(tuTuMyPic.getPropIdNumMap());
                tuTuPic.setRank(tuTuMyPic.getRank());
                tuTuPic.setScore(tuTuMyPic.getScore());
                tuTuPic.setTime_remain(tuTuMyPic.getTime_remain());
                tuTuPic.setUid(Integer.parseInt(tuTuMyPic.getUid()));
                tuTuPics.add(tuTuPic);
            }
        }
        return tuTuPics;

    }

    private void getDanmuDialog() {
        // Opens an input dialog. On confirm, the text is posted with the user's own score if this
        // photo is marked scored, or with "0" otherwise. It is then inserted at the front of
        // danmuContentList and the scrolling list is rebuilt, so the line appears at once without
        // waiting for the server. The text is not checked here before sending.
        final CustomDialog cd = new CustomDialog(getActivity(), R.style.MyDialog, "input");
        cd.setHint("发一条弹幕玩玩吧");
        cd.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cd.dismiss();
            }
        });
        cd.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cd.dismiss();
                String str = cd.getInput();
                if (tuPicThis.getScored().equals("1")) {
                    postReview(tuPicThis.getPic_id(), tuPicThis.getMy_score() + "", str);
                } else {
                    postReview(tuPicThis.getPic_id(), 0 + "", str);
                }
                TextView tvMyDanmu = new TextView(getActivity());
                tvMyDanmu.setBackgroundResource(R.drawable.autoscoll_item_bg);
                tvMyDanmu.setPadding(10, 10, 10, 10);
                tvMyDanmu.setText(str);
                Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim3);
                tvMyDanmu.startAnimation(an);
                danmuContentList.add(0, str);
                initDanMuList(danmuContentList);
            }
        });
        cd.show();
    }


    /**
     * Shows the location string and the description, hiding the description view when its text is
     * null or empty. The location utility's province, city and district are only logged.
     */
    private void initLocation() {
        locationTimeTv = (TextView) view.findViewById(R.id.location_time_tv);
        locationTimeTv.setText(tuPicThis.getLocation());
        descTextView = (TextView) view.findViewById(R.id.description_text);
        descTextView.setVisibility(View.VISIBLE);
        if(tuPicThis.getDescription() == null || tuPicThis.getDescription().equals("")){
            descTextView.setVisibility(View.GONE);
        }
        descTextView.setText(tuPicThis.getDescription());
        Log.e("locationTimeTv", " "+BaiduLocationUtil.getInstence().getProvince() + " "+BaiduLocationUtil.getInstence().getCity() +
                " "+BaiduLocationUtil.getInstence().getDistrict());
    }
    public void initBottomView() {
        // Finds the bottom-bar buttons. The switch and write buttons go to onClick, the picture
        // button is hidden and the prop button opens the popup. The score button gets a touch
        // listener so that press and release can be handled separately. The popup is built at the
        // end, so it exists before the first prop tap.
        bottom_up_forpop_rl = view.findViewById(R.id.bottom_up_forpop_rl);
        ivBottom1 = (RelativeLayout) view.findViewById(R.id.bottom_pop_switch_danmu_rl);
        ivBottom2 = (RelativeLayout) view.findViewById(R.id.bottom_pop_write_danmu_rl);
        ivBottom3 = (RelativeLayout) view.findViewById(R.id.bottom_pop_picture_rl);
        ivBottom3.setVisibility(View.GONE);
        ivBottom4 = (RelativeLayout) view.findViewById(R.id.bottom_pop_prop_rl);
        ivBottom5 = (RelativeLayout) view.findViewById(R.id.bottom_pop_longscore_rl);
        ivBottom1.setOnClickListener(this);
        ivBottom2.setOnClickListener(this);
        ivBottom3.setOnClickListener(this);
        ivBottom4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPopUpView();

            }
        });
        ivBottom5.setOnTouchListener(btnUpScoreListener);

        // 弹出窗口的View设置
        initPopPropView();

    }

    public void initPopPropView() {

        // The popup is focusable (its last constructor argument is true), so it takes touch and
        // key focus while shown. All five items share one listener that passes the tapped view to
        // usePopUpProp.
        mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.dese_pop_bottom_fiveimage, null);

        mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

        ivBottomProp1 = (RelativeLayout) mPopView.findViewById(R.id.bottom_pop_up_buy_rl);
        ivBottomProp2 = (RelativeLayout) mPopView.findViewById(R.id.bottom_pop_up_flower_rl);
        ivBottomProp3 = (RelativeLayout) mPopView.findViewById(R.id.bottom_pop_up_eraser_rl);
        ivBottomProp4 = (RelativeLayout) mPopView.findViewById(R.id.bottom_pop_up_meng_rl);
        ivBottomProp5 = (RelativeLayout) mPopView.findViewById(R.id.bottom_pop_up_shalou_rl);

        View.OnClickListener propUpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                usePopUpProp(arg0);
            }
        };

        ivBottomProp1.setOnClickListener(propUpClickListener);
        ivBottomProp2.setOnClickListener(propUpClickListener);
        ivBottomProp3.setOnClickListener(propUpClickListener);
        ivBottomProp4.setOnClickListener(propUpClickListener);
        ivBottomProp5.setOnClickListener(propUpClickListener);
    }

    // PopUpMenu提示框的监听View
    protected void usePopUpProp(View v) {
        // The buy item opens MyInfoActivity with position 2 for request code 7 and closes the
        // popup. The prop items open the same confirmation dialogs as useTool and leave the popup
        // open.
        if (v.getTag() != null && v.getTag().equals("gray")) {
            showNoPropDialog("你没有这个道具，快前去购买吧");
        } else {
            switch (v.getId()) {
                case R.id.bottom_pop_up_buy_rl:
                            Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                            intent.putExtra("position", 2);
                            startActivityForResult(intent, 7);
                            mPopupWindow.dismiss();
                    break;

                case R.id.bottom_pop_up_flower_rl:
                    showUsePropDialog("使用后会给当前照片增加一个满分100分，确定使用吗？", FLOWER);
                    break;

                case R.id.bottom_pop_up_eraser_rl:
                    showUsePropDialog("使用后会给当前照片去掉一个最低分，确定使用吗？", ERASER);

                    break;
                case R.id.bottom_pop_up_meng_rl:
                    showUsePropDialog("使用后会使以后经过的用户打分后才能通过，确定使用吗？", MENG);
                    break;
                case R.id.bottom_pop_up_shalou_rl:
                    showUsePropDialog("使用后会给当前照片延长至24小时生命，确定使用吗？", SAND);
                    break;

                default:
                    break;
            }
        }
    }

    private void showPopUpView() {
        // Shows the popup at the bottom, raised by the current height of bottomRlLayoutFive.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(R.color.tutu_goable_downback_gray));
        mPopupWindow.showAtLocation(bottom_up_forpop_rl, Gravity.BOTTOM, 0, bottomRlLayoutFive.getHeight());

        mPopupWindow.setAnimationStyle(R.style.pop_frombottom_anim_style);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();

        // 没有的道具显示为灰色
        mPopView.findViewById(R.id.bottom_pop_write_danmu).setBackgroundResource(listHasProp == null
                || !listHasProp.contains("2") ? R.drawable.btn_flower_gray : R.drawable.btn_flower);
        // Each icon is grayed when listHasProp is null or lacks its type: bottom_pop_write_danmu
        // shows the flower ("2"), bottom_pop_picture the eraser ("1"), bottom_pop_prop the meng
        // icon ("3") and bottom_pop_longscore the sandglass ("4").
        mPopView.findViewById(R.id.bottom_pop_picture).setBackgroundResource(listHasProp == null
                || !listHasProp.contains("1") ? R.drawable.btn_eraser_gray : R.drawable.btn_eraser);
        mPopView.findViewById(R.id.bottom_pop_prop).setBackgroundResource(listHasProp == null
                || !listHasProp.contains("3") ? R.drawable.btn_meng_gray : R.drawable.btn_meng);
        mPopView.findViewById(R.id.bottom_pop_longscore).setBackgroundResource(listHasProp == null
                || !listHasProp.contains("4") ? R.drawable.btn_sand_gray : R.drawable.btn_sandglass);
    }

    //监听View打分
    View.OnTouchListener btnUpScoreListener = new View.OnTouchListener() {
        // Hold to score: the press starts the color bar if the photo is neither scored nor
        // expired, and the release stops it and sends the score. Returning true consumes every
        // event, which is what keeps the release arriving here after the press.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (tuPicThis.getScored().equals("1")) {
                    T.showShort(getActivity(), "已经给她打过分了");
                } else if (tuPicThis.getIsexpired() == 1) {
                    T.showShort(getActivity(), "已过期");
                } else {
                    colorBar.startUp();
                }
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Log.i("KeyEvent.ACTION_UP", "KeyEvent.ACTION_UP");
                int score = colorBar.stopUp();
                // A result of -1 from stopUp means there is no score to send.
                if (score != -1) {
                    jjDoScore(score, Integer.parseInt(tuPicThis.getPic_id()));
                }
            }
            Log.i(TAG, flag + "");
            return true;
        }
    };
}
