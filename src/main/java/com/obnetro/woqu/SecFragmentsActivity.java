/*
 * Hosts two list fragments in the frame_lf container and an image upload flow for one picture
 * activity. init reads the PicActive, topic and aid from the launching intent into static fields,
 * builds the title bar from that topic, and shows rankHallFragment first. The title bar's right
 * control then swaps between the two fragments, and isHot records which one is on screen. Upload
 * runs showRemindPicker, then showUpPic, then the camera or gallery result in onActivityResult,
 * then SelectPicActivity under request code 4, whose OK result switches the screen to
 * deseFragment. When the static flagIsDeseRank is set, back returns to rankHallFragment before it
 * closes the activity.
 */
package com.obnetro.woqu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.fragment.DeseFragment;
import com.obnetro.woqu.fragment.RankHallFragment;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.view.NormalThreeSelectPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SecFragmentsActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG="SecFragmentsActivity";
	
	/**
	 * Static, so every instance and other classes share one value; getPicActAndRef overwrites it
	 * each time this activity is created.
	 */
	public static PicActive picActive;
	
	DeseFragment deseFragment;
	RankHallFragment rankHallFragment;
	
	ImageView ivMore;//显示列表按钮
	ImageView ivMoreRank;//显示降序列表按钮
	TextView ivMoreTv;//显示按钮对应文字
	RelativeLayout sortRightRl;
	NormalThreeSelectPopupWindow threePopupWindow;
	View.OnClickListener rightClickLitenner;
	private Boolean isHot ;// 判断按钮的状态是按热度还是按时间，true为按时间，false为按热度

	public String filePath = "";
	/**
	 * Directory for the camera capture; showUpPic creates it on demand and onActivityResult
	 * rebuilds the same path for request code 1.
	 */
	public String MyAvatarDir = Environment.getExternalStorageDirectory()
			+ "/ZhenXGet/Images";
	
	private SharePreferenceUtil mSpUtil;
	public static String aid;
	public static String topic;
	/**
	 * While true, onBackPressed swaps back to rankHallFragment and clears it instead of finishing
	 * the activity.
	 */
	public static Boolean flagIsDeseRank = false;
	public static int flagDeseRankPosition = 0;
	private BaseApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lofter_details);
		mApplication = (BaseApplication) getApplication();
		mSpUtil = mApplication.getSpUtil();
		init();
	}

	public void init() {
		deseFragment = new DeseFragment();
		rankHallFragment = new RankHallFragment();
		// Must run before initTitleBar, which reads picActive.getTopic() for the title.
		getPicActAndRef();
		initTitleBar();
		// replace rather than add keeps a single fragment in frame_lf at any time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_lf, rankHallFragment).commit();
		// The listener unboxes this Boolean on every click, so it must be non-null before the
		// first tap; that holds because clicks are handled only after init returns.
		isHot = true;
	}
	/**
	 * 实例化titleBar
	 */
	private void  initTitleBar(){
		showTitle(picActive.getTopic(), 15.0F);
		
		ivMore = (ImageView) findViewById(R.id.actionbar_iv_right_more);
		ivMoreRank = (ImageView) findViewById(R.id.actionbar_iv_right_more_rank);
                //titleBar右边按钮的点击监听器：在两个列表之间切换，并切换ivMore与ivMoreRank的显示
		rightClickLitenner=new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With isHot true the rank list is showing, so a tap moves to deseFragment and
				// sets isHot false; the else branch undoes each of those changes.
				if(isHot){
					getSupportFragmentManager().beginTransaction().replace(R.id.frame_lf, deseFragment).commit();
					ivMoreTv.setText("按热度");
					ivMoreRank.setVisibility(View.VISIBLE);
					ivMore.setVisibility(View.GONE);
					isHot =false;
				}else{
					getSupportFragmentManager().beginTransaction().replace(R.id.frame_lf, rankHallFragment).commit();
					ivMoreTv.setText("按时间");
                                       
					ivMore.setVisibility(View.VISIBLE);
					ivMoreRank.setVisibility(View.GONE);
					isHot = true;
				}
			}
		};
		// Looked up after the listener is built, which works because the listener reads ivMoreTv
		// only when clicked.
		ivMoreTv=(TextView) findViewById(R.id.actionbar_iv_right_more_tv);
		sortRightRl =(RelativeLayout) findViewById(R.id.updatephoto);
		// The whole updatephoto layout takes the tap, not just the two icons.
		sortRightRl.setOnClickListener(rightClickLitenner);
	}
	
	/**
	 * 征集与吐槽的相关信息。
	 */
	private void getPicActAndRef(){
		picActive=(PicActive) getIntent().getSerializableExtra("picActive");
		topic=getIntent().getStringExtra("topic");
		aid=getIntent().getStringExtra("aid");
		// Without a serialized PicActive, a minimal one is built from the topic and aid extras;
		// Integer.valueOf throws NumberFormatException if aid is missing or not numeric, while aid
		// "12" gives 12.
		if(picActive==null){
			picActive=new PicActive(topic,"","","","",
					"",Integer.valueOf(aid),0,0,"分","","","分","",null,0,"");
			Log.e("没有picActive", "没有picActive");
		}
		// Persists the resolved aid on every create, including for the fallback object.
		mSpUtil.setThemeAid(picActive.getAid());
	}
	
	
	
	
	
	/**
	 * 显示上传注意事项对话框
	 * 
	 * @param context
	 */
	public void showRemindPicker(final Context context) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.details_imageshow_dialog, null);
		builder.setView(view);
		builder.setTitle("                 温馨提示");
		// final so the button listener can read its checked state at the moment the button is
		// pressed.
		final CheckBox isAgree = (CheckBox) view
				.findViewById(R.id.isAgree);
		TextView memo=(TextView) view.findViewById(R.id.memo);
		// Taps on the memo text reach this activity's onClick, which opens DocumentActivity.
		memo.setOnClickListener(SecFragmentsActivity.this);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				// This button moves on to showUpPic only with the box ticked; otherwise it shows a
				// toast and the flow stops there.
				if (!isAgree.isChecked()) {
					Toast.makeText(context, "请阅读并同意用户协议", Toast.LENGTH_SHORT)
							.show();
				} else {
					showUpPic(SecFragmentsActivity.this);

				}

			}
		});
		builder.setPositiveButton("不再提醒",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						
						// Stores the reminder setting as false and goes straight on to showUpPic
						// without checking the box.
						mSpUtil.setGetIsRemind(false);
						showUpPic(SecFragmentsActivity.this);
					}
				});

		builder.create().show();

	}

	/**
	 * 显示对话框
	 * 
	 * @param context
	 */
	public void showUpPic(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("上传图片  " + picActive.getTopic());
		builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				// 拍照
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Creates the directory tree on first use so the camera has a place to write.
				File dir = new File(MyAvatarDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file;

				// A fixed file name, so each capture overwrites the previous one.
				file = new File(dir, "photoTutu.png");

				filePath = file.getAbsolutePath();

				Uri imageUri = Uri.fromFile(file);

				// EXTRA_OUTPUT makes the camera write the full image to this file, which is why
				// the request-code-1 branch reads the file rather than the returned intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				startActivityForResult(openCameraIntent, 1);

			}
		});

		
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 相册
				Intent openAlbumIntent = new Intent();
				// Below API 19 the gallery is opened with GET_CONTENT, from 19 on with PICK; both
				// answer under request code 2.
				if (Build.VERSION.SDK_INT < 19) {
					openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					openAlbumIntent.setAction(Intent.ACTION_PICK);
				}

				openAlbumIntent
						.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
				startActivityForResult(openAlbumIntent, 2);
			}
		});
		builder.create().show();
	};

	private String picPath = Environment.getExternalStorageDirectory()
			+ "/ZhenXGet/Images/photoTutu.png"; // 选中图片的文件路径

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on resultCode first: RESULT_CANCELED returns at once without calling super,
		// RESULT_OK dispatches on requestCode, and any other code only reaches super.
		switch (resultCode) {
		case RESULT_CANCELED:
			return;

		case RESULT_OK:
			switch (requestCode) {

			// Ignores data and rebuilds the path of the file the camera wrote, then hands it to
			// SelectPicActivity.
			case 1: {
				System.out.println("测试照相返回");
				String fileName = "photoTutu.png";
				Uri imagenuri = Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory()
								+ "/ZhenXGet/Images", fileName));
				picPath = Environment.getExternalStorageDirectory()
						+ "/ZhenXGet/Images/photoTutu.png";
				Intent intent = new Intent(this, SelectPicActivity.class);
				intent.putExtra("path", picPath);
				startActivityForResult(intent, 4);

				break;
			}

			case 2:
				// A null intent from the gallery leaves the screen unchanged.
				if (data != null) {
					Uri uri = data.getData();

					try {
						String[] projection = { MediaStore.Images.Media.DATA };

						// The picked image's file path is read from the MediaStore DATA column.
						// SelectPicActivity opens only with an accepted path.
						Cursor cursor = managedQuery(uri, projection, null, null,
								null);
						if (cursor != null) {
							int colunm_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							System.out.println("@@@@" + colunm_index);

							// On an empty cursor moveToFirst fails and getString throws, and a
							// null DATA value makes endsWith throw; both land in the catch below
							// and show alert().
							cursor.moveToFirst();

							String path = cursor.getString(colunm_index);

							System.out.println("path" + path);

							// The suffix test is case-sensitive and accepts only "jpg" or "png".
							// Other paths show alert() and open nothing.
							if (path.endsWith("jpg") || path.endsWith("png")) {
								 // Replaces the default camera path so SelectPicActivity receives
								 // the gallery file.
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

					Intent intent = new Intent(this, SelectPicActivity.class);
					intent.putExtra("path", picPath);
					startActivityForResult(intent, 4);
				}

				break;

			// The returned intent is reused and retargeted at SelectPicActivity, so its data and
			// extras pass through unchanged.
			case 3:
				if (data != null) {
					Log.e("crop返回后的URI", data.getData().toString());

					data.setClass(this, SelectPicActivity.class);
					startActivityForResult(data, 4);
				} else {
					return;
				}

				break;
			case 4:
				Log.i("", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				// commitAllowingStateLoss because onActivityResult can run before onResume while
				// the state is still saved, where commit would throw IllegalStateException.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_lf, deseFragment).commitAllowingStateLoss();
				ivMoreTv.setText("按热度");
				ivMoreRank.setVisibility(View.VISIBLE);
				ivMore.setVisibility(View.GONE);
				// Leaves the title bar as the listener's first branch does, so the next tap
				// returns to rankHallFragment.
				isHot = false;
				break;

			default:
				break;

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Example: cropImage(uri, 200, 300, 3) asks for a 200 by 300 JPEG matching the 2:3 aspect, and
	 * its OK result reaches case 3 of onActivityResult.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);//裁剪后的长宽比例
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// return-data true makes the crop result carry the bitmap in the returned intent's extras,
		// which case 3 forwards as is.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
		System.out.println("返回3结果");
	}

	public static Bitmap getLoacalBitmap(String url) {
		// try-with-resources closes the stream on every path; an IOException such as a missing
		// file yields null, and decodeStream also returns null for data it cannot decode.
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shown for any rejected or unreadable gallery pick; its only button just dismisses.
	 */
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
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the call in onPause so MobclickAgent sees when this screen is visible.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memo://用户协议和版权信息
			Intent intent=new Intent(SecFragmentsActivity.this, DocumentActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies the shared fields from TuTuMyPic and sets defeat, isexpired, scored and bits to fixed
	 * zero values.
	 */
	public TuTuPic  tuTuMyPic2tuTuPic(TuTuMyPic tuTuMyPic){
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
			// A null or empty uid leaves the uid unset; a non-numeric one such as "a1" is logged
			// and skipped, while "42" sets 42.
			if(null!=tuTuMyPic.getUid()&&!tuTuMyPic.getUid().equals(""))
			    tuTuPic.setUid(Integer.parseInt(tuTuMyPic.getUid()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		tuTuPic.setDefeat(0);
		tuTuPic.setDescription(tuTuMyPic.getDescription());
		tuTuPic.setIsexpired(0);
		tuTuPic.setScored("0");
		tuTuPic.setBits(0);
		tuTuPic.setLocation(tuTuMyPic.getLocation());
		return tuTuPic;
	}

	/**
	 * 回到最初界面
	 */
	@Override
	public void onBackPressed() {
		// A press with the flag set only returns to rankHallFragment and clears it; a later press
		// with the flag false falls through to super and finishes.
		if(flagIsDeseRank){
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_lf, rankHallFragment).commit();
		Log.e(TAG, "xxxxxxxxxxxxxxx"+flagDeseRankPosition);
		flagIsDeseRank=false;
		}else{
			super.onBackPressed();
		}
	}
}
