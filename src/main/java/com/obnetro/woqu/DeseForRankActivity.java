/*
 * Converts the shared TuTuMyPic list into TuTuPic objects for the fragment and runs a multi-step
 * upload flow. The flow goes reminder dialog, then source dialog, then onActivityResult, which
 * resolves an image path and passes it to the next screen. The title depends on the flag extra: 1
 * gives a fixed detail title, and any other value reads the topic from
 * SecFragmentsActivity.picActive. mSpUtil is taken from BaseApplication in onCreate and stores the
 * "don't remind again" choice.
 */
package com.obnetro.woqu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.base.BaseActivity;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.fragment.DeseForRankFragment;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts DeseForRankFragment over the pictures in the static tuTuMyPicsThis list, opened at the
 * index given by the "position" extra. It also offers the camera/album upload flow, which ends by
 * starting SelectPicActivity with request code 4.
 */
public class DeseForRankActivity extends BaseActivity {
	private static final String TAG = "DeseForRankActivity";
	private int position;

	/**
	 * Static, so callers fill it before starting this activity and it outlives any single
	 * instance. onCreate reads it once and does not clear it.
	 */
	public static ArrayList<TuTuMyPic> tuTuMyPicsThis = new ArrayList<TuTuMyPic>();
	public String filePath = "";
    /**
     * The default matches the file the camera branch writes. onActivityResult replaces it with
     * that same path or with the album selection before passing it on.
     */
    private String picPath = Environment.getExternalStorageDirectory() + "/ZhenXGet/Images/photoTutu.png";
	public  String MyAvatarDir = Environment.getExternalStorageDirectory()
			+ "/ZhenXGet/Images";

	private BaseApplication mApplication;
	private SharePreferenceUtil mSpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall);
		mApplication = (BaseApplication) getApplication();
		mSpUtil = mApplication.getSpUtil();
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent. It is given to the fragment as the starting
		// index into the converted list.
		position = intent.getIntExtra("position", 0);
		System.out.println("ccccccccccccccccccccccc"+tuTuMyPicsThis.toString());
		int flag = intent.getIntExtra("flag", 0);
		if (flag == 1) {
			showTitle("详情");
		} else {
			// Reached for any flag other than 1, including a missing extra, and needs
			// SecFragmentsActivity.picActive to be non-null. The value 15 is passed to showTitle
			// unchanged.
			showTitle(SecFragmentsActivity.picActive.getTopic(), 15);
		}
		DeseForRankFragment deseForRankF = new DeseForRankFragment();
		ArrayList<TuTuPic> listTuPics = new ArrayList<TuTuPic>();
		// Conversion keeps the list order, so position still points at the same picture after
		// mapping.
		for (TuTuMyPic mypic : tuTuMyPicsThis) {
			listTuPics.add(tuTuMyPic2tuTuPic(mypic));
		}
		deseForRankF.setTuPicList(listTuPics, position);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.hall_frame, deseForRankF).commit();
	}

	/**
	 * Copies field by field into the type the fragment takes. defeat and bits are always set to 0
	 * rather than copied.
	 */
	public TuTuPic tuTuMyPic2tuTuPic(TuTuMyPic tuTuMyPic) {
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
			// uid and my_score are parsed only when uid is non-empty. A non-numeric value is
			// caught and printed, and the remaining fields are still copied. If uid parses but
			// my_score does not, uid is set and my_score keeps its default.
			if (tuTuMyPic.getUid() != null && !tuTuMyPic.getUid().equals("")) {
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
		tuTuPic.setPeriod(tuTuMyPic.getPeriod());
		return tuTuPic;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 
	 * @desc:使用友盟进行统计
	 * 
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * First dialog of the upload flow. 确定 continues to showUpPic only when the agreement box is
	 * checked and otherwise shows a toast and stops. 不再提醒 stores false through setGetIsRemind and
	 * continues whatever the box state.
	 */
	public void showRemindPicker(final Context context) {

		// 温馨提示dialog
		final Context mContext = context;
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View dialogContent = LayoutInflater.from(context).inflate(
				R.layout.details_imageshow_dialog, null);
		builder.setView(dialogContent);
		builder.setTitle("                 温馨提示");

		final CheckBox isAgree = (CheckBox) dialogContent
				.findViewById(R.id.isAgree);
		TextView memo = (TextView) dialogContent.findViewById(R.id.memo);
		// Tapping the memo text opens DocumentActivity, independent of the checkbox.
		memo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeseForRankActivity.this, DocumentActivity.class));
			}
		});

		builder.setNegativeButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (!isAgree.isChecked()) {
					Toast.makeText(mContext, "请阅读并同意用户协议", Toast.LENGTH_SHORT)
							.show();
				} else {
					showUpPic(DeseForRankActivity.this);
				}
			}
		});

		builder.setPositiveButton("不再提醒", new OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mSpUtil.setGetIsRemind(false);
				showUpPic(DeseForRankActivity.this);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Second dialog, which picks the image source: the camera uses request code 1 and the album
	 * uses 2. onActivityResult routes on these numbers.
	 */
	public void showUpPic(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("上传图片  ");
		builder.setNegativeButton("拍照", new OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The camera output goes to external storage, so without mounted media the flow
				// stops with a toast before any directory is created.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					T.showShort(DeseForRankActivity.this, "nononosd");
					return;
				}
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File dir = new File(MyAvatarDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, "photoTutu.png");
				filePath = file.getAbsolutePath();
				Uri imageUri = Uri.fromFile(file);
				// EXTRA_OUTPUT makes the camera write the full image to photoTutu.png. Case 1
				// below therefore reads that fixed file and not the returned Intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, 1);
			}
		});
		builder.setPositiveButton("相册", new OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent openAlbumIntent = new Intent();
				if (Build.VERSION.SDK_INT < 19) {
					openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					openAlbumIntent.setAction(Intent.ACTION_PICK);
				}
				/* 设置文件类型 */
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				/* 调用startActivityForResult()来进入ALBUM_PICK模式 */
				startActivityForResult(openAlbumIntent, 2);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
		 // Only RESULT_OK results go through the switch. RESULT_CANCELED returns before the
		 // superclass call, and any other result code goes straight to super.
		 if (resultCode == RESULT_OK) {
	            switch (requestCode) {
	                case 1:
	                	Log.i(TAG, "进入xxxxxxx11");
	                	System.out.println("测试照相返回");
	                    Uri uri = null;
	                    String picName = "photoTutu.png";
	                    uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/ZhenXGet/Images", picName));
	                    // 直接跳转至选择文字调用
	                    picPath = Environment.getExternalStorageDirectory() + "/ZhenXGet/Images/photoTutu.png";
	                    Log.i(TAG, "进入SelectPicActivity");
	                    Intent intent = new Intent(DeseForRankActivity.this, SelectPicActivity.class); 
	                    intent.putExtra("path", picPath); 
	                    // When request code 4 comes back here it matches no case and falls through
	                    // to super.
	                    startActivityForResult(intent, 4);
	                    break;
	                case 2:
	                    if (data != null) {
	                        // The returned content URI is turned into a file-system path through
	                        // the MediaStore DATA column, because the next screen is given a path
	                        // string, not a URI.
	                        Uri albumUri = data.getData();
	                        try {
	                            // 获取相册的地址
	                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
	                            // 重点: 查询相册
	                            Cursor cursor = managedQuery(albumUri, filePathColumn, null, null, null);
	                            if (cursor != null) {
	                                // 获得用户选择的图片的索引值
	                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
	                                cursor.moveToFirst();
	                                // 最后根据索引值获取图片路径
	                                String path = cursor.getString(column_index);
	                                System.out.println("path"+path);
	                                // Only paths ending in jpg or png are handed on. Otherwise
	                                // the alert is shown and nothing starts.
	                                if (path.endsWith("jpg") || path.endsWith("png")) {
	                                    picPath = path;
	                                } else {
	                                    alert();
	                                    return;
	                                }
	                            } else {
	                                // A null cursor shows the same alert. The catch below also
	                                // turns a missing DATA column, or any other exception, into
	                                // that alert, so picPath is changed only after a valid path is
	                                // read.
	                                alert();
	                                return;
	                            }
	                        } catch (Exception e) {
	                            alert();
	                            return;
	                        }
	                        Log.e("测试相册返回前","测试相册返回前");
	                        Intent selectIntent = new Intent(DeseForRankActivity.this, SelectPicActivity.class); 
		                     selectIntent.putExtra("path", picPath); 
		                    startActivityForResult(selectIntent, 4);  
	                    }
	                    break;
	                case 3:
	                    // Forwards the returned Intent itself, retargeted at SelectPicActivity, so
	                    // its extras and data URI go along. It expects data.getData() to be
	                    // non-null, because that value is logged with toString().
	                    if (data != null) {
	                    	Log.i(TAG, "进入xxxxxxx");
	                    	Log.e("crop返回后的URI",data.getData().toString());
	                    	
	                    	  data.setClass(DeseForRankActivity.this, SelectPicActivity.class);
		   	                    startActivityForResult(data,4);
	                     
	                    } else {
	                        return;
	                    }
	                    break;
	            }
		 }
		 else if (resultCode == RESULT_CANCELED) {
			 return;
		 }
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	/**
	 * Shows an information-only dialog. Its button does nothing beyond the default dismissal.
	 */
	private void alert() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您选择的不是有效的图片")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                   	
                    }
                })
                .create();
        dialog.show();
    }
}
