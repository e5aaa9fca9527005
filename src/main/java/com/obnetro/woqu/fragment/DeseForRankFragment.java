/*
 * Shows photos one at a time in a swipeable pager and lets the user score the current one by
 * holding a button on a color bar, apply owned props to it, and read or post comments that scroll
 * over it. Photos live in tuPicsFragmentList and tuPicsFragmentRankList. TITLECLICK chooses which
 * list page changes and scores act on, and tuPicThis holds the photo the info panel shows. Every
 * server request is signed with a seconds timestamp and an MD5 of that timestamp joined with the
 * user key, and several callbacks post messages to handler, which updates the pager, info panel
 * and comment list. initFragmentView must run before initFragmentData, because the latter uses the
 * pager adapter and views the former creates.
 */
package com.obnetro.woqu.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.DeseForRankActivity;
import com.obnetro.woqu.DocumentActivity;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.MyInfoActivity;
import com.obnetro.woqu.PropActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.SecFragmentsActivity;
import com.obnetro.woqu.adapter.AutoScrollListAdapter;
import com.obnetro.woqu.adapter.ImagePagerAdapterSec;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.Review;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.tool.DataTools;
import com.obnetro.woqu.util.BaiduLocationUtil;
import com.obnetro.woqu.util.CustomDialog;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.util.UploadUtil;
import com.obnetro.woqu.view.AutoScrollListView;
import com.obnetro.woqu.view.ColorBar;
import com.obnetro.woqu.view.ImageShowViewPager;
import com.obnetro.woqu.view.MyAnimations;
import com.obnetro.woqu.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeseForRankFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "DeseFragment";
	/**
	 * Page size for review requests, and also the number of blank rows appended once no more
	 * reviews come.
	 */
	private static final int PAGESIZE = 20;
	private View view;
	private ImageShowViewPager image_pager;
	private BaseApplication mApplication;
	private TuTuPic tuPicThis;
	private PicActive picActive;
	/**
	 * Index of the selected pager page; jjDoScore uses it to find the list entry to update, and
	 * MyCount advances from it.
	 */
	public int picNowNum;
	/**
	 * Points at the list getPicMoreAdapter extends; only its ISNEW case assigns it.
	 */
	ArrayList<TuTuPic> tutuPicThisListMore = null;

	// 自动滚动列表
	private AutoScrollListView mlistViewAutoScroll;
	AutoScrollListAdapter mScrollAdapter;

	private ImagePagerAdapterSec mAdapterSec;
	/**
	 * Handler message codes; code 1, used for image taps, is handled separately in handleMessage.
	 */
	private final int MSG_INIT_DANMU = 10;
	private final int MSG_NOTIFY_DANMU = 11;
	private final int MSG_EMPTY_DANMU = 12;
	private final int MSG_VIEW_PAGER = 15;
	private final int MSG_VIEW_PAGER_NOTIFY = 16;
	private RelativeLayout ivBottom1, ivBottom2, ivBottom3, ivBottom4, ivBottom5;
	private RelativeLayout ivBottomProp1, ivBottomProp2, ivBottomProp3,
			ivBottomProp4, ivBottomProp5;
	private ImageView btnDanmuSwitch, btnDanmuSend;

	/**
	 * Type ids, as strings, of props the user owns at least one of; null means none, and
	 * showPopUpView then grays every prop icon.
	 */
	private ArrayList<String> listHasProp;
	/**
	 * The same instance is handed to mAdapterSec, so adding to this list and calling
	 * notifyDataSetChanged is how new photos reach the pager.
	 */
	private ArrayList<TuTuPic> tuPicsFragmentList = new ArrayList<TuTuPic>();
	private ArrayList<TuTuPic> tuPicsFragmentRankList = new ArrayList<TuTuPic>();
	private ArrayList<String> imgsUrl;
	private ArrayList<String> list;
	private TextView description;
	private SharePreferenceUtil mSpUtil;
	private RelativeLayout otherAppViewRL;
	/**
	 * Flipped on each toggle in initPathMenu; it tracks whether the composer buttons are expanded.
	 */
	private boolean areButtonsShowing;
	private View bottom_up_forpop_rl;
	private TextView showMyscore;
	private ImageView otherAppViewIv;
	private Button otherAppViewBt;
	private int i = 0;
	private int progressThis;
	private Toast toastThis;
	private int index = 0;
	private TextView beatPeopleNumTv;

	GradientDrawable gdRoundColorBtn;
	private TextView cmtNumtV;
	private MyCount mc;
	private TextView myDoScoreCommentTv;
	private TextView myDoScoreTv;
	private LinearLayout myDoScoreLl;
	private View titleBarLayout;
	private RelativeLayout allThingLayout;
	private ImageView backHome;
	private ColorBar colorBar;
	private LinearLayout bottomRlLayoutFive;
	/**
	 * Start page set by setTuPicList; read when the pager is built and again each time
	 * MSG_VIEW_PAGER picks tuPicThis.
	 */
	private int positionThis = 0;
	private RelativeLayout composerButtonsWrapper;
	private RelativeLayout composerButtonsShowHideButton;
	private ImageView composerButtonsShowHideButtonIcon;
	private LinearLayout llRankNewDetail;
	private TextView detailCommentWords;
	private AlphaAnimation animation;

	private TextView picScoreTv;
	private TextView rankMyScoreNum;
	private TextView remainTimeTv;
	private CustomDigitalClock remainTimeTvDigital;

	private TextView descTextView;

	private ImageView imgSb1;
	private ImageView mShare;
	private ImageView mChats;
	private ImageView mScan;
	private ImageView mCamera;
	
	private RelativeLayout descRelativeLayout;
	
	private TextView mPhotoTv;
	private TextView mReportTv;
	
	private PopupWindow mPopupWindow;
	private View mPopView;
	private TextView scoreNowPress;
	private RelativeLayout jjbutton;
	private RelativeLayout jjlayout;
	private RelativeLayout jjMainLayout;
	private TextView jjtext;
	View.OnTouchListener btnUpScoreListener;
	private Button btnTitleLeft, btnTitleMiddle;
	private Button btnTitleLeftClick, btnTitleMiddleClick;
	/**
	 * Which list is active, ISNEW (0) or ISRANK (1); initFragmentData and initBtnTitle both reset
	 * it to ISNEW.
	 */
	public int TITLECLICK = 0;
	RelativeLayout.LayoutParams btnLp;
	private TextView textView;
	private TextView mPicScoreTv;
	private Button btnTitleRight;
	private Button btnTitleRightClick;
	private int a = 0, b = 186;
	/**
	 * Backing list of mScrollAdapter: blank padding rows followed by comment texts, refilled in
	 * place so the adapter keeps reading the same instance.
	 */
	ArrayList<String> doneListStr = new ArrayList<String>();
	ArrayList<String> testStr = new ArrayList<String>();
	private TextView locationTimeTv;
	/**
	 * Prop type ids sent as ptype, and used as string keys in a photo's prop map and in
	 * listHasProp.
	 */
	private final int ERASER = 1, FLOWER = 2, MENG = 3, SAND = 4;
	private EditText danmuEditText;
	private Button danmuBtnSend;
	ImageView imMeUp;
	ImageView imMeDown;
	ImageView imRefresh;
	private RelativeLayout danmuEditRl;
	public String filePath = "";
	public String MyAvatarDir = "/sdcard/ZhenXGet/Images/";
	private Boolean firstMaiMeng = false;

	/**
	 * True while the user has hidden the comment overlay.
	 */
	private Boolean danmuIsClose = false;
	/**
	 * Loaded review texts in load order, with comments the user posts inserted at the front.
	 */
	private ArrayList<String> danmuContentList = new ArrayList<String>();
	/**
	 * One more than the last review page requested; onIsMoreDo compares it with the number of full
	 * pages held to decide whether another page exists.
	 */
	private int pageSizeDanmu = 0;

	ScrollLayout jj_raw_scroll;

	/**
	 * Resets the score button text to the activity label; does nothing until picActive is set.
	 */
	public void refreshJianjiaoView() {
		if (picActive != null) {
			jjtext.setText(picActive.getTitleshout());
		}
	}

	@Override
	public View initFragmentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.details_imageshow_fragments, null);

		showMyscore = (TextView) view
				.findViewById(R.id.bottom_pop_myscore);

		allThingLayout = (RelativeLayout) view
				.findViewById(R.id.full_image_root);
		bottomRlLayoutFive = (LinearLayout) view
				.findViewById(R.id.bottom_rl_layout_five);
		colorBar = (ColorBar) view.findViewById(R.id.colorBar);
		
		jjlayout = (RelativeLayout) view.findViewById(R.id.jjlayout);
		jjbutton = (RelativeLayout) view.findViewById(R.id.jjbutton);
		btnDanmuSwitch = (ImageView) view.findViewById(R.id.btn_danmu_switch);
		btnDanmuSwitch.setOnClickListener(this);
		btnDanmuSend = (ImageView) view.findViewById(R.id.btn_danmu_send);
		btnDanmuSend.setOnClickListener(this);
		mlistViewAutoScroll = (AutoScrollListView) view
				.findViewById(R.id.auto_scroll_list);
		mlistViewAutoScroll.setOnIsMoreListner(new AutoScrollListView.OnIsMoreListner() {

			@Override
			public void onIsMoreDo() {
				// Another page exists only when every requested page came back full. After page 0
				// returns 20 reviews, pageSizeDanmu is 1 and 20 / 20 is 1, so page 1 is fetched;
				// if page 0 returned 7, 7 / 20 is 0 and the else branch runs instead.
				if (tuPicThis != null && pageSizeDanmu == danmuContentList.size() / PAGESIZE) {
					listReview(Integer.valueOf(tuPicThis.getPic_id()),
							pageSizeDanmu, PAGESIZE);
				} else {
					// Appends one block of blank rows only when the last row holds text, so
					// repeated calls at the end do not keep growing the list.
					if (doneListStr.size() > 1 && !doneListStr.get(doneListStr.size() - 1).equals("")) {
						emptyDanmuNotify();
					}
				}
				// Set on every call, whether or not a request was made.
				AutoScrollListView.isWaitingMore = true;
			}
		});
		jjtext = (TextView) view.findViewById(R.id.jjtext);

		initView(view);

		// A press starts the color bar only when the photo is unscored, unexpired and not the
		// user's own; a release reads the bar and, unless it returns -1, submits that score.
		// KeyEvent.ACTION_DOWN and ACTION_UP share the values 0 and 1 with the MotionEvent
		// constants, so these tests match touch press and release.
		btnUpScoreListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (tuPicThis.getScored().equals("1")) {
						T.showShort(getActivity(), "已经给她打过分了");
					} else {
						if (tuPicThis.getIsexpired()==1) {
							T.showShort(getActivity(), "已过期");
						}else if (tuPicThis.getUid()==Integer.valueOf(BaseApplication.strUid)) {
							T.showShort(getActivity(), "自己是不能给自己打分的呦~~~");
						} else {
							colorBar.startUp();
						}
					}
				}
				if (event.getAction() == KeyEvent.ACTION_UP) {
					Log.i("KeyEvent.ACTION_UP", "KeyEvent.ACTION_UP");
					int score = colorBar.stopUp();
					if (score == -1) {

					} else {
						// jjDoScore repeats the scored and expired checks before sending anything,
						// since this release branch runs regardless of what the press did.
						jjDoScore(
								score,
								Integer.parseInt(tuPicThis
										.getPic_id()));
					}
				}
				// Returning true consumes the press, which keeps later events of the same gesture,
				// including the release, coming to this listener.
				return true;
			}
		};
		jjbutton.setOnTouchListener(btnUpScoreListener);
		// initBottomView attaches btnUpScoreListener to a second button, so it must run after the
		// listener is created above.
		initBottomView();
		return view;
	}

	/**
	 * Sets up a fan-out prop menu. The center button expands or collapses the child icons with 300
	 * ms animations and rotates its own icon between 0 and -225 degrees. Tapping a child grows it,
	 * shrinks the rest, makes all of them unclickable and hands the tap to useTool.
	 */
	private void initPathMenu() {
		MyAnimations.initOffset(getActivity());
		composerButtonsWrapper = (RelativeLayout) view
				.findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = (RelativeLayout) view
				.findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = (ImageView) view
				.findViewById(R.id.composer_buttons_show_hide_button_icon);

		composerButtonsShowHideButton
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						colorBar.startUp();
						if (!areButtonsShowing) {
							MyAnimations.startAnimationsIn(composerButtonsWrapper,
									300,listHasProp);
							composerButtonsShowHideButtonIcon
							.startAnimation(MyAnimations.getRotateAnimation(0,
									-225, 300));
						} else {
							MyAnimations.startAnimationsOut(
									composerButtonsWrapper, 300);
							composerButtonsShowHideButtonIcon
							.startAnimation(MyAnimations.getRotateAnimation(-225,
									0, 300));
						}
						areButtonsShowing = !areButtonsShowing;
					}
				});

		// Every child of composerButtonsWrapper is cast to ImageView, so the layout must hold only
		// ImageViews there.
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			final ImageView smallIcon = (ImageView) composerButtonsWrapper
					.getChildAt(i);
			final int position = i;
			smallIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					composerButtonsShowHideButtonIcon.startAnimation(MyAnimations
							.getRotateAnimation(-225, 0, 300));
					// A child tap collapses the menu, so the shared flag flips here just as the
					// center button would flip it.
					areButtonsShowing = !areButtonsShowing;
					smallIcon.startAnimation(MyAnimations.getMaxAnimation(400));
					smallIcon.setClickable(false);
					for (int j = 0; j < composerButtonsWrapper.getChildCount(); j++) {
						if (j != position) {
							ImageView smallIcon1 = (ImageView) composerButtonsWrapper
									.getChildAt(j);
							smallIcon1.startAnimation(MyAnimations
									.getMiniAnimation(300));
							smallIcon1.setClickable(false);
						}
					}
					useTool(arg0);
				}
			});
		}
	}

	/**
	 * A view tagged "gray" stands for a prop the user lacks and leads to the buy prompt; otherwise
	 * the view id picks which prop type the confirmation dialog offers.
	 */
	protected void useTool(View v) {
		if (v.getTag()!=null&&v.getTag().equals("gray")) {
			showNoPropDialog("你没有这个道具，快前去购买吧");
		} else {
			switch (v.getId()) {
			case R.id.a1:
				//橡皮
				showUsePropDialog("使用后会给当前照片去掉一个最低分，确定使用吗？", ERASER);
				break;
			case R.id.a2:
				//花朵
				showUsePropDialog("使用后会给当前照片增加一个满分100分，确定使用吗？", FLOWER);
				break;
			case R.id.a3:
				//卖萌
				showUsePropDialog("使用后会使以后经过的用户打分后才能通过，确定使用吗？", MENG);
				break;
			case R.id.a4:
				//沙漏
				showUsePropDialog("使用后会给当前照片延长至24小时生命，确定使用吗？", SAND);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a centered dialog 340 dp wide with the given text. Its confirm button opens
	 * PropActivity and its cancel button only closes it; the image and usual message views of the
	 * shared layout are hidden.
	 */
	private void showNoPropDialog(String Message) {
		final AlertDialog myAlertDialog = new AlertDialog.Builder(
				getActivity()).create();
		// show() comes before setContentView because AlertDialog installs its own content when it
		// is first shown, which would replace a layout set earlier.
		myAlertDialog.show();
		myAlertDialog.setCancelable(false);
		myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);
		RelativeLayout imageLayout = (RelativeLayout) myAlertDialog
				.getWindow().findViewById(R.id.my_dialog_image);
		TextView text = (TextView) myAlertDialog.getWindow()
				.findViewById(R.id.my_dialog_text);
		imageLayout.setVisibility(View.GONE);
		text.setVisibility(View.GONE);

		RelativeLayout cancle = (RelativeLayout) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_cancle);

		RelativeLayout useprop = (RelativeLayout) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_use);
		TextView cancleText = (TextView) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_cancle_text);
		cancleText.setText("下次吧");
		TextView useText = (TextView) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_use_text);
		useText.setText("确定");
		TextView noProp = (TextView) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_noprop);
		noProp.setVisibility(View.VISIBLE);
		noProp.setText(Message);
		useprop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent propActivity = new Intent(getActivity(),
						PropActivity.class);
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

		WindowManager.LayoutParams lp = myAlertDialog.getWindow()
				.getAttributes();

		lp.gravity = Gravity.CENTER;
		lp.width = DataTools.dip2px(getActivity(), 340);
		// A dim amount of 0 together with FLAG_DIM_BEHIND leaves the screen behind the dialog
		// undarkened.
		lp.dimAmount = 0.0f;
		myAlertDialog.getWindow().setAttributes(lp);

		myAlertDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * A cancellable notice with one button that only closes it.
	 */
	private void showNextScoreDialog(String Message) {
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
	 * Refreshes everything shown for tuPicThis: it restarts the comment list at page 0, fills in
	 * location and description, remaining time or expired period, prop counts, totals and rank,
	 * and sets the score button state. It returns without touching views when no photo is
	 * selected. Outside the intent "flag" 1 case it reads picActive, which must then be set.
	 */
	protected void setRightTopViewText() {
		if (tuPicThis==null) {
			Log.e(TAG, "tuPicThis kong");
			return;
		}
		// Page 0 clears danmuContentList, so switching photos always starts the overlay from that
		// photo's first reviews.
		listReview(Integer.valueOf(tuPicThis.getPic_id()), 0, PAGESIZE);
		initLocation();
		TextView isexpred = (TextView) view.findViewById(R.id.text_isexpred);
		// Expired photos show their period number in place of both remaining-time views.
		if (tuPicThis.getIsexpired() == 1) {
			isexpred.setVisibility(View.VISIBLE);
			remainTimeTv.setVisibility(View.GONE);
			remainTimeTvDigital.setVisibility(View.GONE);
			isexpred.setText("第" + tuPicThis.getPeriod() + "期");
		} else {
			remainTimeTvDigital.setVisibility(View.VISIBLE);
			isexpred.setVisibility(View.GONE);
		}
		// A my-score of 0 is treated as unscored and shown as an empty label.
		if (tuPicThis.getMy_score() == 0) {
			showMyscore.setText("");
		} else {
			showMyscore.setText(tuPicThis.getMy_score() + "");
		}
		TextView flowerNum = (TextView) view
				.findViewById(R.id.prop_flower_num);
		TextView eraserNum = (TextView) view
				.findViewById(R.id.prop_eraser_num);
		TextView sandglassNum = (TextView) view
				.findViewById(R.id.prop_sandglass_num);
		// Counts default to "0" and are overwritten only for prop type keys present in the photo's
		// map: "1" eraser, "2" flower, "4" sand.
		flowerNum.setText("0");
		eraserNum.setText("0");
		sandglassNum.setText("0");

		if (tuPicThis.getPropIdNumMap() != null
				&& tuPicThis.getPropIdNumMap().size() > 0) {
			HashMap<String, Integer> picListMap = tuPicThis
					.getPropIdNumMap();
			if (picListMap.containsKey("1")) {
				eraserNum.setText(String.valueOf(picListMap.get("1")));
			}
			if (picListMap.containsKey("2")) {
				flowerNum.setText(String.valueOf(picListMap.get("2")));
			}
			if (picListMap.containsKey("4")) {
				sandglassNum.setText(String.valueOf(picListMap.get("4")));
			}
		}
		// A MENG prop (key "3") on a photo the user has not scored brings up a notice asking for a
		// score.
		if (firstMaiMeng == false) {
			if (tuPicThis.getPropIdNumMap() != null
					&& tuPicThis.getPropIdNumMap().size() != 0) {
				if (tuPicThis.getScored().equals("0")
						&& tuPicThis.getPropIdNumMap().containsKey("3")) {
					Log.e("", "遇卖萌打分");
					showNextScoreDialog("跪求评分ORZ！小爷给个分再走吧么么哒~>_<");
				}
			}
		}
		description.setText(tuPicThis.getDescription());
		System.out.println("剩余时间 " + tuPicThis.getTime_remain());
		// When the host activity was started with "flag" 1, the total score is shown bare;
		// otherwise the activity's unit text is appended, so score 87 with unit "分" gives "87分".
		if (getActivity().getIntent().getIntExtra("flag", 0)==1) {
			picScoreTv.setText(tuPicThis.getScore() + "");
		}else {
			picScoreTv.setText(tuPicThis.getScore() +picActive.getTitleshouttimes());
		}
		rankMyScoreNum.setText("排名:" + tuPicThis.getRank());
		remainTimeTv.setText(tuPicThis.getCtime());
		// Remaining time is in seconds, so 3600 left sets the clock to end one hour from now.
		remainTimeTvDigital
				.setEndTime(System.currentTimeMillis()
						+ tuPicThis.getTime_remain() * 1000);
		cmtNumtV.setText(tuPicThis.getCmt_num() + "人"+picActive.getTitleshout());
		// Photos beaten are the last loaded total minus this rank, so a total of 120 and rank 15
		// give 105.
		beatPeopleNumTv.setText("打败了:"
				+ (BaseApplication.totalNumRefresh - tuPicThis
						.getRank()) + "人");
		mSpUtil.getScoreComments(tuPicThis.getScore());
		// A scored photo's button is colored from its own score through getScoreColor; an expired
		// one falls back to the dark green style with the activity label.
		if (tuPicThis.getScored().equals("1")) {
			showMyscore.setText(tuPicThis.getMy_score() + "");
			jjbutton.setBackgroundDrawable(getRoundScoreDrawableColor(getScoreColor(tuPicThis.getMy_score())));
			jjtext.setText(tuPicThis.getMy_score()
					+picActive.getTitleshouttimes());
			if (tuPicThis.getIsexpired()==1) {
				jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
				jjtext.setText(picActive.getTitleshout());
			}
			detailScoreLayout.setVisibility(View.VISIBLE);
		} else {
			// Unscored photos always get the plain green button; the score detail row follows the
			// title bar, so it stays hidden in full-screen mode.
			if (titleBarLayout.getVisibility() == View.VISIBLE) {
				jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
				jjtext.setText(picActive.getTitleshout());
				detailScoreLayout.setVisibility(View.VISIBLE);
			} else {
				detailScoreLayout.setVisibility(View.GONE);
				jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
				jjtext.setText(picActive.getTitleshout());
			}
		}

		if (tuPicThis.getPropIdNumMap() != null
				&& tuPicThis.getPropIdNumMap().size() != 0
				&& tuPicThis.getPropIdNumMap().containsKey("3")) {
		}
	}

	/**
	 * Prefers the activity settings held by SecFragmentsActivity; otherwise it builds them from
	 * the first photo with "分" as the score unit. It then schedules the first info panel refresh
	 * and loads the user's props. initTuPicList calls mAdapterSec, so initView must already have
	 * run.
	 */
	@Override
	public void initFragmentData(Bundle savedInstanceState) {
		map = new HashMap<Integer, ImageView>();
		mApplication = (BaseApplication) getActivity().getApplication();
		mSpUtil = mApplication.getSpUtil();
		TITLECLICK = 0;
		if (SecFragmentsActivity.picActive != null) {
			picActive = SecFragmentsActivity.picActive;
		}else if (tuPicsFragmentList!=null&&tuPicsFragmentList.size()>0) {
			picActive = new PicActive("", "" , "", tuPicsFragmentList.get(0).getDescription(), 
					"", "", 0, 0, 0, "", "", "", "分", "", null, tuPicsFragmentList.get(0).getUid(), "");
		}
		initTuPicList();
		firstMaiMeng = true;
		firstMaiMeng = false;
		initPd();
		initViewPager();
		getMyTools();
	}

	/**
	 * Resets to the ISNEW list and updates the title buttons to match.
	 */
	public void initBtnTitle() {
		TITLECLICK = 0;
		refreshTitleBtn();
	}

	/**
	 * Builds sample rows from the score comments for 0 to 29, each followed by its number; testStr
	 * is never cleared, so each call adds 30 more.
	 */
	private ArrayList<String> getSomeTestStrList() {
		for (int i = 0; i < 30; i++) {
			testStr.add(mSpUtil.getScoreComments(i) + " " + i);
		}
		return testStr;
	}

	/**
	 * Rebuilds the overlay from scratch. It puts 12 blank rows first, so the list opens empty
	 * before the first comment scrolls in, then adds all given texts and binds a new adapter to
	 * doneListStr.
	 */
	private void initDanMuList(ArrayList<String> listStrContent) {
		doneListStr.clear();
		for (int i = 0; i < 12; i++) {
			doneListStr.add("");
		}
		doneListStr.addAll(listStrContent);
		mScrollAdapter = new AutoScrollListAdapter(getActivity(),
				doneListStr);
		mlistViewAutoScroll.setAdapter(mScrollAdapter);
		mlistViewAutoScroll.setFastScrollEnabled(false);
		mlistViewAutoScroll.startAutoScroll();
	}
	
	/**
	 * Used for later review pages: refills doneListStr in place with 15 blank rows and all texts
	 * so far, then tells the existing adapter to redraw. That adapter comes from initDanMuList,
	 * which page 0 reaches through MSG_INIT_DANMU, and onIsMoreDo requests later pages only once
	 * page 0's reviews are in the list.
	 */
	private void moreDanmuNotify(ArrayList<String> listStrContent){
		doneListStr.clear();
		for (int i = 0; i < 15; i++) {
			doneListStr.add("");
		}
		doneListStr.addAll(listStrContent);
		mScrollAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends one page-size block of 20 blank rows so the list can keep scrolling past the last
	 * comment.
	 */
	private void emptyDanmuNotify(){
		for (int j = 0; j < PAGESIZE; j++) {
			doneListStr.add("");
		}
		mScrollAdapter.notifyDataSetChanged();
	}

	/**
	 * Updates the matching entry of the active list before the request, so the pager data already
	 * carries the score. ISRANK entries also get their comment count raised by one, for example
	 * from "8" to "9". The score overlay then shows for 2000 ms.
	 */
	public void jjDoScore(final int score, final int picid) {

		if (tuPicThis.getScored().equals("1")) {
			T.showShort(getActivity(), "已经给她打过分了");
		}else if (tuPicThis.getIsexpired()==1) {
			T.showShort(getActivity(), "已过期");
		} else {
			if (TITLECLICK == ISRANK) {
				// picNowNum is range checked against the list, so an out-of-range index skips the
				// local update but still sends the score.
				if (tuPicsFragmentRankList != null
						&& tuPicsFragmentRankList.size() > picNowNum) {
					tuPicsFragmentRankList.get(picNowNum).setMy_score(score);
					int i = Integer
							.parseInt(tuPicsFragmentRankList.get(picNowNum)
									.getCmt_num());
					tuPicsFragmentRankList.get(picNowNum)
							.setCmt_num(String.valueOf(i + 1));
					tuPicsFragmentRankList.get(picNowNum).setScored("1");
				}
			} else if (TITLECLICK == ISNEW) {
				if (tuPicsFragmentList != null
						&& tuPicsFragmentList.size() > picNowNum) {
					tuPicsFragmentList.get(picNowNum).setMy_score(
							score);
					tuPicsFragmentList.get(picNowNum).setScored("1");
				}
			}
			doScorePic(score, picid);
			// Falls back to "分" when no activity settings are set.
			String strFen="分";
			if (picActive!=null) {
				strFen=picActive.getTitleshouttimes();
			}
			myDoScoreTv.setText(score + strFen);
			myDoScoreCommentTv.setVisibility(View.GONE);
			myDoScoreLl.setVisibility(View.VISIBLE);
			myDoScoreLl.postDelayed(new Runnable() {
				@Override
				public void run() {
					myDoScoreLl.setVisibility(View.GONE);
					Log.i("DeseFragment", "ssssssssssssss");
				}
			}, 2000);
		}
	}

	/**
	 * Sends the score using the signature scheme shared by every request here: t carries the
	 * seconds timestamp and ck is the MD5 of that timestamp string followed by
	 * BaseApplication.strUkey. On success the photo is marked scored. With no award, a one-second
	 * MyCount then moves to the next photo; an award instead shows which prop was won and reloads
	 * the props without moving.
	 */
	public void doScorePic(final int score, final int picid) {
		MobclickAgent.onEvent(getActivity(), "doScorePic");
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);

		String urldoScorePics = "http://api.photoapp.example/jsona.php?mod=tutu&act=comment";
		String urlDoGet = urldoScorePics + "&uid=" + BaseApplication.strUid
				+ "&picid=" + picid + "&score=" + score + "&t="
				+ currentTimeStr + "&ck=" + ckStr;
		System.out.println("最后的url " + urlDoGet);
		HttpNativeClient.getInstance().getHttpUrlConnData(
				BaseApplication.getInstance(), urlDoGet,
				new HttpNativeClient.HttpNativeGetCallBack() {

					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						System.out.println("成功返回打分 " + json.toString());
						try {
							// A nonzero errno shows the server's msg if there is one, else a
							// generic failure toast; the local changes made by jjDoScore stay as
							// they are.
							if (json.getInt("errno") != 0) {
								if (json.has("msg")) {
									T.showShort(
											getActivity(),
											json.getString("msg"));
								} else {
									T.showShort(getActivity(), "打分失败");
								}
							}
							if (json.getInt("errno") == 0) {
								showMyscore.setText(score + "");
								tuPicThis.setScored("1");
								// If the award field is missing, the JSONException lands in the
								// catch below after tuPicThis is already marked scored.
								if (json.getInt("award") == 0) {

									// MyCount(1000, 1000) finishes after one second, and its
									// onFinish does the page advance.
									mc = new MyCount(1000, 1000);
									mc.start();

								} else {
									switch (json.getInt("award")) {
									case 1:
										// 橡皮
										T.showShort(
												getActivity(),
												getResources()
														.getString(
																R.string.score_haveprop_1));
										break;
									case 2:
										// 花朵
										T.showShort(
												getActivity(),
												getResources()
														.getString(
																R.string.score_haveprop_2));
										break;
									case 3:
										// 卖萌
										T.showShort(
												getActivity(),
												getResources()
														.getString(
																R.string.score_haveprop_3));
										break;
									case 4:
										// 沙漏
										T.showShort(
												getActivity(),
												getResources()
														.getString(
																R.string.score_haveprop_4));
										break;
									default:
										break;
									}
									// Refetched because an award changes the user's prop counts.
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
	 * 获取我的道具列表
	 */

	private void getMyTools() {
		// Nothing is sent without a user id and key. A non-empty reply replaces
		// BaseApplication.myPropList and listHasProp, an empty one sets listHasProp to null, and a
		// reply that decodes to null leaves both unchanged.
		if (BaseApplication.strUid == null || BaseApplication.strUkey == null) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey);
		String urlGetMyTools = "http://api.photoapp.example/jsona.php?mod=tutu&act=listprop";
		String urlDoGetMyTools = urlGetMyTools + "&uid="
				+ BaseApplication.strUid + "&t=" + currentTimeStr + "&ck="
				+ ckStr;
		HttpNativeClient.getInstance().getHttpUrlConnData(
				BaseApplication.getInstance(), urlDoGetMyTools,
				new HttpNativeClient.HttpNativeGetCallBack() {

					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						System.out.println("我的道具json" + json.toString());
						if (Prop.PropsDecodeJson(json) != null) {
							if (Prop.PropsDecodeJson(json).size() != 0) {
								
							BaseApplication.myPropList = Prop.PropsDecodeJson(json);
							listHasProp = getOwnedPropTypes();
							Log.i("获取有道具list", listHasProp.toString());
							}else {
								listHasProp=null;
							}
						}
					}
				});
	}

	private void initViewPager() {

	}

	/**
	 * Cancellable loading dialog; refreshPicList closes it through pdDismiss when its reply
	 * arrives.
	 */
	private void initPd() {
		pd = new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCancelable(true);
	}

	private ProgressDialog pd;
	private LinearLayout detailScoreLayout;

	private void pdShow() {
		if (pd != null && !pd.isShowing()) {
			pd.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						if (pd.isShowing()) {
							pd.dismiss();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Does nothing when the dialog is missing or already closed.
	 */
	private void pdDismiss() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 初始化viewpager
	 * 
	 * @param view
	 */
	private void initView(View view) {
		description = (TextView) view.findViewById(R.id.description);

		jjMainLayout = (RelativeLayout) view
				.findViewById(R.id.bottom_rl_layout);
		// The title bar belongs to the host activity's layout, not this fragment's, so its
		// visibility is shared with the activity.
		titleBarLayout = getActivity().findViewById(
				R.id.pay_title_bar);

		image_pager = (ImageShowViewPager) view
				.findViewById(R.id.image_pager);
		// The adapter receives handler and the same tuPicsFragmentList instance, so later
		// additions to that list appear after notifyDataSetChanged.
		mAdapterSec = new ImagePagerAdapterSec(
				getActivity(), handler, tuPicsFragmentList);
		image_pager.setAdapter(mAdapterSec);
		// Page 0 is the pager's default, so only other start positions need setting.
		if (positionThis != 0) {
			image_pager.setCurrentItem(positionThis);
			picNowNum = positionThis;
		}

		myDoScoreLl = (LinearLayout) view
				.findViewById(R.id.detail_myscore_cneter_ll);
		myDoScoreTv = (TextView) view
				.findViewById(R.id.detail_myscore_cneter_score);
		myDoScoreCommentTv = (TextView) view
				.findViewById(R.id.detail_myscore_cneter_comments);
		llRankNewDetail = (LinearLayout) view
				.findViewById(R.id.detail_rank_or_new_ll);
		remainTimeTv = (TextView) view
				.findViewById(R.id.pic_detail_remain_time);
		remainTimeTvDigital = (CustomDigitalClock) view
				.findViewById(R.id.pic_detail_remain_time_digital);
		picScoreTv = (TextView) view.findViewById(R.id.pic_detail_score_total);
		rankMyScoreNum = (TextView) view
				.findViewById(R.id.pic_detail_score1_text);
		detailCommentWords = (TextView) view
				.findViewById(R.id.pic_detail_comments_text);
		cmtNumtV = (TextView) view.findViewById(R.id.pic_detail_scored_num);
		beatPeopleNumTv = (TextView) view
				.findViewById(R.id.pic_detail_scored_beat_num);

		detailScoreLayout = (LinearLayout) view
				.findViewById(R.id.detail_score_ll);

		// On each page change picNowNum follows the page. Another page of photos is requested when
		// the list size minus the index equals BeginGetLeft, so with 40 loaded and BeginGetLeft 5
		// the request fires at index 35. tuPicThis then moves to the new photo before the info
		// panel is refreshed.
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				picNowNum = arg0;
				if (TITLECLICK == ISRANK) {
					if (tuPicsFragmentRankList.size() - picNowNum == BaseApplication.BeginGetLeft) {
						getPicMoreAdapter(ISRANK);
					}
					if (tuPicsFragmentRankList.size() > arg0) {
						tuPicThis = tuPicsFragmentRankList.get(arg0);
						System.out.println("当前图片信息 " + tuPicThis.toString());
						setRightTopViewText();
					} else {
						Log.e("加载图片有误", "");
					}
				} else if (TITLECLICK == ISNEW) {
					if (tuPicsFragmentList.size() - picNowNum == BaseApplication.BeginGetLeft) {
						getPicMoreAdapter(ISNEW);
					}
					if (tuPicsFragmentList.size() > arg0) {
						tuPicThis = tuPicsFragmentList.get(arg0);
						System.out.println("当前图片信息 " + tuPicThis.toString());
					} else {
						Log.e("加载图片有误", "");
					}
					// In ISNEW mode the panel is refreshed even when the index is out of range,
					// and it then shows the previous tuPicThis.
					setRightTopViewText();
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Routes taps from the bottom bar and the overlay buttons; where two ids share a case, the bar
	 * item and the button do the same thing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_pop_switch_danmu_rl:
		case R.id.btn_danmu_switch:
			// Reopening restarts auto scroll and closing stops it, so a hidden list does no
			// scrolling work.
			if (danmuIsClose) {
				danmuIsClose = false;
				mlistViewAutoScroll.setVisibility(View.VISIBLE);
				mlistViewAutoScroll.startAutoScroll();
				ivBottom1.findViewById(R.id.bottom_pop_switch_danmu_iv)
						.setBackgroundResource(R.drawable.bottom_pop_switch_on);
				((TextView) ivBottom1
						.findViewById(R.id.pop_photo_tv_danmu_switch))
						.setText("打开弹幕");
			} else {
				mlistViewAutoScroll.setVisibility(View.GONE);
				mlistViewAutoScroll.stopAutoScroll();
				danmuIsClose = true;
				ivBottom1.findViewById(R.id.bottom_pop_switch_danmu_iv)
						.setBackgroundResource(R.drawable.bottom_pop_switch_off);
				((TextView) ivBottom1
						.findViewById(R.id.pop_photo_tv_danmu_switch))
						.setText("关闭弹幕");
			}
			break;
		case R.id.bottom_pop_write_danmu_rl:
		case R.id.btn_danmu_send:
			getDanmuDialog();
			break;
		case R.id.bottom_pop_picture_rl:
			Log.i("DeseFragment", "aaaaaaaaaaaaaaaaaaaaaaaaaa");
			// The host must be a DeseForRankActivity; the remind preference decides which of its
			// two methods runs.
			DeseForRankActivity rankActivity= (DeseForRankActivity) getActivity();
			if (mSpUtil.getGetIsRemind()) {
				rankActivity.showRemindPicker(getActivity());
			}else {
				rankActivity.showUpPic(getActivity());
			}
			break;
		case R.id.image_pager:
			Log.e("点击image_pager", "点击image_pager");
			// Image taps go through the handler as message 1, which toggles full-screen mode.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			break;
		case R.id.memo:
			Intent intent = new Intent(getActivity(),
					DocumentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Appends rather than replaces, and records the start page; call it before the view is built
	 * so initView and the first MSG_VIEW_PAGER use that position.
	 */
	public void setTuPicList(ArrayList<TuTuPic> listTuPics, int position) {
		tuPicsFragmentList.addAll(listTuPics);
		positionThis = position;

	}
	
	/**
	 * Redraws the pager and posts MSG_VIEW_PAGER, so tuPicThis is chosen and the panel filled on
	 * the handler's thread after any messages already queued.
	 */
	public void initTuPicList(){
		mAdapterSec.notifyDataSetChanged();
		Message msg=handler.obtainMessage();
		msg.what=MSG_VIEW_PAGER;
		handler.sendMessage(msg);
	}


	private Map<Integer, ImageView> map;

	/**
	 * Values of TITLECLICK; ISNEW is 0, so it is also that field's default. ISME is handled by
	 * neither refreshTitleBtn nor the page listener.
	 */
	public final int ISRANK = 1;
	public final int ISNEW = 0;
	public final int ISME = 2;

	/**
	 * Reloads page 0 of the photo list for the given activity id with sort 1, and stores the
	 * server total used for the beaten count. A non-empty reply replaces tuPicsFragmentList and
	 * reselects tuPicThis at positionThis through MSG_VIEW_PAGER; an empty reply keeps the current
	 * photos.
	 */
	public void refreshPicList(int aidRefresh) {
		Log.e("执行refreshPicList", "");
		if (BaseApplication.strUid == null
				|| BaseApplication.strUkey == null) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		int pageSize = BaseApplication.GetPicPageSize;
		String urlGetPics = "http://api.photoapp.example/jsona.php?mod=tutu&act=list";
		String urlDoGetNew = urlGetPics + "&uid=" + BaseApplication.strUid
				+ "&sort=" + 1
				+ "&page=" + 0 + "&pagesize=" + pageSize + "&t="
				+ currentTimeStr + "&ck=" + ckStr;

		urlDoGetNew += "&aid=" + aidRefresh;
		HttpNativeClient.getInstance().getHttpUrlConnData(
				BaseApplication.getInstance(), urlDoGetNew,
				new HttpNativeClient.HttpNativeGetCallBack() {
					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						System.out.println("成功返回最新json整体 " + json.toString());
						int total;
						// A missing data or total field leaves the previous total in place.
						try {
							total = json.getJSONObject("data").getInt(
									"total");
							BaseApplication.totalNumRefresh = total;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<TuTuPic> listTuPics = TuTuPic
								.tuTuPicsDecodeJson(json);
						pdDismiss();
						if (listTuPics.size() != 0) {
							tuPicsFragmentList.clear();
							tuPicsFragmentList.addAll(listTuPics);
							mAdapterSec.notifyDataSetChanged();
							Message msg=handler.obtainMessage();
							msg.what=MSG_VIEW_PAGER;
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * Collects, as strings, the types of props with a positive amount, so eraser 2 and flower 0
	 * give ["1"]. BaseApplication.myPropList must be non-null, as it is when getMyTools calls
	 * this.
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

	/**
	 * Applies a prop of type ptype to tuPicThis. The local stock check usedProps must pass before
	 * the server call. On success a thank-you toast is shown and the props are refetched so the
	 * counts stay current.
	 */
	protected void prop2photo(final int ptype) {
		if (usedProps(ptype)) {
			if (BaseApplication.strUid == null
					|| BaseApplication.strUkey == null) {
				return;
			}
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			String urlProp2photo = "http://api.photoapp.example/jsona.php?mod=tutu&act=applyprop";
			System.out.println("pid=" + tuPicThis.getPic_id());
			String urlDoprop2photo = urlProp2photo + "&uid="
					+ BaseApplication.strUid + "&ptype=" + ptype + "&picid="
					+ tuPicThis.getPic_id() + "&t=" + currentTimeStr + "&ck="
					+ ckStr;
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoprop2photo,
					new HttpNativeClient.HttpNativeGetCallBack() {

						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("使用道具返回：" + json.toString());
							try {
								if (json.getInt("errno") == 0) {
									switch (ptype) {
									case ERASER:
										Toast.makeText(getActivity(),
												"谢谢亲送我橡皮，么么哒",
												Toast.LENGTH_SHORT).show();
										break;
									case FLOWER:
										Toast.makeText(getActivity(),
												"谢谢亲送我鲜花，么么哒",
												Toast.LENGTH_SHORT).show();
										break;
									case MENG:
										Toast.makeText(getActivity(),
												"谢谢亲送我卖萌，么么哒",
												Toast.LENGTH_SHORT).show();
										break;
									// SAND adds 86400 seconds, one day, to the local remaining
									// time; the countdown clock picks this up only on the next
									// setRightTopViewText.
									case SAND:
										Toast.makeText(getActivity(),
												"谢谢亲送我沙漏，么么哒",
												Toast.LENGTH_SHORT).show();
										// 沙漏延长一天
										tuPicThis.setTime_remain(tuPicThis
												.getTime_remain() + 86400);
										break;
									default:
										break;
									}
									Log.e("", "成功使用道具");
									getMyTools();
								} else if (json.has("msg")) {
									T.showShort(getActivity(),
											json.getString("msg"));
								} else {
									Toast.makeText(getActivity(), "道具使用失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A malformed reply is reported as a failed use.
								e.printStackTrace();
								Log.e("", "成功使用道具");
								Toast.makeText(getActivity(), "道具使用失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			// Reached when usedProps finds no stock; no request is made.
			Toast.makeText(getActivity(), "道具使用失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Confirmation for one prop type, showing its icon, color and owned count. With none owned,
	 * the button reads as a buy button and opens MyInfoActivity at position 2 with request code 7.
	 * Otherwise it applies the prop at once and plays list_anim7 followed by a 400 ms grow
	 * animation, closing the dialog when the second one ends.
	 */
	private void showUsePropDialog(String Message, final int ptype) {
		final AlertDialog myAlertDialog = new AlertDialog.Builder(
				getActivity()).create();
		myAlertDialog.show();
		myAlertDialog.setCancelable(false);
		myAlertDialog.getWindow().setContentView(R.layout.my_alertdialog);
		final ImageView myDialogImageView = (ImageView) myAlertDialog
				.getWindow().findViewById(R.id.mydialog_image);
		TextView propNum = (TextView) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_prop_num);
		TextView text = (TextView) myAlertDialog.getWindow()
				.findViewById(R.id.my_dialog_text);
		RelativeLayout cancle = (RelativeLayout) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_cancle);
		RelativeLayout useprop = (RelativeLayout) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_use);
		TextView useText = (TextView) myAlertDialog.getWindow()
				.findViewById(R.id.mydialog_use_text);
		if (getPropTypeNum(ptype) <= 0) {
			useText.setText("购买");
			useprop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyInfoActivity.class);
					intent.putExtra("position", 2);
					startActivityForResult(intent, 7);
					myAlertDialog.dismiss();
				}
			});
		} else {
			useprop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request starts before the animations, so the dialog's closing neither
					// waits on nor reflects the server reply.
					prop2photo(ptype);
					Animation useAnim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.list_anim7);
					final Animation maxAnim = MyAnimations.getMaxAnimation(400);
					myDialogImageView.startAnimation(useAnim);
					useAnim.setAnimationListener(new Animation.AnimationListener() {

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
		// Shows the owned count, for example "X3".
		propNum.setText("X" + getPropTypeNum(ptype));

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myAlertDialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = myAlertDialog.getWindow()
				.getAttributes();

		lp.gravity = Gravity.CENTER;
		lp.width = DataTools.dip2px(getActivity(), 340);
		lp.dimAmount = 0.0f;
		myAlertDialog.getWindow().setAttributes(lp);

		myAlertDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * When several entries share a type, the last one's amount wins; a missing list or no match
	 * gives 0.
	 */
	private int getPropTypeNum(int pType) {
		int num = 0;
		if (BaseApplication.myPropList != null) {
			for (Prop prop : BaseApplication.myPropList) {
				if (prop.getType() == pType) {
					num = prop.getAmount();
				}
			}
		}
		return num;
	}

	/**
	 * 检查是否还有可用的该类道具
	 */
	public boolean usedProps(int ptype) {
		// Types outside ERASER to SAND are refused. When entries share a type, the first match
		// decides here, unlike getPropTypeNum.
		if (BaseApplication.myPropList == null || ptype < ERASER || ptype > SAND) {
			return false;
		}
		for (Prop prop : BaseApplication.myPropList) {
			if (prop.getType() == ptype) {
				if (prop.getAmount() > 0) {
					if (ptype != ERASER) {
						System.out.println("propnum" + prop.getAmount());
					}
					return true;
				}
				System.out.println("道具不够减" + prop.getAmount());
				return false;
			}
		}
		Log.i(TAG, "prop" + ptype + " false");
		return false;
	}

	/**
	 * Loads the next page of the list being extended, with sort 1 for ISNEW and 2 otherwise. The
	 * page is the loaded count divided by GetPicPageSize, so 40 photos with page size 20 ask for
	 * page 2. A count that is not a multiple, such as 47, means the last page came back short, and
	 * nothing is requested. picActive must be set, since its aid is sent.
	 */
	public void getPicMoreAdapter(int whichMore) {
		int sort = 2;
		switch (whichMore) {
		case ISNEW:
			tutuPicThisListMore = tuPicsFragmentList;
			sort = 1;
			break;
		default:
			break;
		}
		if (BaseApplication.strUid == null
				|| BaseApplication.strUkey == null) {
			return;
		}
		Log.e("执行getNewPicRefresh", "");
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		int pageSize = BaseApplication.GetPicPageSize;
		String urlGetPics = "http://api.photoapp.example/jsona.php?mod=tutu&act=list";
		final int pageThis = tutuPicThisListMore.size()
				/ BaseApplication.GetPicPageSize;
		if (tutuPicThisListMore.size() % BaseApplication.GetPicPageSize != 0) {
			Log.e("取余不等0", tutuPicThisListMore.size() + "  "
					+ BaseApplication.GetPicPageSize);
			return;
		}
		String urlDoGet = urlGetPics + "&uid=" + BaseApplication.strUid
				+ "&sort=" + sort
				+ "&page=" + pageThis + "&pagesize=" + pageSize + "&t="
				+ currentTimeStr + "&ck=" + ckStr;

		urlDoGet += "&aid=" + picActive.getAid();
		System.out.println("whichMore: " + whichMore + "最后的url: " + urlDoGet);
		HttpNativeClient.getInstance().getHttpUrlConnData(
				BaseApplication.getInstance(), urlDoGet,
				new HttpNativeClient.HttpNativeGetCallBack() {

					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						int total;
						try {
							total = json.getJSONObject("data").getInt(
									"total");
							BaseApplication.totalNumRefresh = total;
							System.out.println("一共有多少张图最新:" + total);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ArrayList<TuTuPic> listTuPics = TuTuPic
								.tuTuPicsDecodeJson(json);
						// The reply is appended only if the list still has the size it had when
						// the request was made. When two requests for page 2 both return, the
						// first grows 40 to 60 and the second is dropped because 60 / 20 is 3.
						if (listTuPics.size() != 0
								&& pageThis == tutuPicThisListMore
										.size()
										/ BaseApplication.GetPicPageSize) {
							tutuPicThisListMore.addAll(listTuPics);
							mAdapterSec.notifyDataSetChanged();
						}
						Message msg=handler.obtainMessage();
						// Page 0 means the list was empty before, so MSG_VIEW_PAGER also selects
						// tuPicThis; later pages only redraw the pager.
						if (pageThis!=0) {
							
							msg.what=MSG_VIEW_PAGER_NOTIFY;
							handler.sendMessage(msg);
						}else {
							msg.what=MSG_VIEW_PAGER;
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * For ISNEW it shows the highlighted variant of the left button, and for ISRANK that of the
	 * middle one, hiding the other variant of each; other values change nothing.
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

	/**
	 * Maps a score to a color in steps of 5 points. Below 50, red rises by 18 per step while green
	 * stays at 186; from 50 on, red stays at 186 and green falls by 18 per step. So 35 is step 7
	 * and gives rgb(126, 186, 0), 50 gives rgb(186, 186, 0), and 100 is step 20 and gives rgb(186,
	 * 6, 0). Green stays within 0 to 255 only up to a score of 104.
	 */
	public int getScoreColor(int score) {
		int number = score / 5;
		int red = 0;
		int green = 186;

		if (number < 10) {
			red = red + number * 18;
		} else if (number >= 10) {
			red = 186;
			green = green - (number - 10) * 18;
		}
		return Color.rgb(red, green, 0);
	}

	/**
	 * Builds a filled rounded rectangle. The radius of 10 is in pixels, as GradientDrawable takes
	 * it, and each call replaces gdRoundColorBtn.
	 */
	public Drawable getRoundScoreDrawableColor(int color) {
		int roundRadius = 10; // 圆角半径
		int fillColor = color;// 内部填充颜色
		gdRoundColorBtn = new GradientDrawable();
		gdRoundColorBtn.setColor(fillColor);
		gdRoundColorBtn.setCornerRadius(roundRadius);
		return gdRoundColorBtn;
	}

	@Override
	public void onResume() {
		super.onResume();
		// doPay is consumed here, so props are refetched once, on the first resume after it is
		// set.
		if (BaseApplication.doPay) {
			BaseApplication.doPay = false;
			getMyTools();
		}
		// Auto scroll is restarted on every resume and stopped on every pause.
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
	 * Posts a comment text with a score through UploadUtil, signed like the other requests; the
	 * reply is only logged.
	 */
	public void postReview(String picid, String score, String content) {
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey);
		String uploadReview = "http://api.photoapp.example/tutu/review";
		UploadUtil.uploadReview(BaseApplication.getInstance(), picid,
				uploadReview, BaseApplication.strUid, score, content,
				currentTimeStr, ckStr,
				new UploadUtil.uploadAlbumCallback() {

					@Override
					public void uploadAlbumSuccess(JSONObject json) {
						System.out.println("最后的json " + json.toString());

					}

				});
	}
	
	/**
	 * Requests one page of reviews for a photo. pageSizeDanmu becomes page + 1 before the request,
	 * and page 0 clears the loaded texts first. A reply is added only while size / pagesize equals
	 * page, so page 1 is accepted with 20 to 39 texts held, and late or repeated replies are
	 * dropped. Page 0 then rebuilds the overlay through MSG_INIT_DANMU; later pages update it
	 * through MSG_NOTIFY_DANMU.
	 */
	public void listReview(int picid, final int page, final int pagesize){
		if (BaseApplication.strUid == null
				|| BaseApplication.strUkey == null) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		System.out.println("系统时间戳 " + currentTimeStr);
		Log.i(TAG, "系统时间戳 " + currentTimeStr);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr
				+ BaseApplication.strUkey);
		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);
		String urlListReview = "http://api.photoapp.example/tutu/listreview?";
		String urlDoListReview = urlListReview
				+ "&t=" + currentTimeStr + "&ck=" + ckStr + "&uid=" + BaseApplication.strUid + "&picid=" + picid + "&page=" + page + "&pagesize=" + pagesize;
		System.out.println("最后的url " + urlDoListReview);
		pageSizeDanmu = page + 1;
		if (page == 0) {			
			danmuContentList.clear();
		}
		
		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoListReview,
				new HttpNativeClient.HttpNativeGetCallBack() {
					@Override
					public void HttpGetCallBackSuccess(JSONObject json) {
						System.out.println("最后的json " + json.toString());
						Message msg = new Message();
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
	
	/**
	 * Opens a text input limited to 30 characters; empty or over-long input is refused with a
	 * toast. A valid comment is posted with the user's score, or "0" if unscored, then placed
	 * first in danmuContentList, and the overlay is rebuilt so it shows at once.
	 */
	private void getDanmuDialog() {

		final CustomDialog cd = new CustomDialog(getActivity(),
				R.style.MyDialog, "input");
		cd.setHint("发一条弹幕玩玩吧");
		cd.setEditNumLimitVisiblity(true, 30);
		cd.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideKeyBoardEt(cd.getEdit());
				cd.dismiss();
			}
		});
		cd.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String str = cd.getInput();
				if (str.length() == 0) {
					T.showShort(getActivity(), "别逗了，写点东西吧");
				} else if (cd.getLeftNumText() < 0) {
					T.showShort(getActivity(), "写的太多啦");
				} else {
					hideKeyBoardEt(cd.getEdit());
					cd.dismiss();
					if (tuPicThis.getScored().equals("1")) {
						postReview(
								tuPicThis.getPic_id(),
								tuPicThis.getMy_score() + "", str);
					} else {
						postReview(tuPicThis.getPic_id(), "0",
								str);
					}
					TextView tvMyDanmu = new TextView(getActivity());
					tvMyDanmu.setBackgroundResource(R.drawable.autoscoll_item_bg);
					tvMyDanmu.setPadding(10, 10, 10, 10);
					tvMyDanmu.setText(str);
					Animation an = AnimationUtils.loadAnimation(
							getActivity(),
							R.anim.list_anim3);
					tvMyDanmu.startAnimation(an);
					// Inserting at the front also adds one to the list size that listReview and
					// onIsMoreDo use for their page arithmetic.
					danmuContentList.add(0, str);
					initDanMuList(danmuContentList);
				}
			}
		});

		cd.show();
		// Clearing these flags after show lets the dialog window take focus and connect to the
		// input method, which the edit field needs to get a keyboard.
		cd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cd.setEditTextFocusable();
		
		cd.getEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) cd.getWindow().getContext()
		                   .getSystemService(Context.INPUT_METHOD_SERVICE);

		           if(hasFocus) {
		               // Forces the keyboard open whenever the field gains focus.
		               imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		           }

		           Log.v("DialogProblem", "Focus requested, " + (hasFocus ? "has focus." : "doesn't have focus."));

			}
		});
		cd.setEditTextFocus();
	}

	protected void showKeyBoard(EditText ed) {
		ed.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed, 0);
	}

	protected void hideKeyBoard() {
		Log.e("", "hide");
		// With no focused view there is no window token to use, so nothing is hidden.
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Hides the keyboard tied to the given field's window.
	 */
	protected void hideKeyBoardEt(EditText et) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Created with the no-argument constructor when the fragment object is built, so it runs
	 * messages on that thread's looper; request callbacks send messages here so that views are
	 * updated on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 点击图片时切换全屏与信息显示
				if (titleBarLayout.getVisibility() == View.VISIBLE) {
					titleBarLayout.setVisibility(View.GONE);
					llRankNewDetail.setVisibility(View.GONE);
					myDoScoreLl.setVisibility(View.GONE);
					jjMainLayout.setVisibility(View.GONE);
					mlistViewAutoScroll.setVisibility(View.GONE);
					mlistViewAutoScroll.stopAutoScroll();
					detailScoreLayout.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					bottomRlLayoutFive.setVisibility(View.GONE);
					allThingLayout.setVisibility(View.GONE);

				} else {
					titleBarLayout.setVisibility(View.VISIBLE);
					mlistViewAutoScroll.setVisibility(View.VISIBLE);
					mlistViewAutoScroll.startAutoScroll();
					llRankNewDetail.setVisibility(View.VISIBLE);
					detailScoreLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					params.topMargin = DataTools.dip2px(getActivity(), 50);
					bottomRlLayoutFive.setVisibility(View.VISIBLE);
					allThingLayout.setVisibility(View.VISIBLE);
				}
				break;
			// The position of default among the cases does not affect which case a message
			// matches.
			default:
				break;
			case MSG_VIEW_PAGER:
				if (tuPicsFragmentList.size() > 0) {
					// Selects the photo at positionThis, not the pager's current page.
					tuPicThis = tuPicsFragmentList.get(positionThis);
					setRightTopViewText();
				}
				break;
			case MSG_VIEW_PAGER_NOTIFY:
				mAdapterSec.notifyDataSetChanged();
				break;
				
			case MSG_INIT_DANMU:
				initDanMuList(danmuContentList);
				break;
				
			case MSG_NOTIFY_DANMU:
				moreDanmuNotify(danmuContentList);
				break;
				
			case MSG_EMPTY_DANMU:
				emptyDanmuNotify();
				break;
			}
		}
	};

	/**
	 * One-shot timer started after a score with no award; onFinish moves the pager to the next
	 * photo and sets the score button from tuPicThis.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			image_pager.setCurrentItem(picNowNum + 1);
			if (myDoScoreLl.getVisibility() == View.VISIBLE) {
				myDoScoreLl.setVisibility(View.GONE);
			}
			// A my-score of 0 is treated as unscored.
			if (tuPicThis.getMy_score() == 0) {
				jjbutton.setBackgroundResource(R.drawable.corner_green_dark_10dp);
				jjtext.setText(picActive.getTitleshout());
			} else {
				jjbutton.setBackgroundDrawable(getRoundScoreDrawableColor(getScoreColor(tuPicThis.getMy_score())));
				jjtext.setText(tuPicThis.getMy_score()
						+ picActive.getTitleshouttimes());
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * Wires the five bottom bar items: the first three go through onClick, the fourth opens the
	 * prop popup, and the fifth shares the hold-to-score listener, which must already exist. The
	 * popup itself is built once, at the end.
	 */
	public void initBottomView() {
		bottom_up_forpop_rl = view.findViewById(R.id.bottom_up_forpop_rl);

		ivBottom1 = (RelativeLayout) view
				.findViewById(R.id.bottom_pop_switch_danmu_rl);
		ivBottom2 = (RelativeLayout) view
				.findViewById(R.id.bottom_pop_write_danmu_rl);
		ivBottom3 = (RelativeLayout) view
				.findViewById(R.id.bottom_pop_picture_rl);
		ivBottom4 = (RelativeLayout) view
				.findViewById(R.id.bottom_pop_prop_rl);
		ivBottom5 = (RelativeLayout) view
				.findViewById(R.id.bottom_pop_longscore_rl);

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
		initPopPropView();
	}

	public void initPopPropView() {
		mPopView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dese_pop_bottom_fiveimage, null);
		// The last argument makes the popup focusable, so it takes input while open.
		mPopupWindow = new PopupWindow(mPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		ivBottomProp1 = (RelativeLayout) mPopView
				.findViewById(R.id.bottom_pop_up_buy_rl);
		ivBottomProp2 = (RelativeLayout) mPopView
				.findViewById(R.id.bottom_pop_up_flower_rl);
		ivBottomProp3 = (RelativeLayout) mPopView
				.findViewById(R.id.bottom_pop_up_eraser_rl);
		ivBottomProp4 = (RelativeLayout) mPopView
				.findViewById(R.id.bottom_pop_up_meng_rl);
		ivBottomProp5 = (RelativeLayout) mPopView
				.findViewById(R.id.bottom_pop_up_shalou_rl);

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

	/**
	 * Applies the same gray-tag rule as useTool. Otherwise the first item opens MyInfoActivity at
	 * position 2 with request code 7, and the rest open the matching prop confirmation, closing
	 * the popup in each case.
	 */
	protected void usePopUpProp(View v) {
		if (v.getTag()!=null&&v.getTag().equals("gray")) {
			showNoPropDialog("你没有这个道具，快前去购买吧");
		} else {
			switch (v.getId()) {
			case R.id.bottom_pop_up_buy_rl:

				Intent intent = new Intent(
						getActivity(),
						MyInfoActivity.class);
				intent.putExtra("position", 2);

				startActivityForResult(intent,
						7);
				mPopupWindow.dismiss();
				break;
			case R.id.bottom_pop_up_flower_rl:
				showUsePropDialog("使用后会给当前照片增加一个满分100分，确定使用吗？", FLOWER);
				mPopupWindow.dismiss();
				break;
			case R.id.bottom_pop_up_eraser_rl:
				showUsePropDialog("使用后会给当前照片去掉一个最低分，确定使用吗？", ERASER);
				mPopupWindow.dismiss();
				break;
			case R.id.bottom_pop_up_meng_rl:
				showUsePropDialog("使用后会使以后经过的用户打分后才能通过，确定使用吗？", MENG);
				mPopupWindow.dismiss();
				break;
			case R.id.bottom_pop_up_shalou_rl:
				showUsePropDialog("使用后会给当前照片延长至24小时生命，确定使用吗？", SAND);
				mPopupWindow.dismiss();
				break;
			default:
				break;

			}
		}
	}

	private void showPopUpView() {

		// An empty background drawable lets the popup react to outside touches and close on them.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The y offset equal to the bottom bar's height places the popup just above that bar.
		mPopupWindow.showAtLocation(bottom_up_forpop_rl, Gravity.BOTTOM, 0,
				bottomRlLayoutFive.getHeight());
		mPopupWindow.setAnimationStyle(R.style.pop_frombottom_anim_style);// 设置动画
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();

		// Each prop icon is grayed when listHasProp is null or lacks its type: "2" flower, "1"
		// eraser, "3" MENG, "4" sand.
		mPopView.findViewById(R.id.bottom_pop_write_danmu).setBackgroundResource(listHasProp == null
				|| !listHasProp.contains("2") ? R.drawable.btn_flower_gray : R.drawable.btn_flower);
		
		mPopView.findViewById(R.id.bottom_pop_picture).setBackgroundResource(listHasProp == null
				|| !listHasProp.contains("1") ? R.drawable.btn_eraser_gray : R.drawable.btn_eraser);
		mPopView.findViewById(R.id.bottom_pop_prop).setBackgroundResource(listHasProp == null
				|| !listHasProp.contains("3") ? R.drawable.btn_meng_gray : R.drawable.btn_meng);
		mPopView.findViewById(R.id.bottom_pop_longscore).setBackgroundResource(listHasProp == null
				|| !listHasProp.contains("4") ? R.drawable.btn_sand_gray : R.drawable.btn_sandglass);
	}

	public void initDescriptionNew() {

	}
	
	/**
	 * Fills the location line and the description, hiding the description view when its text is
	 * null or empty.
	 */
	private void initLocation(){
		descTextView = (TextView) view
				.findViewById(R.id.description_text);
		locationTimeTv = (TextView)view.findViewById(R.id.location_time_tv);
		locationTimeTv.setText(tuPicThis.getLocation());
		descTextView.setVisibility(View.VISIBLE);
		if (tuPicThis.getDescription() == null || tuPicThis.getDescription()
				.equals("")) {
			descTextView.setVisibility(View.GONE);
		}
		descTextView.setText(tuPicThis.getDescription());
		Log.e("locationTimeTv", " " + BaiduLocationUtil.getInstence().getProvince()
				+ " " + BaiduLocationUtil.getInstence().getCity() + " "
				+ BaiduLocationUtil.getInstence().getDistrict());
	}
}
