package com.obnetro.woqu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.adapter.ImagePagerAdapterSec;
import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.TutuPicConstants;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.entity.UserInfo;
import com.obnetro.woqu.fragment.LofterFragment;
import com.obnetro.woqu.util.BaiduLocationUtil;
import com.obnetro.woqu.util.CustomDialog;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.HttpNativeClient.HttpNativeGetCallBack;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.view.ImageShowViewPager;
import com.obnetro.woqu.view.MyAnimations;
import com.obnetro.woqu.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ImageShowFragmentActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "ImageShowFragmentActivity";
	public static LinkedHashMap<String, Integer> topicToAidMap = new LinkedHashMap<String, Integer>();
	private final int ISRANK = 1;
	private final int ISNEW = 0;
	private int TITLECLICK = 0;
	private final int ERASER = 1;
	private final int FLOWER = 2;
	private final int MENG = 3;
	private final int SAND = 4;

	private RelativeLayout mytrueLayout;

	private RelativeLayout myPropLayout;

	private ImageView mCamera;
	private ImageView mScan;
	private ImageView mChats;
	private ImageView mShare;
	private TextView mPhotoTv;
	private TextView mPicScoreTv;
	private TextView mReportTv;
	private BaseApplication mApplication;
	private SharePreferenceUtil mSpUtil;
	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ImageView imageView;
	private ImageView imageView2;
	private SwitchButton switchButton;
	ImageView imRefresh;
	private ImageView dotTitle;
	private ImageView imgSb1;
	ImageView imMeDown;
	ImageView imMeUp;
	private TextView scoreNowPress;
	private SeekBar sb1;
	private Button btnTitleLeft;
	private ImageView mytrue;
	private Button btnTitleMiddle;
	private Button btnTitleLeftClick;
	private Button btnTitleMiddleClick;
	// 返回键home
	private ImageView backHome;
	private LinearLayout llRankNewDetail;

	private LofterFragment lofterFragment;

	private ImagePagerAdapterSec mAdapterSec;

	private ImageShowViewPager image_pager;
	private long mExitTime;
	private ArrayList<String> imgsUrl;
	int positionThis;
	int intAidThis;
	private int picNowNum;
	private Boolean firstMaiMeng;
	private String picPath;
	// 拥有的道具类型列表
	private ArrayList<String> listHasProp;
	private TextView myDoScoreTv;
	private TextView rankMyScoreNum;
	private TextView detailCommentWords;
	private TextView myDoScoreCommentTv;
	// 用于显示帖子分数的
	private TextView picScoreTv;
	private TextView cmtNumtV;
	private TextView beatPeopleNumTv;
	private RelativeLayout rlBottomScore;
	private LinearLayout myDoScoreLl;
	private TextView myIdLeft;
	private View titleBarLayout;

	String strTopicThis = "";

	public String filePath = "";

	ArrayList<TuTuPic> tutuPicThisListMore = null;

	// 百度地图获取定位
	private LocationClient mLocationClient;

	private ProgressDialog pd;

	private PopupWindow mPopupWindow;
	private View mPopView;
	DisplayMetrics dmNow;
	RelativeLayout.LayoutParams btnLp;
	private int progressThis;
	private RelativeLayout composerButtonsShowHideButton;
	private ImageView composerButtonsShowHideButtonIcon;
	private RelativeLayout composerButtonsWrapper;
	private boolean areButtonsShowing;
	private Button otherAppViewBt;
	private RelativeLayout otherAppViewRL;
	private ImageView otherAppViewIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		mSpUtil = mApplication.getSpUtil();
		TITLECLICK = 0;

		initTopicAid();
		dmNow = new DisplayMetrics();
		setContentView(R.layout.activity_imageshow);
		slidingMenu();
		initView();
		initPopDownView();
		initFragments();
		initUpdate();
		initLocation();
		unReadNotifyNum();
	}

	private void initPd() {
		pd = new ProgressDialog(ImageShowFragmentActivity.this);
		pd.setMessage("Loading...");
		pd.setCancelable(true);
	}

	private void initUpdate() {
		// 判斷新版本
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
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

	// 自定义dialog
	private void toastDialog(String strTitle) {
		final CustomDialog dialog = new CustomDialog(ImageShowFragmentActivity.this,
				R.style.MyDialog, "display");
		dialog.setHint("我们会发送短信邀请你的好友，不收取任何费用");
		dialog.setTextVisibility(View.GONE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		dialog.show();
	}

	private Toast toastThis;
	private TuTuPic tuPicThis;

	private void initTopicAid() {
	}

	private void slidingMenu() {
		list = new ArrayList<String>();
		list.add("我参与的");
		list.add("道具");
		list.add("消息");

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		imageView = (ImageView) findViewById(R.id.imageview_menu);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
					mDrawerLayout.openDrawer(Gravity.LEFT);
				else
					mDrawerLayout.closeDrawer(Gravity.LEFT);

			}
		});
		mDrawerList.setAdapter(new MyAdapter());
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

	}



	private void initView() {
		mytrue = (ImageView) findViewById(R.id.mytrue);
		mytrue.setOnClickListener(this);
		File file = new File(
				Environment.getExternalStorageDirectory()
						+ "/ZhenXGet/ImagesUse/myPic.png");
		if (file.exists())
			if (BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory()
					+ "/ZhenXGet/ImagesUse/myPic.png") != null)
				mytrue.setImageBitmap(getRoundedCornerBitmap(BitmapFactory
						.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/ZhenXGet/ImagesUse/myPic.png")));

		dotTitle = (ImageView) findViewById(R.id.dot_title);
		switchButton = (SwitchButton) findViewById(R.id.switchbutton);
		switchButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (switchButton.isChecked()) {
							Log.i(TAG, "BaseApplication.isswitchbuttonopen = true");
							BaseApplication.isswitchbuttonopen = true;
						} else {
							Log.i(TAG, "BaseApplication.isswitchbuttonopen = false");
							BaseApplication.isswitchbuttonopen = false;
						}
					}
				});
		aboutTrueButton = (RelativeLayout) findViewById(R.id.abouttrue_button);
		aboutTrueButton.setOnClickListener(this);
		titleBarLayout = findViewById(R.id.title_bar);
		image_pager = (ImageShowViewPager) findViewById(R.id.image_pager);
		rlBottomScore = (RelativeLayout) findViewById(R.id.bottom_rl_layout);
		scoreNowPress = (TextView) findViewById(R.id.detail_score_now);
		btnTitleLeft = (Button) findViewById(R.id.title_btn_new);
		btnTitleLeft.setOnClickListener(this);
		btnTitleMiddle = (Button) findViewById(R.id.title_btn_rank);
		btnTitleMiddle.setOnClickListener(this);
		btnTitleLeftClick = (Button) findViewById(R.id.title_btn_new_click);
		btnTitleLeftClick.setOnClickListener(this);
		btnTitleMiddleClick = (Button) findViewById(R.id.title_btn_rank_click);
		btnTitleMiddleClick.setOnClickListener(this);
		// 第二条 动画
		myDoScoreLl = (LinearLayout) findViewById(R.id.detail_myscore_cneter_ll);
		myDoScoreTv = (TextView) findViewById(R.id.detail_myscore_cneter_score);
		myDoScoreCommentTv = (TextView) findViewById(R.id.detail_myscore_cneter_comments);

		llRankNewDetail = (LinearLayout) findViewById(R.id.detail_rank_or_new_ll);
		picScoreTv = (TextView) findViewById(R.id.pic_detail_score_total);
		rankMyScoreNum = (TextView) findViewById(R.id.pic_detail_score1_text);

		detailCommentWords = (TextView) findViewById(R.id.pic_detail_comments_text);
		cmtNumtV = (TextView) findViewById(R.id.pic_detail_scored_num);
		beatPeopleNumTv = (TextView) findViewById(R.id.pic_detail_scored_beat_num);
		imMeDown = (ImageView) findViewById(R.id.imageview_me_newdown);
		imMeDown.setOnClickListener(this);
		imMeUp = (ImageView) findViewById(R.id.imageview_me_newup);
		imMeUp.setOnClickListener(this);
		imRefresh = (ImageView) findViewById(R.id.imageview_refresh);
		imRefresh.setOnClickListener(this);
		imgSb1 = (ImageView) findViewById(R.id.seekbar_bg_image);
		myIdLeft = (TextView) findViewById(R.id.myid_left);
		myIdLeft.setText("昵称：" + mSpUtil.getMyName());
	}



	public void initFragments() {
		lofterFragment = new LofterFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, lofterFragment).commit();

	}

	public void initPopDownView() {
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.fragment_down_pop_whiteback, null);
		// 设置宽高，true代表获取焦点 ？
		mPopupWindow = new PopupWindow(mPopView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 获取三个图标
		mChats = (ImageView) mPopView.findViewById(R.id.pop_photo);
		mPhotoTv = (TextView) mPopView.findViewById(R.id.pop_photo_tv);
		mShare = (ImageView) mPopView.findViewById(R.id.pop_sangzhao);
		mPicScoreTv = (TextView) mPopView.findViewById(R.id.pop_zhanji_tv);

		mChats.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mSpUtil.getGetIsRemind()) {
					showRemindPicker(ImageShowFragmentActivity.this);
				} else {
					showUpPic(ImageShowFragmentActivity.this);
				}
			}
		});

		mShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent();
				intent.putExtra("isactive", false);
				intent.setClass(ImageShowFragmentActivity.this, MyAllPhotoActivity.class);
				startActivityForResult(intent, 6);

			}
		});

		mScan = (ImageView) mPopView.findViewById(R.id.pop_camera);
		mScan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				T.showShort(ImageShowFragmentActivity.this, "举报成功，感谢您的支持！");
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				imMeUp.setVisibility(View.GONE);
				imMeDown.setVisibility(View.VISIBLE);
			}
		});

	}

	private RelativeLayout aboutTrueButton;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {


		case R.id.imageview_me_newdown:
			imMeDown.setVisibility(View.GONE);
			imMeUp.setVisibility(View.VISIBLE);
			showPopUpView();

			break;

		case R.id.imageview_me_newup:
			imMeUp.setVisibility(View.GONE);
			imMeDown.setVisibility(View.VISIBLE);
			mPopupWindow.dismiss();
			break;
		case R.id.memo:
			Intent intentMemo = new Intent(this, DocumentActivity.class);
			startActivity(intentMemo);
			break;

		case R.id.mytrue:
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			Intent intent = new Intent(this, MyInfoActivity.class);
			intent.putExtra("position", 0);

			startActivityForResult(intent, 7);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			break;
		case R.id.abouttrue_button:
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			Intent aboutActivity = new Intent(this, AboutWoQuActivity.class);
			startActivity(aboutActivity);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;

		}

	}

	private void showPopUpView() {

		mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.tutu_goable_downback_gray)));// 设置背景色

		mPopupWindow.showAsDropDown(titleBarLayout, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setTouchable(true);// 设置可触摸
		mPopupWindow.setOutsideTouchable(true);// 外部可触摸
		mPopupWindow.update();
	}

	void setScorePressNowLocation(int progress) {
		scoreNowPress.setVisibility(View.VISIBLE);
		scoreNowPress.setText(progress + "分");
		if (progress <= 10) {
			btnLp.setMargins(0, 0, 0, 0);
			scoreNowPress.requestLayout();
		} else if (progress >= 90) {
			getWindowManager().getDefaultDisplay().getMetrics(dmNow);
			int width = dmNow.widthPixels;
			btnLp.setMargins(width / 100 * 90, 0, 0, 0);
			scoreNowPress.requestLayout();
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(dmNow);
			int width = dmNow.widthPixels;
			btnLp.setMargins(width / 100 * progress, 0, 0, 0);
			scoreNowPress.requestLayout();
		}

	}

	public void showRemindPicker(final Context context) {
		final Context mContext = context;
		// 创建提醒弹出框
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		View dialogContent = LayoutInflater.from(context).inflate(
				R.layout.details_imageshow_dialog, null);
		builder.setView(dialogContent); // 这里自定义点击事件
		builder.setTitle("                 温馨提示");
		final CheckBox isAgree = (CheckBox) dialogContent
				.findViewById(R.id.isAgree);
		final TextView memo = (TextView) dialogContent
				.findViewById(R.id.memo);
		memo.setOnClickListener(this);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 判断是否同意免责协议
				if (!isAgree.isChecked()) {
					// Toast 同意免责协议才可以上传
					Toast.makeText(mContext, "请阅读并同意用户协议", Toast.LENGTH_SHORT)
							.show();
				} else {
					showUpPic(ImageShowFragmentActivity.this);
				}

			}
		});
		builder.setPositiveButton("不再提醒",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mSpUtil.setGetIsRemind(false);
						showUpPic(ImageShowFragmentActivity.this);
					}
				});
		builder.create().show();
	}

	public void showUpPic(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("上传图片  " + strTopicThis);
		builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// 拍照
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 首先将其保存为存储卡中的临时文件
				File dir = new File(MyAvatarDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, "photoTutu.png");
				filePath = file.getAbsolutePath();
				// 把文件转化为Uri类型，作为相机的输出位置
				Uri imageUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, TutuPicConstants.REQUESTCODE_TAKE_CAMERA);
			}
		});
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Intent openAlbumIntent = new Intent();
				if (Build.VERSION.SDK_INT < 19) {
					openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					openAlbumIntent.setAction(Intent.ACTION_PICK);
				}
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, TutuPicConstants.REQUESTCODE_TAKE_LOCAL);
			}

		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TutuPicConstants.REQUESTCODE_TAKE_CAMERA: {
				// 如果是直接从相机获取
				String fileName = "photoTutu.png";
				Uri imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/ZhenXGet/Images",
						fileName));
				picPath = Environment.getExternalStorageDirectory()
						+ "/ZhenXGet/Images/photoTutu.png";
				System.out.println("测试照相返回");

				Intent intent = new Intent(ImageShowFragmentActivity.this,
						SelectPicActivity.class);
				intent.putExtra("path", picPath);
				startActivityForResult(intent, 4);

				break;
			}
			case TutuPicConstants.REQUESTCODE_TAKE_LOCAL:// 如果从相册获取
				if (data != null) {
					Uri uri = data.getData();

					String[] projection = { MediaStore.Images.Media.DATA };

					try {
						Cursor cursor = managedQuery(uri, projection, null, null,
								null);
						if (cursor != null) {
							int colunm_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							System.out.println("@@@@" + colunm_index);
							cursor.moveToFirst();
							String path = cursor.getString(colunm_index);

							System.out.println("path" + path);
							if (path.endsWith("jpg") || path.endsWith("png")) {
								picPath = path;
							} else {
								alert();
								return;
							}
						} else {
							alert();
							return;
						}
					} catch (Exception e) {
						alert();
						return;
					}

					Log.e("测试相册返回前", "测试相册返回前");

					Intent intent = new Intent(ImageShowFragmentActivity.this,
							SelectPicActivity.class);
					intent.putExtra("path", picPath);
					startActivityForResult(intent, 4);
				}
				break;

			case 3:
				if (data != null) {
					Log.e("crop返回后的URI", data.getData().toString());
					data.setClass(this, SelectPicActivity.class);
					startActivityForResult(data, 4);
				} else {
					return;
				}
				break;
			case 6:
				disMissDot();
				break;
			case 7:
				myIdLeft.setText("昵称：" + data.getStringExtra("myname"));
				// 从个人信息页面返回，重新设置头像
				File file = new File(
						Environment.getExternalStorageDirectory()
								+ "/ZhenXGet/ImagesUse/myPic.png");
				if (file.exists())
					if (BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory()
							+ "/ZhenXGet/ImagesUse/myPic.png") != null)
						mytrue.setImageBitmap(getRoundedCornerBitmap(BitmapFactory
								.decodeFile(Environment
										.getExternalStorageDirectory()
										+ "/ZhenXGet/ImagesUse/myPic.png")));
				break;
			case 8:
				Log.e(TAG, "从新建话题返回");
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public String MyAvatarDir = "/sdcard/ZhenXGet/Images/";

	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
		System.out.println("返回3结果");
	}

	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();
	}

	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			if (width > height) {

				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {

				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private ArrayList<String> list;

	/** 打开侧边栏选中项对应的页面 */
	private void selectItem(int position) {

		if (position == 1) {
			Intent intent = new Intent(ImageShowFragmentActivity.this,
					MyAllPhotoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			Intent intent = new Intent(ImageShowFragmentActivity.this,
					MyInfoActivity.class);
			intent.putExtra("position", position);
			startActivityForResult(intent, 7);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		if (position == 3)
			disMissDot();
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			else if (areButtonsShowing) {
				MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
				composerButtonsShowHideButtonIcon.startAnimation(
						MyAnimations.getRotateAnimation(-225, 0, 300));
				areButtonsShowing = !areButtonsShowing;
			}else if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// System.currentTimeMillis()无论何时调用，肯定大于2000
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 返回键已在onKeyDown中处理
	@Override
	public void onBackPressed() {
	}

	private void getMyTools() {
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			// 1 获取当前时间的时间戳
			long currentTime = System.currentTimeMillis() / 1000L;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			// 2 时间戳+ukey，然后进行md5加密
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);

			// 3 拼接请求地址
			String urlGetMyTools = "http://api.service.example/jsona.php?mod=tutu&act=listprop";
			String urlDoGetMyTools = urlGetMyTools + "&uid=" + BaseApplication.strUid
					+ "&t=" + currentTimeStr + "&ck=" + ckStr;
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoGetMyTools,
					new HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("我的道具json" + json.toString());
							if (Prop.PropsDecodeJson(json) != null)
								if (Prop.PropsDecodeJson(json).size() != 0) {
									BaseApplication.myPropList = Prop
											.PropsDecodeJson(json);
									listHasProp = getOwnedPropTypes();
									Log.i("获取有道具list", listHasProp.toString());
								} else {
									listHasProp = null;
								}
						}
					});

		}

	}

	private ArrayList<String> getOwnedPropTypes() {
		// 属性不为0的，且添加上类型的所有列表，遍历循环方式
		ArrayList<String> listhasProp = new ArrayList<String>();
		for (Prop p : BaseApplication.myPropList) {
			if (p.getAmount() > 0) {
				listhasProp.add(p.getType() + "");
			}
		}

		Log.e("获得道具不为空的列表", "");
		return listhasProp;
	}

	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	private void initLocation() {
		// 读取初始坐标
		mLocationClient = ((BaseApplication) getApplication()).mLocationClient;
		mLocationClient.setLocOption(BaiduLocationUtil.getInstence()
				.getDefaultOption());
		mLocationClient.start();
		mLocationClient.requestLocation();
		Log.e("locationTimeTv",
				" " + BaiduLocationUtil.getInstence().getProvince() + " "
						+ BaiduLocationUtil.getInstence().getCity() + " "
						+ BaiduLocationUtil.getInstence().getDistrict());
	}

	@Override
	protected void onStop() {

		mLocationClient.stop();
		super.onStop();
	}

	private void unReadNotifyNum() {
		// 用于获取未读数量
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			// 1 获取当前时间的时间戳
			long currentTime = System.currentTimeMillis() / 1000L;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			// 2 时间戳+ukey，然后进行md5加密
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);

			// 3 拼接请求地址
			String urlUnReadNotifyNum = "http://api.service.example/tutu/unReadNotifyNum?";
			String urlDoUnReadNotifyNum = urlUnReadNotifyNum + "uid="
					+ BaseApplication.strUid + "&t=" + currentTimeStr + "&ck=" + ckStr;

			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoUnReadNotifyNum,
					new HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							try {
								Log.i(TAG, "unReadNotifyNum" + json.toString());
								if (json.getInt("errno") == 0) {
									isShowDot(Integer.parseInt(json.getString("data")));
									Log.i(TAG, "unReadNotifyNum"
											+ Integer.parseInt(json.getString("data")));
								}
							} catch (Exception e) {

								e.printStackTrace();
							}

						}
					});

		}

	}

	protected void isShowDot(int num) {
		Log.i(TAG + "未读消息数量", num + "");
		if (num > 0) {
			BaseApplication.showDot = true;
			dotTitle.setVisibility(View.VISIBLE);
			((BaseAdapter) mDrawerList.getAdapter()).notifyDataSetChanged();
		}
	}

	// 点击界面的最上面的红点应该消失，什么时候它能被true了，再改为true
	private void disMissDot() {
		BaseApplication.showDot = false;
		if (dotTitle.getVisibility() == View.VISIBLE) {
			dotTitle.setVisibility(View.GONE);
			mDrawerList.getChildAt(2).findViewById(R.id.dot_left)
					.setVisibility(View.GONE);
		}

	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		int left = 0, top = 0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		final Rect rect;
		final RectF rectF;
		int roundPx;
		if (width <= height) {
			roundPx = width;
			top = height - roundPx;
			rect = new Rect(left, top, width, height);
			rectF = new RectF(rect);
		} else {
			roundPx = height;
			left = width - roundPx;
			rect = new Rect(left, top, width, height);
			rectF = new RectF(rect);
		}

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		int roundPxNew = (int) (Math.sqrt(roundPx * roundPx * 2.0) / 2.0);
		canvas.drawRoundRect(rectF, roundPxNew, roundPxNew, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

		public void listUserInfo() {
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			// 1 获取当前时间的时间戳
			long currentTime = System.currentTimeMillis() / 1000L;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			// 2 时间戳+ukey，然后进行md5加密
			String ckStr = MainActivity.MD5Encrypt(currentTimeStr
					+ BaseApplication.strUkey);
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);
			// 3 拼接请求地址
			String urlReportNickName = "http://api.service.example/tutu/listuserinfo?";
			String urlDoReportNickName = urlReportNickName + "t=" + currentTimeStr
					+ "&ck=" + ckStr + "&uid=" + BaseApplication.strUid + "&uids="
					+ BaseApplication.strUid;

			System.out.println("最后的url " + urlDoReportNickName);
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoReportNickName,
					new HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							Log.e("---------myPic", json.toString());
							LinkedHashMap<String, UserInfo> userInfos = UserInfo
									.userInfosDecodeJson(json);
							Log.e("---------myPicxxxx", userInfos.toString());
							Log.e("---------myPicxxxxurl",
									userInfos.get(BaseApplication.strUid).getAvatar());
							if (userInfos.get(BaseApplication.strUid).getNick()
									.equals(""))
								myIdLeft.setText("昵称："
										+ mSpUtil.getMyName());
							else
								myIdLeft.setText("昵称："
										+ userInfos.get(BaseApplication.strUid)
												.getNick());

						}
					});

		}

	}

	
	public class MyAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View
					.inflate(getApplicationContext(), R.layout.drawer_list_item2, null);
			TextView textView = (TextView) view.findViewById(R.id.text1);
			ImageView dotLeft = (ImageView) view.findViewById(R.id.dot_left);
			String text = list.get(position);
			textView.setText(text);
			if (text.equals("消息")) {
				if (BaseApplication.showDot)
					dotLeft.setVisibility(View.VISIBLE);
			}
			Log.i(TAG, "positionThis:" + positionThis);
			return view;
		}

	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (((ListView) parent).getTag() != null) {
				((View) ((ListView) parent).getTag()).setBackgroundDrawable(null);
			}
			((ListView) parent).setTag(view);

			view.setBackgroundColor(Color.parseColor("#2caa80"));

			selectItem(position + 1);

		}
	}

}
