/*
 * Shows a swipeable pager of pictures from one of three shared lists in BaseApplication (new,
 * rank, active), lets the user score the current picture with a seek bar, and lets them apply
 * owned props to it from an animated button menu. The tab buttons and pager events set TITLECLICK,
 * picNowNum and tuPicThis, and setRightTopViewText then fills the score, rank, remaining-time and
 * comment views from tuPicThis. Each server call builds a GET URL from uid, a seconds timestamp
 * and a ck value derived from that timestamp plus the user key. Each success callback then writes
 * into the shared lists, tuPicThis or listHasProp and refreshes the views. A Handler message
 * toggles a full-screen mode, and a one-second CountDownTimer advances the pager after a
 * successful score.
 */
package com.obnetro.woqu.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.DocumentActivity;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.PropActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.adapter.ImagePagerAdapterSec;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.tool.DataTools;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.HttpNativeClient.HttpNativeGetCallBack;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.view.ImageShowViewPager;
import com.obnetro.woqu.view.MyAnimations;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description： 图片详情
 */
public class KanlianFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Counts down to the end time set in setRightTopViewText or prop2photo, which is computed from
     * the picture's remaining seconds.
     */
    private CustomDigitalClock remainTimeTv;
    private TextView mPicScoreTv, picScoreTv, rankMyScoreNum, detailCommentWords;
    private TextView beatPeopleNumTv, cmtNumtV, myDoScoreTv, myDoScoreCommentTv;
    private LinearLayout myDoScoreLl, llRankNewDetail;
    /**
     * The shared list that getPicMoreAdapter is currently extending; its async callback reads it
     * again to compare page numbers and append results.
     */
    ArrayList<TuTuPic> tutuPicThisListMore = null;
    private SeekBar scoreSeekBar;
    private View view;
    private TextView scoreNowPress;
    private ImageView mCamera, mChats, mScan, mShare, imgSb1;
    private ImageView composerButtonsShowHideButtonIcon;
    private ImageShowViewPager image_pager;
    private RelativeLayout composerButtonsWrapper, composerButtonsShowHideButton;
    /**
     * Whether the prop menu is expanded; the toggle button and every prop icon click flip it so
     * the next toggle plays the opposite animation.
     */
    private boolean areButtonsShowing;
    private View titleBarLayout;
    private Button btnTitleLeft, btnTitleMiddle, btnTitleRight, btnTitleLeftClick, btnTitleMiddleClick, btnTitleRightClick;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Timer started only after a score is accepted with award 0; its onFinish moves the pager one
     * page forward.
     */
    private MyCount mc;
    /**
     * Set to true only while initFragmentData shows the first picture, so the plea-to-score dialog
     * is not raised on that first display.
     */
    private Boolean firstMaiMeng = false;
    private View mPopView;

    /**
     * Tab codes kept in TITLECLICK and passed to the list, refresh and load-more methods to choose
     * BaseApplication.tuTuPicNewThis (0), tuTuPicRankThis (1) or tuTuPicActThis (2).
     */
    private final int ISRANK = 1, ISNEW = 0, ISACTIVE = 2;
    /**
     * picNowNum is the pager index last selected; the scoring and load-more logic use it to index
     * the active shared list.
     */
    public int TITLECLICK = 0, picNowNum;

    /**
     * Picture currently on screen; it is replaced on page selection and list reload, and the
     * score, prop and full-screen code all read it.
     */
    private TuTuPic tuPicThis;
    private ProgressDialog pd;
    private RelativeLayout rlBottomScore;
    private ImageView imageView, imageView2;
    private TextView mReportTv, mPhotoTv;

    private Button otherAppViewBt;
    private ImageView otherAppViewIv;
    private RelativeLayout otherAppViewRL;

    /**
     * Layout params of the floating score label, kept so setScorePressNowLocation can change its
     * left margin in place and request a new layout.
     */
    RelativeLayout.LayoutParams btnLp;
    DisplayMetrics dmNow;

    /**
     * Last progress reported by the seek bar; onStopTrackingTouch sends it as the user's score.
     */
    private int progressThis;
    private Toast toastThis;

    private PopupWindow mPopupWindow;

    /**
     * 道具类型-橡皮
     */
    private final int ERASER = 1;
    /**
     * 道具类型-鲜花
     */
    private final int FLOWER = 2;
    /**
     * 道具类型-萌
     */
    private final int MENG = 3;
    /**
     * 道具类型-沙漏
     */
    private final int SAND = 4;

    ImageView imMeUp, imMeDown, imRefresh;
    private ImageView backHome;

    private SharePreferenceUtil mSpUtil;
    private String[] mPlanetTitles;

    /**
     * 图片列表
     */
    private ArrayList<String> imgsUrl;
    private String picPath;
    private ImagePagerAdapterSec mAdapterSec;
    private BaseApplication mApplication;

    private ArrayList<String> list;

    /**
     * Type codes, as strings, of the props with a positive amount; MyAnimations.startAnimationsIn
     * receives it, and it is set to null when the decoded prop list is empty.
     */
    private ArrayList<String> listHasProp;


    private static final String TAG = "ImageShowStarActivity";

    public String filePath = "";
    public String MyAvatarDir = "/sdcard/ZhenXGet/Images/";


    /**
     * Inflates the layout without a parent and wires views at once, so initView runs before
     * initFragmentData and the view field is ready when pathMenu looks up children.
     */
    @Override
    public View initFragmentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_imageshow_kanlian, null);
        initView(view);

        return view;
    }

    /**
     * Builds the expandable prop menu: the toggle button animates the icons in or out and rotates
     * its own icon by -225 degrees over 300 ms, and each child icon, once clicked, locks the whole
     * menu and starts useTool.
     */
    private void pathMenu() {
        MyAnimations.initOffset(getActivity());
        composerButtonsWrapper = (RelativeLayout) view.findViewById(R.id.composer_buttons_wrapper);
        composerButtonsShowHideButton = (RelativeLayout) view.findViewById(R.id.composer_buttons_show_hide_button);
        composerButtonsShowHideButtonIcon = (ImageView) view.findViewById(R.id.composer_buttons_show_hide_button_icon);

        composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener()

                                                         {
                                                             @Override
                                                             public void onClick(View view) {

                                                                 // Expanding passes listHasProp so the animation
                                                                 // knows which props are owned; collapsing needs no
                                                                 // prop data.
                                                                 if (!areButtonsShowing) {
                                                                     MyAnimations.startAnimationsIn(composerButtonsWrapper, 300, listHasProp);
                                                                     composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(0, -225, 300));
                                                                 } else {
                                                                     MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
                                                                     composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
                                                                 }
                                                                 areButtonsShowing = !areButtonsShowing;
                                                             }
                                                         }

        );


        //循环绑定所有道具的动画，使它们点击会动
        for (
                int i = 0;
                i < composerButtonsWrapper.getChildCount(); i++)

        {
            // Every child of the wrapper is cast to ImageView, so the wrapper layout must contain
            // only ImageViews.
            ImageView smallIcon = (ImageView) composerButtonsWrapper.getChildAt(i);
            // Copies the loop index into a final local so the click listener can tell the clicked
            // icon from the others.
            final int position = i;
            smallIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clicking a prop also collapses the menu state, so the icon rotates back and
                    // the flag flips just as a toggle press would.
                    composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
                    areButtonsShowing = !areButtonsShowing;

                    //被点的道具放大渐变并不再响应点击事件
                    smallIcon.startAnimation(MyAnimations.getMaxAnimation(400));
                    // Each icon is made unclickable after one use, so within this view a second
                    // prop pick needs the icons to be made clickable again elsewhere.
                    smallIcon.setClickable(false);
                    //循环把其他道具渐变消失并不响应点击事件
                    for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
                        if (i != position) {
                            ImageView smallIcon = (ImageView) composerButtonsWrapper.getChildAt(i);
                            smallIcon.startAnimation(MyAnimations.getMiniAnimation(300));
                            smallIcon.setClickable(false);
                        }
                    }

                    // The clicked view's id and tag decide which confirmation dialog appears.
                    useTool(arg0);
                }
            });
        }
    }

    /**
     * apply skills
     *
     * @param v
     */
    protected void useTool(View v) {
        // A tag equal to "gray" marks a prop the user does not own; that check wins over the id,
        // so an unowned prop always leads to the purchase prompt.
        if (v.getTag() != null && v.getTag().equals("gray")) {
            String message = "你没有这个道具，快前去购买吧";
            showNoPropDialog(message);
        } else {
            // Maps each menu icon id to its prop type constant so the dialog and later server call
            // know which prop to apply; unknown ids do nothing.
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

    private void showNoPropDialog(final String Message) {
        // The dialog is shown before setContentView because the window content from the custom
        // layout is set on a dialog that already exists; findViewById on the window works only
        // after that.
        AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
        myAlertDialog.show();
        myAlertDialog.setCancelable(false);
        myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);

        RelativeLayout imageLayout = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.my_dialog_image);
        TextView text = (TextView) myAlertDialog.getWindow().findViewById(R.id.my_dialog_text);
        // The image block and message text of the shared dialog layout are hidden, leaving only
        // the no-prop message and the two buttons.
        imageLayout.setVisibility(View.GONE);
        text.setVisibility(View.GONE);

        RelativeLayout cancle = (RelativeLayout)myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle);
        RelativeLayout useprop = (RelativeLayout)myAlertDialog.getWindow().findViewById(R.id.mydialog_use);

        ((TextView)myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle_text)).setText("下次吧");
        ((TextView)myAlertDialog.getWindow().findViewById(R.id.mydialog_use_text)).setText("确定");

        TextView noProp = (TextView)myAlertDialog.getWindow().findViewById(R.id.mydialog_noprop);
        noProp.setVisibility(View.VISIBLE);
        noProp.setText(Message);

        // Confirming opens PropActivity so the user can get the prop, then closes the dialog.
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
        // Centres the dialog at 340 dp wide and keeps the dim flag with a dim amount of 0, so
        // nothing behind it is visibly darkened.
        WindowManager.LayoutParams lp = myAlertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = DataTools.dip2px(getActivity(), 340);
        lp.dimAmount = 0.0f;
        myAlertDialog.getWindow().setAttributes(lp);
        myAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Plain cancelable message box whose only button just closes it; setRightTopViewText uses it
     * for the plea-to-score prompt.
     */
    private void showNextScoreDialog(final String Message) {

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

    /**
     * Finds the title-bar buttons and drawer in the host activity, not in this fragment's view, so
     * the activity layout must already hold those ids when this runs.
     */
    private void initView(View view) {
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        titleBarLayout = getActivity().findViewById(R.id.title_bar);

        image_pager = (ImageShowViewPager) view.findViewById(R.id.image_pager);
        rlBottomScore = (RelativeLayout) view.findViewById(R.id.bottom_rl_layout);
        scoreNowPress = (TextView) view.findViewById(R.id.detail_score_now);

        btnTitleLeft = (Button) getActivity().findViewById(R.id.title_btn_new);
        btnTitleLeft.setOnClickListener(this);
        btnTitleMiddle = (Button) getActivity().findViewById(R.id.title_btn_rank);
        btnTitleMiddle.setOnClickListener(this);
        btnTitleRight = (Button) getActivity().findViewById(R.id.title_btn_active);
        btnTitleRight.setOnClickListener(this);
        btnTitleLeftClick = (Button) getActivity().findViewById(R.id.title_btn_new_click);
        btnTitleLeftClick.setOnClickListener(this);
        btnTitleMiddleClick = (Button) getActivity().findViewById(R.id.title_btn_rank_click);
        btnTitleMiddleClick.setOnClickListener(this);
        btnTitleRightClick = (Button) getActivity().findViewById(R.id.title_btn_active_click);
        btnTitleRightClick.setOnClickListener(this);

        myDoScoreLl = (LinearLayout) view.findViewById(R.id.detail_myscore_cneter_ll);
        myDoScoreTv = (TextView) view.findViewById(R.id.detail_myscore_cneter_score);
        myDoScoreCommentTv = (TextView) view.findViewById(R.id.detail_myscore_cneter_comments);
        llRankNewDetail = (LinearLayout) view.findViewById(R.id.detail_rank_or_new_ll);

        remainTimeTv = (CustomDigitalClock) view.findViewById(R.id.pic_detail_remain_time);
        picScoreTv = (TextView) view.findViewById(R.id.pic_detail_score_total);
        rankMyScoreNum = (TextView) view.findViewById(R.id.pic_detail_score1_text);
        detailCommentWords = (TextView) view.findViewById(R.id.pic_detail_comments_text);
        cmtNumtV = (TextView) view.findViewById(R.id.pic_detail_scored_num);
        beatPeopleNumTv = (TextView) view.findViewById(R.id.pic_detail_scored_beat_num);

        scoreSeekBar = (SeekBar) view.findViewById(R.id.seekbar_def);
        scoreSeekBar.setOnSeekBarChangeListener(this);
        imgSb1 = (ImageView) view.findViewById(R.id.seekbar_bg_image);

        // On every page change, stores the index, prefetches the next page when few items remain,
        // and makes the selected item the current picture for the active tab.
        image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()

                                            {
                                                @Override
                                                public void onPageScrollStateChanged(int arg0) {

                                                }

                                                @Override
                                                public void onPageScrolled(int arg0, float arg1, int arg2) {

                                                }

                                                @Override
                                                public void onPageSelected(int arg0) {
                                                    picNowNum = arg0;
                                                    if (TITLECLICK == ISRANK) {
                                                        // Prefetch fires when the remaining count equals
                                                        // BeginGetLeft exactly; for example, with 20 items
                                                        // and a BeginGetLeft of 5 it fires on index 15 only.
                                                        if (BaseApplication.tuTuPicRankThis.size() - picNowNum == BaseApplication.BeginGetLeft) {
                                                            getPicMoreAdapter(ISRANK);
                                                        }
                                                        // The bounds check guards against an index past the
                                                        // list, for example if the list was replaced while
                                                        // the pager still held an older, longer adapter.
                                                        if (BaseApplication.tuTuPicRankThis.size() > arg0) {
                                                            tuPicThis = BaseApplication.tuTuPicRankThis.get(arg0);
                                                            System.out.println("当前图片信息 " + tuPicThis.toString());
                                                            setRightTopViewText(ISRANK);
                                                        } else {
                                                            Log.e("加载图片有误", "");
                                                        }
                                                    } else if (TITLECLICK == ISNEW) {
                                                        if (BaseApplication.tuTuPicNewThis.size() - picNowNum == BaseApplication.BeginGetLeft) {
                                                            getPicMoreAdapter(ISNEW);
                                                        }
                                                        if (BaseApplication.tuTuPicNewThis.size() > arg0) {
                                                            tuPicThis = BaseApplication.tuTuPicNewThis.get(arg0);
                                                            System.out.println("当前图片信息 " + tuPicThis.toString());
                                                        } else {
                                                            Log.e("加载图片有误", "");
                                                        }
                                                        setRightTopViewText(ISNEW);
                                                    } else if (TITLECLICK == ISACTIVE) {
                                                        if (BaseApplication.tuTuPicActThis.size() - picNowNum == BaseApplication.BeginGetLeft) {
                                                            getPicMoreAdapter(ISACTIVE);
                                                        }
                                                        if (BaseApplication.tuTuPicActThis.size() > arg0) {
                                                            tuPicThis = BaseApplication.tuTuPicActThis.get(arg0);
                                                            System.out.println("当前图片信息 " + tuPicThis.toString());
                                                            setRightTopViewText(ISACTIVE);
                                                        } else {
                                                            Log.e("加载图片有误", "");
                                                        }
                                                    }
                                                }
                                            }

        );

        //获取scorenow布局文件
        btnLp = (RelativeLayout.LayoutParams) scoreNowPress.getLayoutParams();
    }

    /**
     * Fills the info views from tuPicThis and sets the seek bar and detail block by whether the
     * picture was already scored and by which tab is active; tuPicThis must be set first.
     */
    protected void setRightTopViewText(int whichClick) {
        // The prompt appears only when not on the first display, the picture is unscored ("0"),
        // and its prop map holds key "3".
        if (!firstMaiMeng && tuPicThis.getPropIdNumMap() != null && tuPicThis.getPropIdNumMap().size() != 0 && tuPicThis.getScored().equals("0") && tuPicThis.getPropIdNumMap().containsKey("3")) {
            Log.e("", "遇卖萌打分");
            showNextScoreDialog("跪求评分ORZ！小爷给个分再走吧么么哒~>_<");
        }
        System.out.println("剩余时间 " + tuPicThis.getTime_remain());
        // Remaining time is in seconds and the clock needs an absolute end time in milliseconds;
        // for example, 3600 seconds gives now plus 3,600,000 ms.
        remainTimeTv.setEndTime(System.currentTimeMillis() + tuPicThis.getTime_remain() * 1000);

        picScoreTv.setText("平均分：" + tuPicThis.getScore());
        rankMyScoreNum.setText("排名:" + tuPicThis.getRank());
        cmtNumtV.setText("评分人数:" + tuPicThis.getCmt_num());
        // The number beaten is the last stored total minus this picture's rank; with a total of
        // 100 and rank 3 it shows 97.
        beatPeopleNumTv.setText("打败了:" + (BaseApplication.totalNumRefresh - tuPicThis.getRank()) + "人");

        // Comment counts are compared as strings, so only the exact text "0" counts as no
        // comments; otherwise the stored comment for the average score is shown.
        if (!tuPicThis.getCmt_num().equals("0")) {
            detailCommentWords.setText("评语：" + mSpUtil.getScoreComments(tuPicThis.getScore()));
        } else {
            detailCommentWords.setText("暂时没有评语");
        }

        // On the rank tab the detail block shows for a scored picture even while the seek bar is
        // hidden; the new and active tabs show it only when scored and the seek bar is visible.
        if (whichClick == ISRANK) {
            if (tuPicThis.getScored().equals("1")) {
                scoreSeekBar.setProgress(tuPicThis.getMy_score());
                llRankNewDetail.setVisibility(View.VISIBLE);
            } else {
                // An unscored rank picture resets the bar to 60, and the detail block follows
                // whether the UI is in full-screen mode (seek bar hidden).
                if (scoreSeekBar.getVisibility() == View.VISIBLE) {
                    scoreSeekBar.setProgress(60);
                    llRankNewDetail.setVisibility(View.VISIBLE);
                } else {
                    llRankNewDetail.setVisibility(View.GONE);
                    scoreSeekBar.setProgress(60);
                }

            }
        } else if (whichClick == ISNEW) {
            if (tuPicThis.getScored().equals("1") && scoreSeekBar.getVisibility() == View.VISIBLE) {
                scoreSeekBar.setProgress(tuPicThis.getMy_score());
                llRankNewDetail.setVisibility(View.VISIBLE);
            } else {
                scoreSeekBar.setProgress(60);
                llRankNewDetail.setVisibility(View.GONE);
            }
            rlBottomScore.setVisibility(View.VISIBLE);
        } else if (whichClick == ISACTIVE) {
            if (tuPicThis.getScored().equals("1") && scoreSeekBar.getVisibility() == View.VISIBLE) {
                scoreSeekBar.setProgress(tuPicThis.getMy_score());
                llRankNewDetail.setVisibility(View.VISIBLE);
            } else {
                scoreSeekBar.setProgress(60);
                llRankNewDetail.setVisibility(View.GONE);
            }
            rlBottomScore.setVisibility(View.VISIBLE);
        }
        if (tuPicThis.getPropIdNumMap() != null && tuPicThis.getPropIdNumMap().size() != 0 && tuPicThis.getPropIdNumMap().containsKey("3")) {
        }
    }

    /**
     * Sets the tab to new before anything else so page events and the first refresh target
     * tuTuPicNewThis; the prop menu is built before any data arrives.
     */
    @Override
    public void initFragmentData(Bundle savedInstanceState) {

        mApplication = (BaseApplication) getActivity().getApplication();
        mSpUtil = mApplication.getSpUtil();
        TITLECLICK = ISNEW;

        //获取手机分辨率
        dmNow = new DisplayMetrics();
        // Builds the prop menu now; it reads listHasProp only when expanded, by which time
        // getMyTools may have filled it.
        pathMenu();

        // With no cached new-tab pictures a server load starts; otherwise the first cached picture
        // is shown at once with the plea prompt suppressed around that single call.
        if (BaseApplication.tuTuPicNewThis == null || BaseApplication.tuTuPicNewThis.size() == 0) {
            refreshPicList(ISNEW);
        } else {
            tuPicThis = BaseApplication.tuTuPicNewThis.get(0);
            firstMaiMeng = true;
            setRightTopViewText(ISNEW);
            firstMaiMeng = false;
        }

        // refreshPicList above may run before initPd; pdShow and pdDismiss both check pd for null,
        // so the progress dialog is simply skipped then.
        initPd();
        // The first adapter is always built over the new-tab list, matching TITLECLICK set above.
        initViewPager();
        // Loads the user's props so the menu and usedProps have data.
        getMyTools();

    }

    /**
     * Sends the score for one picture; on errno 0 it either advances after a one-second delay
     * (award 0) or shows a prize message for award codes 1 to 4 and reloads props.
     */
    public void doScorePic(int score, int picid) {
        MobclickAgent.onEvent(getActivity(), "doScorePic");
        // The server timestamp is in whole seconds, and the same string is fed into the ck value
        // so both describe the same request.
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);
        String urldoScorePics = "http://api.photoapp.example/jsona.php?mod=tutu&act=comment";

        // Query order: uid, picid, score, t, ck; picid and score are ints taken from the caller.
        String urlDoGet = urldoScorePics + "&uid=" + BaseApplication.strUid + "&picid=" + picid + "&score=" + score + "&t=" + currentTimeStr + "&ck=" + ckStr;
        System.out.println("最后的url " + urlDoGet);
        HttpNativeClient.getInstance().getHttpUrlConnData(
                BaseApplication.getInstance(), urlDoGet,
                new HttpNativeGetCallBack() {

                    @Override
                    public void HttpGetCallBackSuccess(JSONObject json) {
                        System.out.println("成功返回打分 " + json.toString());
                        try {
                            // Any errno other than 0, or a missing key that throws JSONException,
                            // leaves tuPicThis unchanged and does not advance the pager.
                            if (json.getInt("errno") == 0) {
                                if (json.getInt("award") == 0) {
                                    tuPicThis.setScored("1");
                                    // A one-second timer with a one-second interval acts as a
                                    // single delay before moving to the next picture.
                                    mc = new MyCount(1000, 1000);
                                    mc.start();
                                } else {
                                    switch (json.getInt("award")) {
                                        case 1:
                                            T.showShort(getActivity(), getResources().getString(R.string.score_haveprop_1));
                                            break;
                                        case 2:
                                            T.showShort(getActivity(), getResources().getString(R.string.score_haveprop_2));
                                            break;
                                        case 3:
                                            T.showShort(getActivity(), getResources().getString(R.string.score_haveprop_3));
                                            break;
                                        case 4:
                                            T.showShort(getActivity(), getResources().getString(R.string.score_haveprop_4));
                                            break;
                                        default:
                                            break;
                                    }
                                    // A prize changes the prop counts, so the prop list is fetched
                                    // again; in this branch the pager stays on the current
                                    // picture.
                                    getMyTools();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Delay timer whose only work is in onFinish: move to the next page, hide the just-scored
     * panel and reset the seek bar.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // ViewPager keeps the requested index within the adapter's range, so on the last
            // picture the pager stays put.
            image_pager.setCurrentItem(picNowNum + 1);
            if (myDoScoreLl.getVisibility() == View.VISIBLE) {
                myDoScoreLl.setVisibility(View.GONE);
            }
            // A my-score of 0 is treated as unscored and the bar returns to the default 60.
            if (tuPicThis.getMy_score() == 0) {
                scoreSeekBar.setProgress(60);
            } else {
                scoreSeekBar.setProgress(tuPicThis.getMy_score());
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    /**
     * Fetches the user's props into BaseApplication.myPropList and derives listHasProp; it does
     * nothing while uid or ukey is missing.
     */
    private void getMyTools() {
        if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

        String urlGetMyTools = "http://api.photoapp.example/jsona.php?mod=tutu&act=listprop";

        String urlDoGetMyTools = urlGetMyTools + "&uid=" + BaseApplication.strUid +
                "&t=" + currentTimeStr + "&ck=" + ckStr;

        HttpNativeClient.getInstance().getHttpUrlConnData(
                BaseApplication.getInstance(), urlDoGetMyTools,
                new HttpNativeGetCallBack() {

                    @Override
                    public void HttpGetCallBackSuccess(JSONObject json) {
                        System.out.println("我的道具json" + json.toString());
                        // The same JSON is decoded up to three times; a null result leaves both
                        // myPropList and listHasProp as they were.
                        if (Prop.PropsDecodeJson(json) == null) {

                        } else {
                            if (Prop.PropsDecodeJson(json).size() != 0) {
                                BaseApplication.myPropList = Prop.PropsDecodeJson(json);
                                listHasProp = getOwnedPropTypes();
                                Log.i("获取有道具list", listHasProp.toString());
                            } else {
                                // An empty decoded list clears listHasProp but leaves the older
                                // myPropList in place, so usedProps and the counts still read the
                                // last non-empty list.
                                listHasProp = null;
                            }
                        }
                    }
                });
    }

    /**
     * Gives the adapter this fragment's handler so a tap on a picture can post the full-screen
     * toggle message.
     */
    private void initViewPager() {
        mAdapterSec = new ImagePagerAdapterSec(getActivity(), handler, BaseApplication.tuTuPicNewThis);
        image_pager.setAdapter(mAdapterSec);
        // Registers this fragment as the pager's click listener, whose image_pager case posts
        // message 1 to the handler.
        image_pager.setOnClickListener(this);
    }


    /**
     * init progress dialog
     */
    private void initPd() {
        // Cancelable progress dialog shared by refreshPicList and getPicOnClick; it is created
        // once and reused.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(true);
    }

    /**
     * pd show
     */
    private void pdShow() {
        if (pd != null) {
            if (!pd.isShowing()) {
                pd.show();
            }
        }
    }

    /**
     * pd dismiss
     */
    private void pdDismiss() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }


    /**
     * Each plain tab button resets to index 0, reloads the pager from the cached list and updates
     * the title state; each "_click" button, shown while its tab is selected, reloads that tab
     * from the server.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_new:
                picNowNum = 0;
                getPicOnClick(ISNEW);
                TITLECLICK = ISNEW;
                refreshTitleBtn();
                break;
            case R.id.title_btn_new_click:
                refreshPicList(ISNEW);
                break;
            case R.id.title_btn_rank:
                picNowNum = 0;
                getPicOnClick(ISRANK);
                TITLECLICK = ISRANK;
                refreshTitleBtn();
                break;
            case R.id.title_btn_rank_click:
                refreshPicList(ISRANK);
                break;
            case R.id.title_btn_active:
                picNowNum = 0;
                getPicOnClick(ISACTIVE);
                TITLECLICK = ISACTIVE;
                refreshTitleBtn();
                break;
            case R.id.title_btn_active_click:
                refreshPicList(ISACTIVE);
                break;
            // A tap on the pager posts message 1 so the handler toggles full-screen mode.
            case R.id.image_pager:
                Log.e("", "fdssdfsd");
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                break;
            case R.id.memo:
                Intent intent = new Intent(getActivity(), DocumentActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Reloads page 0 of one tab from the server, replaces the shared list in place and rebuilds
     * the pager; the progress dialog is closed right away if uid or ukey is missing.
     */
    public void refreshPicList(final int rankOrNew) {
        Log.e("执行refreshPicList", "");
        pdShow();
        if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
            pdDismiss();
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);
        int pageSize = BaseApplication.GetPicPageSize;
        String urlGetPics = "http://api.photoapp.example/jsona.php?mod=tutu&act=list";
        // Rank uses sort 1 and the new and active tabs use sort 2; both ask for page 0 with the
        // app's page size and the theme aid from preferences.
        String urlDoGetRank = urlGetPics + "&uid=" + BaseApplication.strUid + "&sort=1&page=0&pagesize=" + pageSize +
                "&t=" + currentTimeStr + "&ck=" + ckStr + "&aid=" + BaseApplication.getInstance().getSpUtil().getThemeAid();

        String urlDoGetNew = urlGetPics + "&uid=" + BaseApplication.strUid + "&sort=2&page=0&pagesize=" + pageSize +
                "&t=" + currentTimeStr + "&ck=" + ckStr + "&aid=" + BaseApplication.getInstance().getSpUtil().getThemeAid();
        // The active tab uses the same sort-2 request as the new tab but stores the result in
        // tuTuPicActThis.
        if (rankOrNew == ISNEW || rankOrNew == ISACTIVE) {
            HttpNativeClient.getInstance().getHttpUrlConnData(
                    BaseApplication.getInstance(), urlDoGetNew,
                    new HttpNativeGetCallBack() {

                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("成功返回最新json整体 " + json.toString());
                            try {
                                // The new and active responses update totalNumRefresh, which the
                                // beaten count in setRightTopViewText reads.
                                int total = json.getJSONObject("data").getInt("total");
                                BaseApplication.totalNumRefresh = total;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ArrayList<TuTuPic> listTuPics = TuTuPic.tuTuPicsDecodeJson(json);
                            // Only a non-empty result replaces the list; the clear-then-addAll
                            // keeps the same list object, which other code and adapters already
                            // hold.
                            if (listTuPics.size() != 0) {
                                ArrayList<TuTuPic> list = rankOrNew == ISNEW ? BaseApplication.tuTuPicNewThis : BaseApplication.tuTuPicActThis;
                                list.clear();
                                list.addAll(listTuPics);
                                getPicOnClick(rankOrNew);
                            }
                        }
                    });

        } else if (rankOrNew == ISRANK) {
            HttpNativeClient.getInstance().getHttpUrlConnData(
                    BaseApplication.getInstance(), urlDoGetRank,
                    new HttpNativeGetCallBack() {

                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("成功返回排行json整体 " + json.toString());
                            try {
                                // The rank response's total is read here but not stored, so
                                // totalNumRefresh keeps the value from the last new, active or
                                // load-more response.
                                json.getJSONObject("data").getInt("total");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ArrayList<TuTuPic> listTuPics = TuTuPic.tuTuPicsDecodeJson(json);
                            if (listTuPics.size() != 0) {
                                BaseApplication.tuTuPicRankThis.clear();
                                BaseApplication.tuTuPicRankThis.addAll(listTuPics);
                                getPicOnClick(ISRANK);
                            }
                        }
                    });
        }

    }

    // 按所选列表重新设置图片适配器和当前图片
    public void getPicOnClick(int whichClick) {
        // Picks the cached list for the tab, builds a fresh adapter over it and shows its first
        // picture; an unknown code leaves the list null and takes the empty path.
        ArrayList<TuTuPic> tutuPicThisList = null;
        switch (whichClick) {
            case ISNEW:
                tutuPicThisList = BaseApplication.tuTuPicNewThis;
                break;
            case ISRANK:
                tutuPicThisList = BaseApplication.tuTuPicRankThis;
                break;
            case ISACTIVE:
                tutuPicThisList = BaseApplication.tuTuPicActThis;
                break;
            default:
                break;
        }

        // An empty or missing list shows a no-pictures message and leaves the pager, adapter and
        // tuPicThis as they were.
        if (tutuPicThisList == null || tutuPicThisList.size() == 0) {
            Log.e("图片列表为空", "");
            T.showShort(getActivity(), "当前主题没有图片");
        } else {
            // tuPicThis is set and the views filled before the adapter is attached, so
            // setRightTopViewText already sees the first picture.
            mAdapterSec = new ImagePagerAdapterSec(getActivity(), handler, tutuPicThisList);
            tuPicThis = tutuPicThisList.get(0);
            setRightTopViewText(whichClick);
            image_pager.setAdapter(mAdapterSec);
        }
        // Runs on both paths, so every refresh that reaches this method closes the progress
        // dialog.
        pdDismiss();
    }


    /**
     * Collects the type of each prop with a positive amount as a string, for example types 1 and 4
     * owned gives ["1", "4"].
     */
    private ArrayList<String> getOwnedPropTypes() {
        ArrayList<String> listhasProp = new ArrayList<>();
        for (Prop p : BaseApplication.myPropList) {
            if (p.getAmount() > 0) {
                listhasProp.add("" + p.getType());
            }
        }
        Log.e("获得道具不为空的列表", "");
        return listhasProp;
    }

    /**
     * do props
     *
     * @param ptype type of props
     */
    protected void prop2photo(final int ptype) {
        // Checks the local prop list first; only when usedProps returns true and uid and ukey
        // exist is the apply request sent, otherwise a failure toast shows at once (except for
        // missing uid or ukey, which returns silently).
        if (usedProps(ptype)) {
            if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
                return;
            }
            long currentTime = System.currentTimeMillis() / 1000;
            String currentTimeStr = String.valueOf(currentTime);
            System.out.println("系统时间戳 " + currentTimeStr);
            String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

            String urlProp2photo = "http://api.photoapp.example/jsona.php?mod=tutu&act=applyprop";

            System.out.println("pid=" + tuPicThis.getPic_id());
            String urlDoprop2photo = urlProp2photo + "&uid=" + BaseApplication.strUid + "&ptype=" + ptype + "&picid=" + tuPicThis.getPic_id() +
                    "&t=" + currentTimeStr + "&ck=" + ckStr;
            HttpNativeClient.getInstance().getHttpUrlConnData(
                    BaseApplication.getInstance(), urlDoprop2photo,
                    new HttpNativeGetCallBack() {

                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("使用道具返回：" + json.toString());

                            try {
                                if (json.getInt("errno") == 0) {
                                    // Type 4 (SAND) resets the picture to 24 * 60 * 60 = 86,400
                                    // seconds and restarts the clock from now; other types need no
                                    // local change.
                                    switch (ptype) {
                                        case 4:
                                            tuPicThis.setTime_remain(24 * 60 * 60);
                                            remainTimeTv.setEndTime(System.currentTimeMillis() + tuPicThis.getTime_remain() * 1000);
                                            break;
                                        default:
                                            break;
                                    }
                                    Log.e("", "成功使用道具");
                                    Toast.makeText(getActivity(), "成功使用道具", Toast.LENGTH_SHORT).show();

                                    // Props are refetched after a successful use so the counts and
                                    // owned list reflect the spent prop.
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
        } else {
            Toast.makeText(getActivity(), "道具使用失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the confirm dialog for one prop type with its image, colour and owned count;
     * confirming starts the server request and a two-step animation that closes the dialog when it
     * ends.
     */
    private void showUsePropDialog(String Message, final int ptype) {
        AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
        myAlertDialog.show();
        myAlertDialog.setCancelable(false);
        myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);

        final ImageView myDialogImageView = (ImageView) myAlertDialog.getWindow().findViewById(R.id.mydialog_image);
        TextView propNum = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_prop_num);
        TextView text = (TextView) myAlertDialog.getWindow().findViewById(R.id.my_dialog_text);
        RelativeLayout cancle = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle);
        final RelativeLayout useprop = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_use);

        useprop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before the animations start, and the dialog closes on the
                // animation end whether or not the request succeeds.
                prop2photo(ptype);


                final Animation listAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim7);
                final Animation maxAnim = MyAnimations.getMaxAnimation(400);
                myDialogImageView.startAnimation(listAnim);
                // The load animation's end starts the scale-up animation, whose end dismisses the
                // dialog, so the two run one after the other.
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
        text.setText(Message);

        // Each prop type picks its own icon and count colour; any other type leaves the layout
        // defaults.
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

        // Shows the owned count, for example "X3"; it is 0 when myPropList has no entry of this
        // type.
        propNum.setText("X" + getPropTypeNum(ptype));

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertDialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = myAlertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = DataTools.dip2px(getActivity(), 340);
        lp.dimAmount = 0.0f;
        myAlertDialog.getWindow().setAttributes(lp);
        myAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * Scans all props and keeps the amount of the last one whose type matches, returning 0 if none
     * does.
     */
    private int getPropTypeNum(int pType) {
        int i = 0;
        for (Prop prop : BaseApplication.myPropList) {
            if (prop.getType() == pType) {
                i = prop.getAmount();
            }
        }
        return i;
    }

    /**
     * have props or not
     *
     * @param ptype type prop
     * @return true if have, false if not have
     */
    public boolean usedProps(int ptype) {
        // Only the first prop of the requested type decides the result: true if its amount is
        // above 0, false otherwise; a null list or a type outside 1 to 4 returns false.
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
                            // For SAND a positive amount also resets the remaining time to 86,400
                            // seconds and restarts the clock here, before prop2photo sends its
                            // request.
                            tuPicThis.setTime_remain(24 * 60 * 60);
                            remainTimeTv.setEndTime(System.currentTimeMillis() + tuPicThis.getTime_remain() * 1000);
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
     * Handles message 1 from the pager tap or adapter: seek bar visibility stands for the mode,
     * hidden meaning full screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 点击图片切换全屏显示
                case 1:
                    // Entering full screen hides the title bar, score views and prop menu, lets
                    // the drawer fill the parent and locks it closed.
                    if (scoreSeekBar.getVisibility() == View.VISIBLE) {
                        titleBarLayout.setVisibility(View.GONE);
                        remainTimeTv.setVisibility(View.GONE);
                        llRankNewDetail.setVisibility(View.GONE);
                        myDoScoreLl.setVisibility(View.GONE);
                        scoreSeekBar.setVisibility(View.GONE);
                        imgSb1.setVisibility(View.GONE);
                        scoreNowPress.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mDrawerLayout.setLayoutParams(params);
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        composerButtonsShowHideButtonIcon.setVisibility(View.GONE);
                        composerButtonsWrapper.setVisibility(View.GONE);
                        composerButtonsShowHideButton.setVisibility(View.GONE);
                    } else {
                        titleBarLayout.setVisibility(View.VISIBLE);
                        remainTimeTv.setVisibility(View.VISIBLE);

                        scoreSeekBar.setVisibility(View.VISIBLE);
                        imgSb1.setVisibility(View.VISIBLE);
                        scoreNowPress.setVisibility(View.VISIBLE);
                        // On leaving full screen the detail block returns only for an
                        // already-scored picture ("1").
                        if (tuPicThis.getScored().equals("1")) {
                            llRankNewDetail.setVisibility(View.VISIBLE);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // The 60 dp top margin leaves room for the title bar shown again just
                        // above.
                        params.topMargin = DataTools.dip2px(getActivity(), 60);
                        mDrawerLayout.setLayoutParams(params);
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        composerButtonsShowHideButtonIcon.setVisibility(View.VISIBLE);
                        composerButtonsWrapper.setVisibility(View.VISIBLE);
                        composerButtonsShowHideButton.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Moves the score label to track the seek bar using integer maths: the screen width is split
     * into 100 parts and the margin is parts times progress, clamped to 0 at or below 10 and to 90
     * parts at or above 90.
     */
    void setScorePressNowLocation(int progress) {
        scoreNowPress.setVisibility(View.VISIBLE);
        scoreNowPress.setText(progress + "分");
        // For example, at width 1080 each part is 1080 / 100 = 10 px, so progress 50 gives a 500
        // px margin and progress 95 gives 900 px.
        if (progress <= 10) {
            btnLp.setMargins(0, 0, 0, 0);
            scoreNowPress.requestLayout();
        } else if (progress >= 90) {

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmNow);
            int width = dmNow.widthPixels;
            btnLp.setMargins(width / 100 * 90, 0, 0, 0);

            scoreNowPress.requestLayout();
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmNow);
            int width = dmNow.widthPixels;
            btnLp.setMargins(width / 100 * progress, 0, 0, 0);
            scoreNowPress.requestLayout();
        }
    }

    /**
     * On release, an already-scored picture snaps the bar back to the stored score; otherwise the
     * cached item for the active tab is marked scored, the score is sent and the result panel is
     * shown.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tuPicThis.getScored().equals("1")) {
            T.showShort(getActivity(), "已经给她打过分了");
            scoreSeekBar.setProgress(tuPicThis.getMy_score());
        } else {
            // The cached item at picNowNum is updated before the request, so it counts as scored
            // even if the server later rejects it; only the rank tab also raises the comment count
            // by one.
            if (TITLECLICK == ISRANK) {
                if (BaseApplication.tuTuPicRankThis == null || BaseApplication.tuTuPicRankThis.size() <= picNowNum) {

                } else {
                    BaseApplication.tuTuPicRankThis.get(picNowNum).setMy_score(progressThis);
                    // cmt_num is kept as a string, so it is parsed, raised by one and stored back
                    // as text, for example "7" becomes "8".
                    int i = Integer.parseInt(BaseApplication.tuTuPicRankThis.get(picNowNum).getCmt_num());
                    BaseApplication.tuTuPicRankThis.get(picNowNum).setCmt_num(String.valueOf(i + 1));
                    BaseApplication.tuTuPicRankThis.get(picNowNum).setScored("1");
                }
            } else if (TITLECLICK == ISNEW) {
                if (BaseApplication.tuTuPicNewThis == null || BaseApplication.tuTuPicNewThis.size() <= picNowNum) {

                } else {
                    BaseApplication.tuTuPicNewThis.get(picNowNum).setMy_score(progressThis);
                    BaseApplication.tuTuPicNewThis.get(picNowNum).setScored("1");
                }
            } else if (TITLECLICK == ISACTIVE) {
                if (BaseApplication.tuTuPicActThis == null || BaseApplication.tuTuPicActThis.size() <= picNowNum) {

                } else {
                    BaseApplication.tuTuPicActThis.get(picNowNum).setMy_score(progressThis);
                    BaseApplication.tuTuPicActThis.get(picNowNum).setScored("1");
                }
            }
            // The picture id is parsed from tuPicThis as an int, and the panel shows the sent
            // score with its stored comment.
            doScorePic(progressThis, Integer.parseInt(tuPicThis.getPic_id()));
            myDoScoreTv.setText(progressThis + "分");
            myDoScoreCommentTv.setText(mSpUtil.getScoreComments(progressThis));
            myDoScoreLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Every progress change, from the user or from code, moves the label and updates progressThis.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        setScorePressNowLocation(progress);
        progressThis = progress;
    }

    /**
     * Loads the next server page for a tab and appends it to the shared list; page 0 results
     * rebuild the pager through getPicOnClick, later pages just notify the adapter.
     */
    public void getPicMoreAdapter(int whichMore) {
        int sort = 2;
        switch (whichMore) {
            case ISNEW:
                tutuPicThisListMore = BaseApplication.tuTuPicNewThis;
                sort = 2;
                break;
            case ISRANK:
                tutuPicThisListMore = BaseApplication.tuTuPicRankThis;
                sort = 1;
                break;
            case ISACTIVE:
                tutuPicThisListMore = BaseApplication.tuTuPicActThis;
                sort = 2;
                break;
            default:
                break;
        }
        if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
            return;
        }
        Log.e("执行getNewPicRefresh", "");
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);
        int pageSize = BaseApplication.GetPicPageSize;
        String urlGetPics = "http://api.photoapp.example/jsona.php?mod=tutu&act=list";
        // The page number is the number of full pages already held; for example, 40 items with a
        // page size of 20 asks for page 2.
        int pageThis = tutuPicThisListMore.size() / BaseApplication.GetPicPageSize;
        // A size that is not a multiple of the page size is only logged; the truncated page number
        // still means the last partial page is asked for again.
        if (tutuPicThisListMore.size() % BaseApplication.GetPicPageSize != 0) {
            Log.e("取余不等0", tutuPicThisListMore.size() + "  " + BaseApplication.GetPicPageSize);
        }
        String urlDoGet = urlGetPics + "&uid=" + BaseApplication.strUid + "&sort=" + sort + "&page=" + pageThis + "&pagesize=" + pageSize +
                "&t=" + currentTimeStr + "&ck=" + ckStr + "&aid=" + BaseApplication.getInstance().getSpUtil().getThemeAid();
        System.out.println("whichMore: " + whichMore + "最后的url: " + urlDoGet);
        HttpNativeClient.getInstance().getHttpUrlConnData(
                BaseApplication.getInstance(), urlDoGet,
                new HttpNativeGetCallBack() {

                    @Override
                    public void HttpGetCallBackSuccess(JSONObject json) {
                        try {
                            int total = json.getJSONObject("data").getInt("total");
                            BaseApplication.totalNumRefresh = total;
                            System.out.println("一共有多少张图最新:" + total);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayList<TuTuPic> listTuPics = TuTuPic.tuTuPicsDecodeJson(json);
                        if (listTuPics.size() != 0) {
                            // Appends only if the list size still maps to the requested page, so
                            // an overlapping or repeated load for the same page does not add
                            // duplicates.
                            if (pageThis == tutuPicThisListMore.size() / BaseApplication.GetPicPageSize) {
                                tutuPicThisListMore.addAll(listTuPics);
                            }
                        }
                        // For later pages the adapter just learns the list grew; for page 0 the
                        // whole pager is rebuilt and shows the first picture.
                        if (pageThis != 0) {
                            mAdapterSec.notifyDataSetChanged();
                        } else {
                            getPicOnClick(whichMore);
                        }

                    }

                });

    }

    /**
     * Swaps the plain and "_click" left and middle title buttons for the new and rank tabs; the
     * active tab and any other value leave them unchanged.
     */
    public void refreshTitleBtn() {
        switch (TITLECLICK) {
            case ISNEW:
                btnTitleLeftClick.setVisibility(View.VISIBLE);
                btnTitleLeft.setVisibility(View.GONE);
                btnTitleMiddleClick.setVisibility(View.GONE);
                btnTitleMiddle.setVisibility(View.VISIBLE);
                break;
            case ISRANK:
                btnTitleLeftClick.setVisibility(View.GONE);
                btnTitleLeft.setVisibility(View.VISIBLE);
                btnTitleMiddleClick.setVisibility(View.VISIBLE);
                btnTitleMiddle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
