/*
 * Drives a full-screen photo browser in which the user scores pictures, applies purchased props to
 * them and watches a scrolling comment strip. Pictures come from the server into the shared lists
 * BaseApplication.tuTuPicNewThis and tuTuPicRankThis and are shown through an ImageShowViewPager.
 * Every page change makes the selected picture current in tuPicThis and redraws the score panel
 * through setRightTopViewText. Pressing and holding the score button starts a worker thread that
 * grows a coloured bar through scoreBarHandler; releasing it submits the score, and a one-second
 * MyCount then moves to the next picture. Every server request is a GET signed with t (Unix
 * seconds) and ck, the MD5Encrypt of t followed by BaseApplication.strUkey.
 */
package com.obnetro.woqu.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.DocumentActivity;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.PropActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.adapter.AutoScrollListAdapter;
import com.obnetro.woqu.adapter.ImagePagerAdapterSec;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.tool.DataTools;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.HttpNativeClient.HttpNativeGetCallBack;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.util.UploadUtil;
import com.obnetro.woqu.view.AutoScrollListView;
import com.obnetro.woqu.view.ImageShowViewPager;
import com.obnetro.woqu.view.MyAnimations;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the title buttons, the danmu switch and the pager.
 * Its view lookups in initFragmentView must run before initFragmentData, which reads those views.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "DeseFragment";
	/**
	 * PAGESIZE is not read in the shown code; paging uses BaseApplication.GetPicPageSize instead.
	 */
	private static final int PAGESIZE = 20;

	private View view;
	private TextView description;
	/**
	 * Static so that other classes can read it; it supplies the shout texts shown on the score
	 * button: getTitleshout when unscored, getTitleshouttimes after a number.
	 */
	public static PicActive piaActiveThis;
	private AlphaAnimation animation;
	/**
	 * Set true while the score button is held down; the worker loop adds a bar only while it is
	 * true.
	 */
	private boolean flag = false;//停止闪烁
	private RelativeLayout jjlayout , jjbutton , jjMainLayout;// layout编号
	private TextView jjtext;
	/**
	 * Starting colour of the next score bar; the worker adds 18 to red for the first ten bars,
	 * then takes 18 from green for each later bar.
	 */
	private int scoreRed = 0, scoreGreen = 186;
	private Button btnTitleLeft, btnTitleMiddle, btnTitleRight, btnTitleLeftClick, btnTitleMiddleClick, btnTitleRightClick;
	ArrayList<String> doneListStr = new ArrayList<String>();
	ArrayList<String> testStr = new ArrayList<String>();

	private DrawerLayout mDrawerLayout;
	private ImagePagerAdapterSec mAdapterSec;
	private View titleBarLayout;
	private ImageShowViewPager image_pager;
	/**
	 * Index of the page the pager currently shows; jjDoScore uses it to find the cached list entry
	 * and MyCount uses it to move to the next page.
	 */
	public int picNowNum;
	/**
	 * Holds whichever shared list getPicMoreAdapter is extending, so its asynchronous callback can
	 * append to that same list.
	 */
	ArrayList<TuTuPic> tutuPicThisListMore = null;
	private TuTuPic tuPicThis;
	private RelativeLayout rlBottomScore;
	private LinearLayout detailScoreLayout; 
	private View mPopView;
	private PopupWindow mPopupWindow;
	private ImageView mScan, mCamera, mChats, mShare;
	private TextView mReportTv;
	private TextView mPhotoTv, mPicScoreTv; 

	private ImageView imRefresh, backHome, imgSb1, imMeUp, imMeDown;
	RelativeLayout.LayoutParams btnLp;
	private LinearLayout llRankNewDetail;
	private LinearLayout myDoScoreLl;
	private TextView myDoScoreTv, myDoScoreCommentTv;
	private ProgressDialog pd;
	private SharePreferenceUtil mSpUtil;
	private TextView scoreNowPress;
	private boolean areButtonsShowing;
	private RelativeLayout composerButtonsWrapper, composerButtonsShowHideButton;
	private ImageView composerButtonsShowHideButtonIcon;
	private TextView picScoreTv;
	private CustomDigitalClock remainTimeTv;
	DisplayMetrics dmNow;
	private TextView rankMyScoreNum, detailCommentWords, cmtNumtV, beatPeopleNumTv;
	private String picPath;
	private Thread threadUpScore;
	GradientDrawable gdRoundColorBtn;
	/**
	 * Mode codes stored in TITLECLICK. They choose which shared list feeds the pager and how
	 * setRightTopViewText lays out the score panel.
	 */
	public final int ISRANK = 1;
	public final int ISNEW = 0;
	public final int ISME = 2;
	public int TITLECLICK = 0;
	/**
	 * Prop type codes. The same numbers are sent as ptype, are matched against Prop.getType and,
	 * as strings, key the picture's prop count map.
	 */
	private final int ERASER = 1;
	private final int FLOWER = 2;
	private final int MENG = 3;
	private final int SAND = 4;
	/**
	 * Set true only while initFragmentData shows the first cached picture, so that no "meng" plea
	 * dialog appears during initial loading.
	 */
	private Boolean firstMaiMeng;// 判断是否是初始加载的 pic，考虑卖萌问题
	private ArrayList<String> list;
	private BaseApplication mApplication;
	private AutoScrollListView mlistViewAutoScroll;
	public String filePath = "", MyAvatarDir = "/sdcard/ZhenXGet/Images/";
	private Boolean danmuIsClose = false;
	private ImageView btnDanmuSwitch;
	/**
	 * Holds the type codes, as strings, of props with a positive amount; it is null after the
	 * server reports no props and is passed to MyAnimations when the prop menu opens.
	 */
	private ArrayList<String> listHasProp;// 当前自己有的道具list
	private Toast toastThis;
	/**
	 * Runs on the main thread and receives the work of the score worker thread. For what 1 it adds
	 * the bar ImageView and swaps in the newest value label; for what 2 it clears the bar area.
	 */
	private Handler scoreBarHandler = new Handler() {  
	

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ImageView imageView = (ImageView) msg.obj;

				// The bar view was built by the worker thread and reaches this code as
				// message.obj.
				jjlayout.addView(imageView);

				// Removes the previous value label so that only one is left. Removing while going
				// forward skips the child that moves into the freed index.
				for (int i = 0; i < jjlayout.getChildCount(); i++) {
					if (jjlayout.getChildAt(i) instanceof TextView) {
						jjlayout.removeView(jjlayout.getChildAt(i));
					}
				}

				// textView is the field the worker last assigned, so the label added here is the
				// worker's newest one and not one tied to this message.
				jjlayout.addView(textView);

				// The button colour runs one green step ahead of the bar colour, so the button
				// reads as brighter than the stack.
				jjbutton.setBackgroundDrawable(getRoundScoreDrawableColor(Color.rgb(scoreRed, scoreGreen + 18, 0)));
				// The value is capped at 100, e.g. i = 4 gives (4 + 1) * 5 = 25, and i = 20 gives
				// 105, which is shown as 100.
				jjtext.setText(((i + 1) * 5 > 100 ? 100 : ((i + 1) * 5)) + piaActiveThis.getTitleshouttimes());

				// The score that will be sent on release is i * 5, where i counts the bars already
				// produced by the time this message is handled. Three bars give 15; the result is
				// capped at 100.
				fenInt = (i+1-1)*5;
				if (fenInt > 100) {
					fenInt = 100;
				}

			} else if (msg.what == 2) {
				// Sent when the finger lifts, so that bars still queued from the worker are also
				// wiped from the layout.
				jjlayout.removeAllViews();
			}
		}
	};
	/**
	 * Bar counter shared by the worker thread, the handler and the touch listener. The touch
	 * listener resets it to 0 on every release.
	 */
	private int i = 0;
	/**
	 * Score derived from the bar count and read on ACTION_UP; it is reset to 0 after every
	 * release, so a tap with no bars sends nothing.
	 */
	private int fenInt;
	private TextView textView;
	private ArrayList<String> imgsUrl;
	private MyCount mc;

	/**
	 * Resets the score button text to the plain shout label of the current activity. It does
	 * nothing while piaActiveThis is null.
	 */
	public void refreshJianjiaoView() {
		if (piaActiveThis != null) {
			jjtext.setText(piaActiveThis.getTitleshout());
		}
	}

	/**
	 * Inflates the layout and binds the score-bar views and the danmu switch. It sets the touch
	 * listener on the score button and then runs initView for everything else.
	 */
	@Override
	public View initFragmentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.details_imageshow_fragments, null);
		jjlayout = (RelativeLayout) view.findViewById(R.id.jjlayout);
		jjbutton = (RelativeLayout) view.findViewById(R.id.jjbutton);
		btnDanmuSwitch = (ImageView) view.findViewById(R.id.btn_danmu_switch);
		btnDanmuSwitch.setOnClickListener(this);
		mlistViewAutoScroll = (AutoScrollListView) view.findViewById(R.id.auto_scroll_list);
		jjtext = (TextView) view.findViewById(R.id.jjtext);
		jjbutton.setOnTouchListener(btnUpScoreListener);
		initView(view);
		return view;
	}

	/**
	 * Sets up the radial prop menu. The hub button toggles the small icons in and out, rotating
	 * its own icon between 0 and -225 degrees over 300 ms. areButtonsShowing records the state and
	 * decides the direction of the next tap.
	 */
	private void initPathMenu() {
		MyAnimations.initOffset(getActivity());
		composerButtonsWrapper = (RelativeLayout) view.findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = (RelativeLayout) view.findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = (ImageView) view.findViewById(R.id.composer_buttons_show_hide_button_icon);
		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (areButtonsShowing) {
					MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
					composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
				} else {
					// listHasProp is handed to the in animation so that the icons can reflect
					// which prop types are owned.
					MyAnimations.startAnimationsIn(composerButtonsWrapper, 300, listHasProp);
					composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(0, -225, 300));
				}
				areButtonsShowing = !areButtonsShowing;
			}
		});
		// Every child of the wrapper is cast to ImageView, so the layout must hold only ImageViews
		// there, with ids a1 to a4 to match useTool.
		for (int i = 0, len = composerButtonsWrapper.getChildCount(); i < len; i++) {
			ImageView smallIcon = (ImageView) composerButtonsWrapper.getChildAt(i);
			final int position = i;
			// A tap on a prop icon closes the menu. The chosen icon grows and the others shrink,
			// all of them stop accepting clicks, and then the prop dialog opens for the chosen
			// icon.
			smallIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(-225, 0, 300));
					areButtonsShowing = !areButtonsShowing;
					smallIcon.startAnimation(MyAnimations.getMaxAnimation(400));
					smallIcon.setClickable(false);
					for (int i = 0, len = composerButtonsWrapper.getChildCount(); i < len; i++) {
						if (i == position) {						} else {
							ImageView smallIcon = (ImageView) composerButtonsWrapper.getChildAt(i);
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
	 * Maps the tapped menu icon to a prop type and asks for confirmation. An icon tagged "gray" is
	 * treated as a prop the user does not own and offers the shop instead.
	 */
	protected void useTool(View v) {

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
			}

		}
	}

	/**
	 * Custom dialog that tells the user the prop is missing. The "确定" button opens PropActivity
	 * and the other button only closes the dialog. The image and main text areas are hidden, and
	 * only the mydialog_noprop text is shown.
	 */
	private void showNoPropDialog(String Message) {
		// 自定义对话框

		AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
		myAlertDialog.show();
		myAlertDialog.setCancelable(false);

		// 使用window.setContentView,替换整个对话框窗口的布局
		myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);
		RelativeLayout imageLayout = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.my_dialog_image);
		TextView text = (TextView) myAlertDialog.getWindow().findViewById(R.id.my_dialog_text);
		imageLayout.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		RelativeLayout cancle = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle);

		RelativeLayout useprop = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_use);
		TextView cancleText = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle_text);
		TextView useText = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_use_text);
		cancleText.setText("下次吧");
		useText.setText("确定");

		TextView noProp = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_noprop);
		noProp.setVisibility(View.VISIBLE);
		noProp.setText(Message);

		// 跳转到道具购买页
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

		// The dialog is centred and 340 dp wide. FLAG_DIM_BEHIND is set, but dimAmount 0 means
		// nothing behind the dialog gets darker.
		WindowManager.LayoutParams lp = myAlertDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = DataTools.dip2px(getActivity(), 340);
		lp.dimAmount = 0.0f;
		myAlertDialog.getWindow().setAttributes(lp);
		myAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	/**
	 * Plain dialog that can be cancelled, with one button that only closes it; it is used for the
	 * "meng" plea.
	 */
	private void showNextScoreDialog(String Message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Message);
		builder.setCancelable(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// 创建并显示
		builder.show();
	}

	/**
	 * Redraws the score panel from tuPicThis. It shows the prop counts (map keys "1" eraser, "2"
	 * flower, "4" sandglass, default "0"), the description, the countdown, total score, rank and
	 * comment count. Then it sets the score button according to whichClick and whether this user
	 * has already scored. Its callers must set tuPicThis first, and the views from initView and
	 * piaActiveThis must be non-null.
	 */
	protected void setRightTopViewText(int whichClick) {

		TextView flowerNum = (TextView) view.findViewById(R.id.prop_flower_num);
		TextView eraserNum = (TextView) view.findViewById(R.id.prop_eraser_num);
		TextView sandglassNum = (TextView) view.findViewById(R.id.prop_sandglass_num);
		flowerNum.setText("0");
		eraserNum.setText("0");
		sandglassNum.setText("0");
		if (tuPicThis.getPropIdNumMap() != null && tuPicThis.getPropIdNumMap().size() > 0) {
			HashMap<String, Integer> picListMap = tuPicThis.getPropIdNumMap();
			if (picListMap.containsKey("1")) {
				eraserNum.setText("" + String.valueOf(picListMap.get("1")));
			}
			if (picListMap.containsKey("2")) {
				flowerNum.setText("" + String.valueOf(picListMap.get("2")));
			}
			if (picListMap.containsKey("4")) {
				sandglassNum.setText("" + String.valueOf(picListMap.get("4")));
			}
		}

		// The plea appears only for an unscored picture whose prop map holds key "3", and never
		// during the first load guarded by firstMaiMeng.
		if (firstMaiMeng != true && tuPicThis.getPropIdNumMap() != null && tuPicThis.getPropIdNumMap().size() != 0 && tuPicThis.getScored().equals("0")) {
			if (tuPicThis.getPropIdNumMap().containsKey("3")) {
				Log.e("", "遇卖萌打分");
				showNextScoreDialog("跪求评分ORZ！小爷给个分再走吧么么哒~>_<");
			}
		}

		description.setText(tuPicThis.getDescription());
		System.out.println("剩余时间 " + tuPicThis.getTime_remain());

		// time_remain is in seconds. A value of 3600 sets the clock to end one hour from now.
		remainTimeTv.setEndTime(System.currentTimeMillis() + tuPicThis.getTime_remain() * 1000);

		picScoreTv.setText(tuPicThis.getScore() + piaActiveThis.getTitleshouttimes());
		rankMyScoreNum.setText("排名:" + tuPicThis.getRank());
		cmtNumtV.setText(tuPicThis.getCmt_num() + "人" + piaActiveThis.getTitleshout());
		// Worked example: a total of 500 from the last list fetch and a rank of 20 give
		// "打败了:480人".
		beatPeopleNumTv.setText("打败了:" + (BaseApplication.totalNumRefresh - tuPicThis.getRank()) + "人");

		// 获取分数对应的评语
		mSpUtil.getScoreComments(tuPicThis.getScore());
		// Rank mode shows the user's own score in its colour once scored. Otherwise it shows the
		// green shout button and shows the detail panel only while the title bar is visible (not
		// full screen).
		if (whichClick == ISRANK) {// 排行
			if (tuPicThis.getScored().equals("1")) {// 已给评分
				jjbutton.setBackgroundDrawable(getRoundScoreDrawableColor(getScoreColor(tuPicThis.getMy_score())));
				jjtext.setText(tuPicThis.getMy_score() + piaActiveThis.getTitleshouttimes());
				detailScoreLayout.setVisibility(View.VISIBLE);
			} else {

				if (titleBarLayout.getVisibility() == View.VISIBLE) {
					jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
					jjtext.setText(piaActiveThis.getTitleshout());
					detailScoreLayout.setVisibility(View.VISIBLE);
				} else {
					detailScoreLayout.setVisibility(View.GONE);
					jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
					jjtext.setText(piaActiveThis.getTitleshout());
				}
			}
		} else if (whichClick == ISNEW) {// 最新
			if (tuPicThis.getScored().equals("1") && titleBarLayout.getVisibility() == View.VISIBLE) {// 已给评分
				jjbutton.setBackgroundDrawable(getRoundScoreDrawableColor(getScoreColor(tuPicThis.getMy_score())));
				jjtext.setText(tuPicThis.getMy_score() + piaActiveThis.getTitleshouttimes());
				detailScoreLayout.setVisibility(View.VISIBLE);
			} else {
				jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
				jjtext.setText(piaActiveThis.getTitleshout());
				detailScoreLayout.setVisibility(View.GONE);
			}
			rlBottomScore.setVisibility(View.VISIBLE);
		}

		if (tuPicThis.getPropIdNumMap() != null && tuPicThis.getPropIdNumMap().size() != 0) {
			if (tuPicThis.getPropIdNumMap().containsKey("3")) {
			}
		}
	}

	/**
	 * Startup order matters: the prop menu is built first. Then either the first cached new
	 * picture is shown or a fresh list is fetched, and after that come the progress dialog, pager,
	 * props, title buttons and danmu strip.
	 */
	@Override
	public void initFragmentData(Bundle savedInstanceState) {
		mApplication = (BaseApplication) getActivity().getApplication();
		mSpUtil = mApplication.getSpUtil();
		TITLECLICK = ISNEW;
		dmNow = new DisplayMetrics();
		initPathMenu();

		// When a cached list exists, the first picture is shown right away, with firstMaiMeng true
		// around the call so that no plea dialog appears.
		if (BaseApplication.tuTuPicNewThis != null && BaseApplication.tuTuPicNewThis.size() != 0) {
			tuPicThis = BaseApplication.tuTuPicNewThis.get(0);
			firstMaiMeng = true;
			setRightTopViewText(ISNEW);
			firstMaiMeng = false;
		} else {
			refreshPicList(ISNEW);
		}
		initPd();
		initViewPager();

		getMyTools();
		initBtnTitle();
		this.initDanMuList(getSomeTestStrList());
		mlistViewAutoScroll.startAutoScroll();
	}
	
	public void initBtnTitle() {
		TITLECLICK = ISNEW;
		refreshTitleBtn();
	}

	/**
	 * Builds 30 strip lines, one per score 0 to 29, each from mSpUtil.getScoreComments followed by
	 * the score. The testStr list is reused, so earlier contents are cleared first.
	 */
	private ArrayList<String> getSomeTestStrList() {
		testStr.clear();
		for (int i = 0; i < 30; i++) {
			testStr.add(mSpUtil.getScoreComments(i) + " " + i);
		}
		return testStr;
	}

	/**
	 * Pads the strip with 15 blank rows before the content and 20 after, so that the text scrolls
	 * in from empty space and out into empty space. With 30 content rows, the adapter gets 65
	 * rows.
	 */
	private void initDanMuList(ArrayList<String> listStrContent) {
		doneListStr.clear();
		for (int i = 0; i < 15; i++) {
			// 放空的list
			doneListStr.add("");
		}
		doneListStr.addAll(listStrContent);
		for (int j = 0; j < 20; j++) {
			// 放空的list
			doneListStr.add("");
		}

		AutoScrollListAdapter mScrollAdapter = new AutoScrollListAdapter(getActivity(), doneListStr);
		mlistViewAutoScroll.setAdapter(mScrollAdapter);
		mlistViewAutoScroll.setFastScrollEnabled(false);
	}

	private void getMoreDanMuForNotify() {

	}

	/**
	 * what 1 comes from a pager tap and toggles full-screen viewing. Hiding removes the title bar,
	 * overlays, strip and prop menu, fills the parent with the drawer and locks it closed. Showing
	 * restores them with a 50 dp top margin and unlocks the drawer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (titleBarLayout.getVisibility() == View.VISIBLE) {
					titleBarLayout.setVisibility(View.GONE);
					llRankNewDetail.setVisibility(View.GONE);
					myDoScoreLl.setVisibility(View.GONE);
					jjMainLayout.setVisibility(View.GONE);
					mlistViewAutoScroll.setVisibility(View.GONE);
					mlistViewAutoScroll.stopAutoScroll();
					detailScoreLayout.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					mDrawerLayout.setLayoutParams(params);
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					composerButtonsShowHideButtonIcon.setVisibility(View.GONE);
					composerButtonsWrapper.setVisibility(View.GONE);
					composerButtonsShowHideButton.setVisibility(View.GONE);
				} else {
					titleBarLayout.setVisibility(View.VISIBLE);
					remainTimeTv.setVisibility(View.VISIBLE);
					jjMainLayout.setVisibility(View.VISIBLE);
					mlistViewAutoScroll.setVisibility(View.VISIBLE);
					mlistViewAutoScroll.startAutoScroll();
					llRankNewDetail.setVisibility(View.VISIBLE);
					// The score detail panel comes back only for a picture the user has already
					// scored.
					if (tuPicThis.getScored().equals("1")) {
						detailScoreLayout.setVisibility(View.VISIBLE);
					}
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					params.topMargin = DataTools.dip2px(getActivity(), 50);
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
	 * Records a score locally and then sends it. The cached entry at picNowNum gets my_score and
	 * scored "1"; in rank mode only, its comment count also goes up by one. A picture already
	 * scored is refused with a message.
	 */
	public void jjDoScore( final int score, final int picid) {
		if (tuPicThis.getScored().equals("1")) {
			// 已经给她打分了
			T.showShort(getActivity(), "已经给她打过分了");
		} else {
			if (TITLECLICK == ISRANK) {
				if (BaseApplication.tuTuPicRankThis != null && BaseApplication.tuTuPicRankThis.size() > picNowNum) {
					BaseApplication.tuTuPicRankThis.get(picNowNum).setMy_score(score);
					// getCmt_num returns a string and is parsed here. A value that is not a number
					// would throw NumberFormatException.
					int i = Integer.parseInt(BaseApplication.tuTuPicRankThis.get(picNowNum).getCmt_num());
					BaseApplication.tuTuPicRankThis.get(picNowNum).setCmt_num(String.valueOf(i + 1));
					BaseApplication.tuTuPicRankThis.get(picNowNum).setScored("1");
				}
			} else if (TITLECLICK == ISNEW) {
				if (BaseApplication.tuTuPicNewThis != null && BaseApplication.tuTuPicNewThis.size() > picNowNum) {
					BaseApplication.tuTuPicNewThis.get(picNowNum).setMy_score(score);
					BaseApplication.tuTuPicNewThis.get(picNowNum).setScored("1");
				}
			}

			doScorePic(score, picid);
			String strFen = "分";
			if (piaActiveThis != null) {
				strFen = piaActiveThis.getTitleshouttimes();
			}
			// Shows the submitted score in the centre overlay, using the activity's score suffix,
			// or "分" when there is no activity.
			myDoScoreTv.setText(score + strFen);
			myDoScoreCommentTv.setVisibility(View.GONE);
			myDoScoreLl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param score
	 * @param picid
	 */
	public void doScorePic(int score, int picid) {
		// 统计用户打分事件
		MobclickAgent.onEvent(getActivity(), "doScorePic");

		// t is in seconds, and the server checks ck against it. Both come from the same timestamp,
		// so they must be computed together.
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);

		String urldoScorePics = "http://a.server.example/jsona.php?mod=tutu&act=comment";
		urldoScorePics += "&uid=" + BaseApplication.strUid + "&picid=" + picid + "&score=" + score + "&t=" + currentTimeStr + "&ck=" + ckStr;

		System.out.println("最后的url " + urldoScorePics);

		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urldoScorePics, new HttpNativeGetCallBack() {

			@Override
			public void HttpGetCallBackSuccess(JSONObject json) {
				System.out.println("成功返回打分 " + json.toString());
				try {
					if (json.getInt("errno") == 0) {
						if (json.getInt("award") == 0) {
							tuPicThis.setScored("1");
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
							getMyTools();// 重新获取我的道具
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Fetches the user's props and stores them in BaseApplication.myPropList. It also rebuilds
	 * listHasProp, or sets it to null when the list is empty. Without credentials it returns
	 * before any request, and a null decode leaves both values as they were.
	 */
	private void getMyTools() {
		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

		String urlGetMyTools = "http://a.server.example/jsona.php?mod=tutu&act=listprop";
		String urlDoGetMyTools = urlGetMyTools + "&uid=" + BaseApplication.strUid + "&t=" + currentTimeStr + "&ck=" + ckStr;

		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGetMyTools, new HttpNativeGetCallBack() {
			@Override
			public void HttpGetCallBackSuccess(JSONObject json) {
				System.out.println("我的道具json" + json.toString());
				// Each call to PropsDecodeJson parses the JSON again, so the stored list is a
				// fresh decode and not the object that was checked.
				if (Prop.PropsDecodeJson(json) != null) {
					if (Prop.PropsDecodeJson(json).size() != 0) {
						BaseApplication.myPropList = Prop.PropsDecodeJson(json);
						listHasProp = getOwnedPropTypes();
						Log.i("获取有道具list", listHasProp.toString());
					} else {
						listHasProp = null;// 清空有道具list
					}
				}
			}
		});
	}


	/**
	 * Binds the pager to the shared new list at startup. handler goes to the adapter, so page taps
	 * reach the full-screen toggle.
	 */
	private void initViewPager() {

		mAdapterSec = new ImagePagerAdapterSec(getActivity(), handler, BaseApplication.tuTuPicNewThis);
		image_pager.setAdapter(mAdapterSec);
		image_pager.setOnClickListener(this);
	}// initViewPager 函数结束

	/**
	 * A single progress dialog is reused; pdShow and pdDismiss check isShowing, so repeated calls
	 * are harmless.
	 */
	private void initPd() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCancelable(true);// 设置是否可以通过点击Back键取消
	}

	private void pdShow() {
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
	}

	private void pdDismiss() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Binds the views inside the fragment and the title bar and drawer views that belong to the
	 * host activity. The activity's layout must already be in place before this runs.
	 */
	private void initView(View view) {

		description = (TextView) view.findViewById(R.id.description);
		
		jjMainLayout = (RelativeLayout) view.findViewById(R.id.bottom_rl_layout);
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		titleBarLayout = getActivity().findViewById(R.id.title_bar);
		image_pager = (ImageShowViewPager) view.findViewById(R.id.image_pager);
		rlBottomScore = (RelativeLayout) view.findViewById(R.id.bottom_rl_layout);

		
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
		detailScoreLayout = (LinearLayout) view.findViewById(R.id.detail_score_ll);

		// On each page change the selected picture becomes current. When the number of pictures
		// left equals BaseApplication.BeginGetLeft, the next page is requested: with 40 loaded and
		// BeginGetLeft 5, reaching index 35 triggers getPicMoreAdapter.
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

				picNowNum = arg0;
				if (TITLECLICK == ISRANK) {
					if ((BaseApplication.tuTuPicRankThis.size() - picNowNum) == BaseApplication.BeginGetLeft) {
						getPicMoreAdapter(ISRANK);
					}
					// 排行
					if (BaseApplication.tuTuPicRankThis.size() > arg0) {
						tuPicThis = BaseApplication.tuTuPicRankThis.get(arg0);
						System.out.println("当前图片信息 " + tuPicThis.toString());
						setRightTopViewText(ISRANK);
					} else {
						Log.e("加载图片有误", "");
					}
				} else if (TITLECLICK == ISNEW) {
					if ((BaseApplication.tuTuPicNewThis.size() - picNowNum) == BaseApplication.BeginGetLeft) {
						getPicMoreAdapter(ISNEW);
					}
					if (BaseApplication.tuTuPicNewThis.size() > arg0) {
						tuPicThis = BaseApplication.tuTuPicNewThis.get(arg0);
						System.out.println("当前图片信息 " + tuPicThis.toString());
					} else {
						Log.e("加载图片有误", "");
					}
					// In new mode the panel is redrawn even when the index is out of range, so it
					// then shows the previous tuPicThis.
					setRightTopViewText(ISNEW);
				}
				// The strip is rebuilt and restarted for every page, so each picture starts its
				// comments from the top.
				initDanMuList(getSomeTestStrList());
				mlistViewAutoScroll.startAutoScroll();
			}// onPageSelected 结束

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}// onPageScrolled 结束

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}// onPageScrollStateChanged 结束
		});// setOnPageChangeListener 结束
	} // initView 函数结束

	/**
	 * Title buttons come in pairs: the plain button switches mode and reloads from page 0, and its
	 * "_click" twin is the selected state, which only reloads. The pager tap posts what 1 to
	 * toggle full screen, and the danmu switch shows or hides the strip.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_btn_new:
			picNowNum = 0;
			refreshPicList(ISNEW);
			TITLECLICK = ISNEW;
			refreshTitleBtn();
			break;
		case R.id.title_btn_new_click:
			refreshPicList(ISNEW);
			break;
		case R.id.title_btn_rank:
			picNowNum = 0;
			refreshPicList(ISRANK);
			TITLECLICK = ISRANK;
			refreshTitleBtn();
			break;
		case R.id.title_btn_rank_click:
			refreshPicList(ISRANK);
			break;
		case R.id.title_btn_active:
			getMyAllPhoto();
			TITLECLICK = ISME;
			refreshTitleBtn();
			break;
		case R.id.title_btn_active_click:
			getMyAllPhoto();
			TITLECLICK = ISME;
			refreshTitleBtn();
			break;
		case R.id.image_pager:
			Log.e("点击image_pager", "点击image_pager");
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			break;
		case R.id.btn_danmu_switch:
			// The icon shows the action the next tap will do: danmu_close while the strip is
			// visible and danmu_open while it is hidden.
			if (danmuIsClose == true) {
				btnDanmuSwitch.setImageDrawable(getResources().getDrawable(R.drawable.danmu_close));
				danmuIsClose = false;
				mlistViewAutoScroll.setVisibility(View.VISIBLE);
				mlistViewAutoScroll.startAutoScroll();
			} else {
				mlistViewAutoScroll.setVisibility(View.GONE);
				mlistViewAutoScroll.stopAutoScroll();
				btnDanmuSwitch.setImageDrawable(getResources().getDrawable(R.drawable.danmu_open));
				danmuIsClose = true;
			}

			break;
		case R.id.memo:

			Intent intent = new Intent(getActivity(), DocumentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}// onClick 结束

	/**
	 * Loads page 0 of the new list (sort=2) or rank list (sort=1) for the current theme aid. A
	 * non-empty result replaces the contents of the shared list in place and rebinds the pager
	 * through getPicOnClick. The progress dialog is shown before the credential check.
	 */
	public void refreshPicList(int rankOrNew) {

		Log.e("执行refreshPicList", "");
		pdShow();
		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);

		int pageNum = 0;
		int pageSize = BaseApplication.GetPicPageSize;
		String urlGetPics = "http://a.server.example/jsona.php?mod=tutu&act=list";
		String urlDoGetRank = urlGetPics + "&uid=" + BaseApplication.strUid + "&sort=" + "1" + "&page=" + pageNum + "&pagesize=" + pageSize + "&t=" + currentTimeStr + "&ck=" + ckStr + "&aid=" + BaseApplication.getInstance().getSpUtil().getThemeAid();
		String urlDoGetNew = urlGetPics + "&uid=" + BaseApplication.strUid + "&sort=" + "2" + "&page=" + pageNum + "&pagesize=" + pageSize + "&t=" + currentTimeStr + "&ck=" + ckStr
				+ "&aid=" + BaseApplication.getInstance().getSpUtil().getThemeAid();
		if (rankOrNew == ISNEW) {
			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGetNew, new HttpNativeGetCallBack() {

				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("成功返回最新json整体 " + json.toString());
					try {
						// Only the new-list response updates BaseApplication.totalNumRefresh,
						// which is used for the "beaten" count.
						int total = json.getJSONObject("data").getInt("total");
						BaseApplication.totalNumRefresh = total;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ArrayList<TuTuPic> listTuPics = TuTuPic.tuTuPicsDecodeJson(json);
					if (listTuPics.size() != 0) {
						// clear and addAll keep the same list object, so the adapters and fields
						// that hold it see the new contents.
						BaseApplication.tuTuPicNewThis.clear();
						BaseApplication.tuTuPicNewThis.addAll(listTuPics);
						getPicOnClick(ISNEW);
					}
				}
			});
		} else if (rankOrNew == ISRANK) {
			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGetRank, new HttpNativeGetCallBack() {

				@Override
				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("成功返回排行json整体 " + json.toString());

					try {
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

	/**
	 * Binds a new adapter to the list for a mode and shows its first picture. ISME reads the new
	 * list because getMyAllPhoto stores the user's own pictures there. An empty list shows a
	 * message instead.
	 */
	public void getPicOnClick(int whichClick) {
		ArrayList<TuTuPic> tutuPicThisList = null;
		switch (whichClick) {
		case ISNEW:
			tutuPicThisList = BaseApplication.tuTuPicNewThis;
			break;
		case ISRANK:
			tutuPicThisList = BaseApplication.tuTuPicRankThis;
			break;
		case ISME:
			tutuPicThisList = BaseApplication.tuTuPicNewThis;
			break;
		default:
			break;
		}
		if (tutuPicThisList == null || tutuPicThisList.size() == 0) {
			Log.e("图片列表为空", "");
			T.showShort(getActivity(), "当前主题没有图片");
		} else {
			mAdapterSec = new ImagePagerAdapterSec(getActivity().getApplicationContext(), handler, tutuPicThisList);
			// tuPicThis and the panel are set before the adapter, so the first page's data is
			// already in place when the pager shows it.
			tuPicThis = tutuPicThisList.get(0);
			setRightTopViewText(whichClick);
			image_pager.setAdapter(mAdapterSec);
		}
		pdDismiss();// 关闭进度条
	}

	/**
	 * 获得有的道具类型
	 * 
	 * @return
	 */
	private ArrayList<String> getOwnedPropTypes() {
		// Collects the type codes, as strings, of props with a positive amount; the list is empty
		// when none are owned.
		ArrayList<String> listhasProp = new ArrayList<String>();
		for (Prop p : BaseApplication.myPropList) {
			if (p.getAmount() > 0) {
				listhasProp.add(p.getType() + "");
			}
		}
		Log.e("获得道具不为空的列表", "");
		return listhasProp;
	}

	/**
	 * 实际上是 使用道具
	 * 
	 * @param ptype
	 *            道具类型
	 */

	protected void prop2photo(final int ptype) {
		// Checks ownership only against the local prop list. If that check passes, it asks the
		// server to apply the prop to the current picture. On errno 0 it shows a thank-you message
		// and reloads the props. Any other errno or a parse error shows the failure message.
		if (!usedProps(ptype)) {
			Toast.makeText(getActivity(), "道具使用失败", Toast.LENGTH_SHORT).show();
		} else {
			if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
				return;
			}
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
			String urlProp2photo = "http://a.server.example/jsona.php?mod=tutu&act=applyprop";
			System.out.println("pid=" + tuPicThis.getPic_id());
			String urlDoprop2photo = urlProp2photo + "&uid=" + BaseApplication.strUid + "&ptype=" + ptype + "&picid=" + tuPicThis.getPic_id() + "&t=" + currentTimeStr + "&ck=" + ckStr;

			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoprop2photo, new HttpNativeGetCallBack() {
				@Override
				public void HttpGetCallBackSuccess(JSONObject json) {
					System.out.println("使用道具返回：" + json.toString());
					try {
						if (json.getInt("errno") == 0) {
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
								
								
								// The sandglass adds 24 * 3600 = 86400 seconds to the picture's
								// remaining time, and the clock is given a new end time from that.
								tuPicThis.setTime_remain(tuPicThis.getTime_remain() + 24 * 3600);
								remainTimeTv.setEndTime(System.currentTimeMillis() + tuPicThis.getTime_remain() * 1000);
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
	}

	/**
	 * Confirmation dialog for a prop. It shows the prop's image, a colour for that type and the
	 * owned count as "X" plus the amount. Confirming calls prop2photo, then plays list_anim7
	 * followed by a 400 ms grow animation, and the dialog closes only after the grow ends.
	 */
	private void showUsePropDialog(String Message, final int ptype) {

		// 自定义对话框
		AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
		myAlertDialog.show();
		myAlertDialog.setCancelable(false);

		// 使用window.setContentView,替换整个对话框窗口的布局
		myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);
		final ImageView myDialogImageView = (ImageView) myAlertDialog.getWindow().findViewById(R.id.mydialog_image);
		TextView propNum = (TextView) myAlertDialog.getWindow().findViewById(R.id.mydialog_prop_num);
		TextView text = (TextView) myAlertDialog.getWindow().findViewById(R.id.my_dialog_text);
		RelativeLayout cancle = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_cancle);

		RelativeLayout useprop = (RelativeLayout) myAlertDialog.getWindow().findViewById(R.id.mydialog_use);
		useprop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				prop2photo(ptype);
				Animation listAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim7);
				final Animation maxAnim = MyAnimations.getMaxAnimation(400);
				myDialogImageView.startAnimation(listAnim);
				listAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						myDialogImageView.startAnimation(maxAnim);
					}
				});

				maxAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						myAlertDialog.dismiss();
					}
				});
			}
		});
		text.setText(Message);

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
	 * Returns the amount of the last Prop whose type equals pType, or 0 when none matches.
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
	 * One-shot delay after a score is sent: with 1000 ms total and 1000 ms interval, onFinish runs
	 * once after about one second.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Moves on to the next picture. The page change then makes it current, so the checks
			// below read the newly selected picture.
			image_pager.setCurrentItem(picNowNum + 1);

			if (myDoScoreLl.getVisibility() == View.VISIBLE) {
				myDoScoreLl.setVisibility(View.GONE);
			}

			// A my_score of 0 counts as unscored, so the plain shout label is shown; otherwise the
			// score appears in its colour.
			if (tuPicThis.getMy_score() == 0) {
				jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
				jjtext.setText(piaActiveThis.getTitleshout());
			} else {
				jjbutton.setBackgroundDrawable(getRoundScoreDrawableColor(getScoreColor(tuPicThis.getMy_score())));
				jjtext.setText(tuPicThis.getMy_score() + piaActiveThis.getTitleshouttimes());
			}
		}
	}

	/**
	 * 检查道具，若有，返回true，若无，返回false
	 * 
	 * @param ptype
	 * @return
	 */
	public boolean usedProps(int ptype) {
		if (BaseApplication.myPropList == null) {
			return false;
		} else {
			if (ptype == 1) {// 橡皮
				for (Prop p : BaseApplication.myPropList) {
					if (p.getType() == 1) {
						if (p.getAmount() > 0) {
							return true;
						} else {
							System.out.println("道具不够减" + p.getAmount());
							return false;
						}
					}
				}
				Log.i(TAG, "prop1 false");
				return false;
			} else if (ptype == 2) {// 鲜花
				for (Prop p : BaseApplication.myPropList) {
					if (p.getType() == 2) {
						if (p.getAmount() > 0) {
							System.out.println("propnum" + p.getAmount());
							return true;

						} else {
							System.out.println("道具不够减" + p.getAmount());
							return false;
						}
					}
				}
				Log.i(TAG, "prop2 false");
				return false;
			} else if (ptype == 3) {// 卖萌
				for (Prop p : BaseApplication.myPropList) {
					if (p.getType() == 3) {
						if (p.getAmount() > 0) {
							System.out.println("propnum" + p.getAmount());
							return true;

						} else {
							System.out.println("道具不够减" + p.getAmount());
							return false;
						}
					}
				}
				Log.i(TAG, "prop3 false");
				return false;
			} else if (ptype == 4) {// 沙漏
				for (Prop p : BaseApplication.myPropList) {
					if (p.getType() == 4) {
						if (p.getAmount() > 0) {
							// For the sandglass, the check itself also sets the remaining time to
							// 86400 seconds and gives the clock a new end time, before the server
							// is asked.
							tuPicThis.setTime_remain(86400);
							remainTimeTv.setEndTime(System.currentTimeMillis() + tuPicThis.getTime_remain() * 1000);
							System.out.println("propnum" + p.getAmount());
							return true;

						} else {
							System.out.println("道具不够减" + p.getAmount());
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
	 * Loads the next page for a mode, only when the list length is an exact multiple of the page
	 * size: 40 with size 20 asks for page 2, and 45 asks for nothing because the last page was
	 * short. tutuPicThisListMore is assigned before the credential check, and for other modes it
	 * keeps the previous list.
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
		String urlGetPics = "http://a.server.example/jsona.php?mod=tutu&act=list";
		int pageThis = tutuPicThisListMore.size() / BaseApplication.GetPicPageSize;
		if (tutuPicThisListMore.size() % BaseApplication.GetPicPageSize != 0) {
			// 取余不等于0，不需要再获取
			Log.e("取余不等于0", tutuPicThisListMore.size() + "  " + BaseApplication.GetPicPageSize);
		} else {
			// 取余等于零，或许需要再获取
			String urlDoGet = urlGetPics + "&uid=" + BaseApplication.strUid + "&sort=" + sort + "&page=" + pageThis + "&pagesize=" + pageSize + "&t=" + currentTimeStr + "&ck=" + ckStr;
			urlDoGet += "&aid=" + BaseApplication.getInstance().getSpUtil().getThemeAid();

			System.out.println("whichMore: " + whichMore + "最后的url: " + urlDoGet);

			// The page index is kept so that the callback can tell whether the list has grown in
			// the meantime.
			final int pageThisOld = pageThis;
			HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGet, new HttpNativeGetCallBack() {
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
					// Pictures are appended only if the list length still maps to the requested
					// page, so two overlapping responses for the same page cannot both append.
					if (listTuPics.size() != 0 && (pageThisOld == tutuPicThisListMore.size() / BaseApplication.GetPicPageSize)) {
						tutuPicThisListMore.addAll(listTuPics);
					}
					// Page 0 means the list was empty when loading began, so the pager is rebound
					// in full; later pages only refresh the adapter that already exists.
					if (pageThisOld != 0) {// 不等于0，刷新界面
						mAdapterSec.notifyDataSetChanged();
					} else {// 第一次点击获取
						getPicOnClick(whichMore);
					}
				}
			});
		}
	}

	/**
	 * Shows the "_click" twin of the selected mode's button and the plain button of every other
	 * mode. An unknown TITLECLICK leaves all buttons as they were.
	 */
	public void refreshTitleBtn() {
		switch (TITLECLICK) {
		case ISNEW:
			btnTitleLeftClick.setVisibility(View.VISIBLE);
			btnTitleLeft.setVisibility(View.GONE);
			btnTitleMiddleClick.setVisibility(View.GONE);
			btnTitleMiddle.setVisibility(View.VISIBLE);
			btnTitleRightClick.setVisibility(View.GONE);
			btnTitleRight.setVisibility(View.VISIBLE);
			break;
		case ISRANK:
			btnTitleLeftClick.setVisibility(View.GONE);
			btnTitleLeft.setVisibility(View.VISIBLE);
			btnTitleMiddleClick.setVisibility(View.VISIBLE);
			btnTitleMiddle.setVisibility(View.GONE);
			btnTitleRightClick.setVisibility(View.GONE);
			btnTitleRight.setVisibility(View.VISIBLE);
			break;
		case ISME:
			btnTitleLeftClick.setVisibility(View.GONE);
			btnTitleLeft.setVisibility(View.VISIBLE);
			btnTitleMiddleClick.setVisibility(View.GONE);
			btnTitleMiddle.setVisibility(View.VISIBLE);
			btnTitleRightClick.setVisibility(View.VISIBLE);
			btnTitleRight.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Worker loop run while the score button is held. Every 100 ms, while flag is set, it builds
	 * an 80x10 dp bar and a value label 16 dp above the previous pair, advances the colour,
	 * increments i and posts the bar with what 1. It ends after 21 passes (i > 20) or when
	 * interrupted, because sleep then throws and the catch ends run.
	 */
	private Runnable runnableUpScore = new Runnable() {

		@Override
		public void run() {
			try {
				while (true) {
					Log.i(TAG, "run");
					Thread.sleep(100);
					if (flag) {
						ImageView imageView = new ImageView(getActivity());
						imageView.setBackgroundColor(Color.rgb(scoreRed, scoreGreen, 0));
						imageView.setLayoutParams(new DrawerLayout.LayoutParams(DataTools.dip2px(getActivity(), 80), DataTools.dip2px(getActivity(), 10)));
						imageView.setAlpha(0.7f);

						if (i < 10) {
							scoreRed = scoreRed + 18;
						} else if (i >= 10) {
							scoreGreen = scoreGreen - 18;
						}

						textView = new TextView(getActivity());
						textView.setText((((i + 1) * 5 > 100) ? 100 : ((i + 1) * 5)) + "");
						textView.setTextColor(getResources().getColor(R.color.white));
						textView.setTextSize(15);
						textView.setBackgroundResource(R.drawable.bg_tutu_score_detail);
						textView.setPadding(10, 10, 10, 10);

						textView.setX(DataTools.dip2px(getActivity(), 25));
						// Positions count up from the bottom of jjlayout: label i sits 55 dp + 16
						// dp * i above the bottom, and bar i sits 20 dp + 16 dp * i above it.
						textView.setY(jjlayout.getHeight() - DataTools.dip2px(getActivity(), 55) - i * DataTools.dip2px(getActivity(), 16));
						imageView.setY(jjlayout.getHeight() - DataTools.dip2px(getActivity(), 20) - i * DataTools.dip2px(getActivity(), 16));
						i++;
						if (i > 20) {
							return;
						}
						Message message = scoreBarHandler.obtainMessage();
						message.obj = imageView;
						message.what = 1;
						scoreBarHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * ACTION_DOWN on an unscored picture starts a worker thread if none is alive and resets the
	 * bar colours. ACTION_UP clears the bars, resets i, interrupts the thread and drops it, and
	 * submits fenInt when it is positive. Returning false leaves the event to the view's other
	 * handling.
	 */
	private View.OnTouchListener btnUpScoreListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (tuPicThis.getScored().equals("1")) { // 判断是否打分

					T.showShort(getActivity(), "已经给她打过分了");
				} else {
					// A Thread can be started only once, so the reference is set to null on
					// release and a new one is made on the next press.
					if (threadUpScore == null) {
						threadUpScore = new Thread(runnableUpScore);
					}
					if (!threadUpScore.isAlive()) {
						threadUpScore.start();
					}
					flag = true;
					scoreRed = 0;
					scoreGreen = 186;

				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// 松开手
				jjlayout.removeAllViews();
				Message message = scoreBarHandler.obtainMessage();
				message.what = 2;
				scoreBarHandler.sendMessage(message);
				i = 0;
				flag = false;
				if (null != threadUpScore) {
					threadUpScore.interrupt();
					threadUpScore = null;
				}

				// A release before any bar has been handled leaves fenInt at 0, so no score is
				// sent.
				if (fenInt > 0) {
					jjDoScore(fenInt, Integer.parseInt(tuPicThis.getPic_id()));
				}
				fenInt = 0;// 默认清零
				// substring(0, 2) needs at least two characters in the button text, or it throws.
				Log.i(TAG, jjtext.getText().toString().substring(0, 2));

			}
			Log.i(TAG, flag + "");
			return false;
		}
	};

	/**
	 * Builds a new solid rounded rectangle with a radius of 10 px and the given colour on each
	 * call; the field keeps only the last one built.
	 */
	public Drawable getRoundScoreDrawableColor(int color) {
		int roundRadius = 10; // 圆角半径
		int fillColor = color;// 内部填充颜色
		gdRoundColorBtn = new GradientDrawable();// 创建drawable
		gdRoundColorBtn.setColor(fillColor);
		gdRoundColorBtn.setCornerRadius(roundRadius);
		return gdRoundColorBtn;
	}

	@Override
	public void onResume() {
		super.onResume();
		// BaseApplication.doPay is used up here: when set, it is cleared and the props are
		// reloaded once, so that purchases show on return.
		if (BaseApplication.doPay) {
			BaseApplication.doPay = false;
			getMyTools();// 刷新我的道具
		}
		// The strip scrolls only while the fragment is resumed; onPause stops it to match.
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
	 * Uploads a review with score and text through UploadUtil, signed with the same t and ck pair.
	 * The success callback only logs the reply.
	 */
	public void postReview(String picid, String score, String content) {

		// t. : 目前的时间戳
		// ck. : MD5(t.+ukey)
		// score: 分数
		// content: 评论内容

		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

		String uploadReview = "http://a.server.example/tutu/review";

		UploadUtil.uploadReview(BaseApplication.getInstance(), picid, uploadReview, BaseApplication.strUid, score, content, currentTimeStr, ckStr, new UploadUtil.uploadAlbumCallback() {

			@Override
			public void uploadAlbumSuccess(JSONObject json) {
				System.out.println("最后的json " + json.toString());
			}

		});

	}

	/**
	 * Requests one page of reviews for a picture; the response is only logged and changes no
	 * state.
	 */
	public void listReview(int picid, int page, int pagesize) {

		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);
		Log.i(TAG, "系统时间戳 " + currentTimeStr);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		String urlListReview = "http://a.server.example/tutu/listreview?";
		String urlDoListReview = urlListReview + "&t=" + currentTimeStr + "&ck=" + ckStr + "&uid=" + BaseApplication.strUid + "&picid=" + picid + "&page=" + page + "&pagesize=" + pagesize;

		System.out.println("最后的url " + urlDoListReview);

		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoListReview, new HttpNativeGetCallBack() {

			@Override
			public void HttpGetCallBackSuccess(JSONObject json) {
				System.out.println("最后的json " + json.toString());
			}
		});
	}
	
	/**
	 * Loads all of the user's own pictures (plat=2). It keeps those of theme aid 0, stores them in
	 * the shared new list and shows them in ISME mode. An empty result leaves the current list as
	 * it was.
	 */
	public void getMyAllPhoto() {

		// t. : 目前的时间戳
		// ck. : MD5(t.+ukey)

		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);
		Log.i(TAG, "系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		
		String urlGetMyAllPhoto = "http://a.server.example/tutu/allmypic?";
		String urlDoGetMyAllPhoto = urlGetMyAllPhoto+ "uid=" + BaseApplication.strUid + "&plat=2"+ "&t=" + currentTimeStr + "&ck=" + ckStr;
		
		System.out.println("最后的url " + urlDoGetMyAllPhoto);

		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGetMyAllPhoto, new HttpNativeGetCallBack() {

			@Override
			public void HttpGetCallBackSuccess(JSONObject json) {
				System.out.println("----------"+json.toString());
				ArrayList<TuTuMyPic> tuTuMyPics = TuTuMyPic.tuTuPicsDecodeJson(json);
				System.out.println("-----1111-----"+tuTuMyPics.toString());
				ArrayList<TuTuPic> tuTuPics = tuTuMyPics2tuTuPics( tuTuMyPics,0);
				System.out.println("-----22222-----"+tuTuPics.toString());
				if (tuTuPics.size() != 0) {
					//图片列表当成最新列表来处理
					BaseApplication.tuTuPicNewThis.clear();
					BaseApplication.tuTuPicNewThis.addAll(tuTuPics);
					getPicOnClick(ISME);
				}
			}
		});
	}
	
	/**
	 * Converts own-picture records into TuTuPic. It keeps only those whose aid string equals the
	 * aid given, so passing 0 keeps records whose aid is "0". Score fields, prop map, rank and
	 * remaining time are copied, and the uid string is parsed to an int.
	 */
	protected ArrayList<TuTuPic> tuTuMyPics2tuTuPics(ArrayList<TuTuMyPic> tuTuMyPics,int aid) {
		ArrayList<TuTuPic> tuTuPics = new ArrayList<TuTuPic>();
		for (TuTuMyPic tuTuMyPic : tuTuMyPics) {
			if (tuTuMyPic.getAid().equals(aid+"")) {// 只保留指定主题的图片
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
	
	/**
	 * 按分数计算颜色，由绿渐变到红
	 * 
	 * @param score
	 * @return
	 */
	public int getScoreColor(int score) {
		int num = score / 5;
		int red = 0, green = 186;
		if (num < 10) {
			red += 1 * num * 18;
		} else if (num >= 10) {
			red = 186;
			green -= (num - 10) * 18;
		}

		return Color.rgb(red, green, 0);
	}
}
