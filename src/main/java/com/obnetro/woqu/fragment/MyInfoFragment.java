/*
 * Drives a profile screen that shows the user's id, nickname, avatar and follower and following
 * counts. It lets the user edit the nickname, replace the avatar with a camera or gallery picture
 * passed through the system crop, and bind or unbind a phone number with an SMS code and a
 * 60-second resend countdown. initFragmentView must inflate the layout before initFragmentData
 * looks up the views, and every later method relies on those fields. Each server call is signed
 * with the current Unix second and ck = MD5Encrypt(seconds + strUkey). Callbacks update the views,
 * the shared ProgressDialog pd and a Handler, and submitChanges reports the result to the host
 * activity through myCallBackListener.
 */
package com.obnetro.woqu.fragment;

import android.app.Activity;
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.NormalFragmentTitleActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.TutuPicConstants;
import com.obnetro.woqu.entity.UserInfo;
import com.obnetro.woqu.util.ClassPathResource;
import com.obnetro.woqu.util.HttpClient;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.ImageTools;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.obnetro.woqu.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the follower and following rows, the nickname button, the
 * avatar image and the captcha, bind and unbind buttons; onClick dispatches on the view id.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private static final String TAG = "MyInfoFragment";
	private RelativeLayout myInfoNameButton;
	/**
	 * Local file of the avatar to upload; the camera, gallery and crop results set it, and
	 * updateMyPic and the handler's case 1 read it.
	 */
	private String picPath;
	/**
	 * Captcha countdown, recreated on every valid request; sendvrycode stops it early when the
	 * server rejects the request.
	 */
	private MyCount mc;
	private ImageView myInfoPic;
	private RelativeLayout myInfoBandButton;
	private RelativeLayout hasbandinfo;

	private Button removeBandButton;
	private Button getCaptcha;
	private Button bandButton;
	private TextView myPhone;
	private EditText phoneText;
	private EditText captcha;
	private EditText passWord;
	private ProgressDialog bindDialog;
	private ProgressDialog unbindDialog;
	private EditText myInfoName;
	private TextView myInfoId;



    /**
     * The camera writes photoTutu.png here, while onActivityResult rebuilds the same path from
     * getExternalStorageDirectory(), so both must resolve to the same folder for the crop to find
     * the photo.
     */
    public String MyAvatarDir = "/sdcard/ZhenXGet/Images/";

    private LinearLayout myFunsLl;
	private LinearLayout myConcernLl;
	private TextView myFunsTv;
	private TextView myConcernTv;
	/**
	 * Only handler case 1 sets this, after an avatar upload succeeds; submitChanges reads it to
	 * tell an untouched profile from one with only a new avatar.
	 */
	private boolean hasChange=false;//头像是否修改过了
	private SharePreferenceUtil mSpUtil;
	/**
	 * Taken once in initFragmentData and compared with the edited text in submitChanges; it is not
	 * refreshed after a successful report.
	 */
	private String tempName;//上次名字

	/**
	 * Handler code for user-info results; the handler uses code 1 for a finished avatar upload.
	 */
	private final int MSG_FIRST_SETHEAD = 4;
	


	@Override
	public View initFragmentView(LayoutInflater inflater) {

		// The layout is inflated with no parent, and the result is kept in view because every
		// later lookup goes through it.
		view = View.inflate(getActivity(), R.layout.fragment_detail_myinfo,
				null);
		return view;
	}

	@Override
	public void initFragmentData(Bundle savedInstanceState) {
		// Must run after initFragmentView, since every findViewById call uses the inflated view
		// field.
		myInfoId = (TextView) view.findViewById(R.id.myinfo_myid_tv);
		myFunsTv = (TextView) view.findViewById(R.id.myinfo_head_myfuns_tv);
		myConcernTv = (TextView) view.findViewById(R.id.myinfo_head_myconcern_tv);
		myFunsLl = (LinearLayout) view.findViewById(R.id.myinfo_head_myfuns_ll);
		myConcernLl = (LinearLayout) view.findViewById(R.id.myinfo_head_myconcern_ll);
		myFunsLl.setOnClickListener(this);
		myConcernLl.setOnClickListener(this);
		myInfoName = (EditText) view.findViewById(R.id.myinfo_myname_tv);
        // Tapping the name field only makes the cursor visible; the keyboard and cursor placement
        // are handled by the nickname button instead.
        myInfoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               myInfoName.setCursorVisible(true);
            }
        });
		myInfoPic = (ImageView) view.findViewById(R.id.myinfo_mypic_iv);
		myInfoNameButton = (RelativeLayout) view
				.findViewById(R.id.myinfo_myname_bt);

		myInfoNameButton.setOnClickListener(this);
		myInfoBandButton = (RelativeLayout) view
				.findViewById(R.id.myinfo_bandphone_bt);
		//未认证
		moreinfo = (LinearLayout) view.findViewById(R.id.moreinfo);
		//已认证
        hasbandinfo = (RelativeLayout) view.findViewById(R.id.hasbandinfo);
		phoneText = (EditText) view.findViewById(R.id.phone);
		captcha = (EditText) view.findViewById(R.id.captcha);
		passWord = (EditText) view.findViewById(R.id.password);

		getCaptcha = (Button) view.findViewById(R.id.getcaptcha);
		getCaptcha.setOnClickListener(this);
		bandButton = (Button) view.findViewById(R.id.band_button);
		bandButton.setOnClickListener(this);
		removeBandButton = (Button) view.findViewById(R.id.remove_band);
		removeBandButton.setOnClickListener(this);
		myPhone = (TextView) view.findViewById(R.id.myphone);

		mApplication = (BaseApplication) getActivity().getApplication();
		mSpUtil = mApplication.getSpUtil();
		// The id label comes from the static strUid, so it shows whatever the application holds at
		// this moment.
		myInfoId.setText("沃趣号：" + BaseApplication.strUid);
		myInfoName.setText(mSpUtil.getMyName());
		tempName = myInfoName.getText().toString();//用于判断名字是否修改过了
		myInfoPic.setOnClickListener(this);
		//设置头像
		File file=new File(Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse/myPic.png");
		if(file.exists()){
			Bitmap bm=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse/myPic.png");
			if(bm!=null){
				// The file is decoded a second time here rather than reusing bm; both decodes read
				// the same path.
				myInfoPic.setImageBitmap(getRoundedCornerBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse/myPic.png")));
			}	
		}
		// Opens the binding form; getPackageList hides it again once the server reports a bound
		// number.
		myInfoBandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                moreinfo.setVisibility(View.VISIBLE);

            }
        });
		// pd must exist before pdShow or pdDismiss can act; both helpers do nothing while pd is
		// null.
		initPd();//初始化dialog
		//包信息
		getPackageList();
		//个人信息
		initMyUserInfo();

	}

	private void initMyUserInfo() {
		// The counts come back through the callback, which builds a message and calls
		// handleMessage directly, so the update runs on the callback's thread instead of going
		// through the message queue.
		UserInfo.getInstence().getUserInfoEntity(BaseApplication.strUid, new UserInfo.OnUserInfoBackLinstener() {
			@Override
			public void userInfoBack(int errno, UserInfo userInfo) {
					if(handler != null){
						Message msg = handler.obtainMessage();
						msg.what = MSG_FIRST_SETHEAD;
						msg.obj = userInfo;
						handler.handleMessage(msg);
					}
			}
		});
	}

	/**
	 * Starts the system crop activity with a 2:2 (square) frame at outputX by outputY. Because
	 * return-data is true, the crop result may carry the bitmap in the extras under "data", which
	 * onActivityResult falls back to. requestCode routes that result back.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        /*
         * @param aspectX,aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
         * * @param outputX,outputY 是裁剪图片的宽高
         */
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);  // 裁剪框比例
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", outputX);  // 输出图片大小
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // 关闭人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
        System.out.println("返回3结果");
    }

    /**
     * Unbinding is signed like every other request: with t = 1234 and ukey k, ck is
     * MD5Encrypt("1234k"). The method returns without a request when either credential is null,
     * and it leaves unbindDialog open in that case.
     */
    public void unbindmob() {
        if (null == BaseApplication.strUid || null == BaseApplication.strUkey) {
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);

        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);    //生成ck

        String urlUnbindmob = "http://api.service.example/tutu/unbindmob";
        // The number sent is the bound number shown in myPhone, not the input field, and it is
        // appended without encoding.
        String urlDoUnbindmob = urlUnbindmob + "?uid=" + BaseApplication.strUid + "&mobile=" + myPhone.getText().toString()
                + "&t=" + currentTimeStr + "&ck=" + ckStr;
        HttpClient.HttpGet(BaseApplication.getInstance(), urlDoUnbindmob, new HttpClient.HttpGetCallBack() {
            @Override
            public void HttpGetCallBackSuccess(JSONObject json) {
                System.out.println("unbindmob" + json.toString());
                try {
                    int errno = json.getInt("errno");
                    // On failure the dialog is closed and an error toast shown. On success
                    // getPackageList re-reads the binding state so the panels switch back. A
                    // response without errno only prints the exception, and the dialog stays open.
                    if (errno != 0) {
                        unbindDialog.dismiss();
                        T.showShort(getActivity(), "解除绑定失败");
                    } else {
                        T.showShort(getActivity(), "解除绑定成功");
                        getPackageList();
                        unbindDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the phone, password and SMS code over https; each value goes through Uri.encode so
     * characters like & or spaces cannot split the query string.
     */
    public void dobindmob() {
        if (null == BaseApplication.strUid || null == BaseApplication.strUkey) {
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);

        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);    //生成ck

        String urlDobindmob = "https://api.service.example/tutu/dobindmob";
        String urlDoDobindmob = urlDobindmob + "?uid=" + BaseApplication.strUid + "&mobile=" + Uri.encode(phoneText.getText().toString())
                + "&psw=" + Uri.encode(passWord.getText().toString()) + "&vcode=" + Uri.encode(captcha.getText().toString())
                + "&t=" + currentTimeStr + "&ck=" + ckStr;
        HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoDobindmob, new HttpNativeClient.HttpNativeGetCallBack() {
            @Override
            public void HttpGetCallBackSuccess(JSONObject json) {
                System.out.println("sendvrycode" + json.toString());
                try {
                    int errno = json.getInt("errno");
                    // Shows the server's msg when there is one, otherwise a generic failure text.
                    if (errno != 0) {
                        bindDialog.dismiss();
                        if (json.has("msg")) {
                            T.showShort(getActivity(), json.getString("msg"));
                        } else {
                            T.showShort(getActivity(), "绑定失败");
                        }

                    } else {
                        // Success shows no toast; getPackageList fetches boundmobile again, which
                        // shows the bound panel with the new number.
                        getPackageList();
                        bindDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Called right after the countdown starts. The timer keeps running when the server accepts,
     * and a rejection shows the server's msg and resets the button.
     */
    public void sendvrycode(String strMobile) {
        if (null == BaseApplication.strUid || null == BaseApplication.strUkey) {
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);

        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);    //生成ck

        String urlSendvrycode = "http://api.service.example/tutu/sendvrycode";
        String urlDoSendvrycode = urlSendvrycode + "?uid=" + BaseApplication.strUid + "&mobile=" + strMobile
                + "&t=" + currentTimeStr + "&ck=" + ckStr;
        HttpClient.HttpGet(BaseApplication.getInstance(), urlDoSendvrycode, new HttpClient.HttpGetCallBack() {
            @Override
            public void HttpGetCallBackSuccess(JSONObject json) {
                System.out.println("sendvrycode" + json.toString());
                try {
                    int errno = json.getInt("errno");
                    if (errno != 0) {
                        T.showShort(getActivity(), json.getString("msg"));
                        // CountDownTimer.cancel does not call onFinish, so it is called by hand to
                        // restore the button text and make it clickable again.
                        if (mc != null) {
                            mc.cancel();
                            mc.onFinish();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.remove_band:
				// The confirmation cannot be dismissed by tapping outside it. Only the positive
				// button creates unbindDialog and starts the request, and unbindmob later
				// dismisses it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("确定要解除绑定？");
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unbindDialog = ProgressDialog.show(getActivity(), null, "页面加载中，请稍后..");
						unbindmob();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
				break;
			case R.id.getcaptcha:
				String phone= phoneText.getText().toString();
				// An invalid number only shows a toast. A valid one starts a 60000 ms countdown
				// that ticks every 1000 ms, disables the button and requests the code.
				if(!ClassPathResource.isMobileNO(phone)){
					Toast.makeText(getActivity(), "请正确填写手机号，我们将向您发送一条验证码短信", Toast.LENGTH_SHORT).show();
				}
				if(ClassPathResource.isMobileNO(phone)){
					mc=new MyCount(60000, 1000);
					mc.start();
					getCaptcha.setClickable(false);
                    sendvrycode(phone);
				}
				Log.i(TAG,""+phone);
				break;
			case R.id.band_button:

				// The progress dialog goes up before the request, and dobindmob dismisses it on
				// either errno branch.
				bindDialog = ProgressDialog.show(getActivity(),null,"页面加载中，请稍后..");
                dobindmob();
				break;

			case R.id.myinfo_mypic_iv:

                showUpPic(getActivity());

				break;
			case R.id.myinfo_head_myfuns_ll://我的粉丝
				// Both rows open the same title activity and pick the list through the "type"
				// extra, "myfuns" or "myconcern".
				Intent intent=new Intent(getActivity(),NormalFragmentTitleActivity.class);
				intent.putExtra("type", "myfuns");
				getActivity().startActivity(intent);
				break;
			case R.id.myinfo_head_myconcern_ll://我的关注
				Intent intentConcern=new Intent(getActivity(),NormalFragmentTitleActivity.class);
				intentConcern.putExtra("type", "myconcern");
				getActivity().startActivity(intentConcern);
				break;
			case R.id.myinfo_myname_bt://修改
				myInfoName.setCursorVisible(true);
				// Puts the cursor after the last character and asks the input method to show the
				// keyboard for the name field, but only when the input method reports it is
				// active.
				myInfoName.setSelection(myInfoName.getText().length());//移动光标置最后
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.showSoftInput(myInfoName, 0);
				}
				break;
			case R.id.myinfo_myname_tv:
				myInfoName.setText("");
				break;


			default:
				break;
		}
	}

    /**
     * Despite the endpoint, only data.boundmobile and data.mobile are read. boundmobile == 1 shows
     * the bound panel, hides the form and displays the number. Any other value hides the bound
     * panel and leaves the form as the band button set it.
     */
    public void getPackageList() {
        if (null == BaseApplication.strUid || null == BaseApplication.strUkey) {
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;// 秒
        String currentTimeStr = String.valueOf(currentTime);

        System.out.println("系统时间戳 " + currentTimeStr);
        Log.i("", "系统时间戳 " + currentTimeStr);

        String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);


        String urlGetAct = "http://api.service.example/tutu/listproppackage";
        String urlDoGet = urlGetAct + "?uid=" + BaseApplication.strUid + "&t=" + currentTimeStr + "&ck=" + ckStr+"&plat=2";
        System.out.println("最后的url " + urlDoGet);
        // A nonzero errno shows a busy message and leaves the panels unchanged.
        HttpNativeClient.getInstance().HttpGet(BaseApplication.getInstance(), urlDoGet, new HttpNativeClient.HttpNativeGetCallBack() {
            @Override
            public void HttpGetCallBackSuccess(JSONObject json) {
                System.out.println("返回包的json" + json.toString());
                try {
                    int errno = json.getInt("errno");
                    if (errno != 0) {
                        T.showShort(getActivity(), "系统繁忙");
                    } else {
                        JSONObject jsData = json.getJSONObject("data");
                        hasBoundMob = jsData.getInt("boundmobile") == 1;
						if (hasBoundMob){
							hasbandinfo.setVisibility(View.VISIBLE);
							moreinfo.setVisibility(View.GONE);
							String mobileStr=jsData.getString("mobile");//手机号
							myPhone.setText(mobileStr);
						}else{
							hasbandinfo.setVisibility(View.GONE);
						}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


	
	/**
	 *调用手机拍照和图库
	 */
	public void showUpPic(Context context){
		// Offers two buttons: negative starts the camera and positive the gallery. Both results
		// return to onActivityResult through their request codes.
		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setTitle("上传头像");
		builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The folder must exist before the camera writes there. With EXTRA_OUTPUT the full
                // photo goes to photoTutu.png, so the result reads the file instead of the
                // returned Intent.
                File dir=new File(MyAvatarDir);
                if(!dir.exists()){
                    dir.mkdirs();
                }
                File file=new File(dir,"photoTutu.png");
                Uri imageUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, TutuPicConstants.REQUESTCODE_UPLOADAVATAR_CAMERA);
			}
		});
		builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent openAlbumIntent = new Intent();
				// Below API 19 the gallery is opened with ACTION_GET_CONTENT, otherwise with
				// ACTION_PICK; both target external image content.
				if (Build.VERSION.SDK_INT < 19) {
					openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					openAlbumIntent.setAction(Intent.ACTION_PICK);
				}
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, TutuPicConstants.REQUESTCODE_UPLOADAVATAR_LOCATION);
			}
		});
		builder.create().show();
	}
	/* 接收activityResult参数 */
	@Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The avatar flow runs in up to three rounds: a camera or gallery result starts a crop,
		// and the crop result saves the image and uploads it.
		switch (requestCode) {
		case TutuPicConstants.REQUESTCODE_UPLOADAVATAR_CAMERA:
		    // A cancelled camera shot skips the crop and falls through to super.onActivityResult.
		    if (resultCode != Activity.RESULT_OK) break;
		    System.out.println("测试照相返回");
		    Uri uri = null;

		    String fileName="photoTutu.png";
            // Rebuilds the URI of the file the camera just wrote and crops it to 200 by 200.
            uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
					             + "/ZhenXGet/Images", fileName));
			picPath = Environment.getExternalStorageDirectory()
					+"/ZhenXGet/Images/photoTutu.png";
            cropImage(uri, 200, 200, TutuPicConstants.REQUESTCODE_UPLOADAVATAR_CROP);
			break;
		case TutuPicConstants.REQUESTCODE_UPLOADAVATAR_LOCATION:
			if (data != null) {
				// The gallery URI is resolved to a file path through the DATA column. Only paths
				// ending in jpg or png become picPath; others show alert(). Any exception is
				// swallowed, and the crop still starts with the content URI either way.
				uri = data.getData();
				try {
					String[] projection = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = getActivity().managedQuery(uri, projection, null, null,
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

						}
					} else {
					    alert();
					}
				} catch (Exception e) {

				}
				
				Log.e("测试相册返回前", "测试相册返回前");

				cropImage(uri, 200, 200, TutuPicConstants.REQUESTCODE_UPLOADAVATAR_CROP);

			}

			break;
		case TutuPicConstants.REQUESTCODE_UPLOADAVATAR_CROP:
		    // A crop with no returned Intent does nothing and falls through to
		    // super.onActivityResult.
		    if( data != null) {

                // Without a network the crop is dropped before anything is saved or uploaded.
                if(!BaseApplication.isHaveInternet(getActivity())) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                    pdDismiss();
                    break;
                }
            pdShow();

            Bitmap photo = null;
            Uri photoUri = null;

            // First attempt: decode a file from the path of the returned URI.
            if (data.getData() != null) {
                System.out.println(data.getData()+"data");
                photoUri = data.getData();
            }

            if (photoUri != null) {
                photo = BitmapFactory.decodeFile(photoUri.getPath());
                Log.e("first", "first");
            }
            // Fallback: take the bitmap the crop put in the extras under "data", which cropImage
            // requested with return-data.
            if (photo == null) {
            	Bundle extra = data.getExtras();
            	if (extra != null) {
	                Log.e("second", "second");
	                photo = (Bitmap) extra.get("data");
	                ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                photo.compress(Bitmap.CompressFormat.JPEG, 30, stream);
	    			 String path = Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse";
		    			// Both branches save to ImagesUse as myPic and set picPath to myPic.png,
		    			// the same file initFragmentData loads, so the new avatar is shown on
		    			// later launches too.
		    			ImageTools.savePhotoToSDCard(photo, path, "myPic");
		    			picPath = Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse/myPic.png";
            	}
    		
            } else {
                ImageTools.savePhotoToSDCard(photo, Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse", "myPic");
                picPath = Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse/myPic.png";
            }
		    Log.i(TAG, "xxxxxxxxxxxxxxx"+picPath);
			pdShow();
			// The upload callback posts code 1, which dismisses pd and shows the rounded picture.
			updateMyPic(picPath);
			break;
		}
			// Returning here keeps handled crop results away from super.onActivityResult; every
			// other path reaches it.
			return;
		default:
			break;
		}
		 super.onActivityResult(requestCode, resultCode, data);
		

	}
	private void alert() {
		// Only informs the user; the OK button just closes the dialog.
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("您选择的不是有效的图片").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {


							}
						}).create();
		dialog.show();
	}

	/**
	 * Case 1 runs after an avatar upload, and MSG_FIRST_SETHEAD after user info arrives.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pdDismiss();
				// Decodes picPath again rather than reusing the uploaded bitmap, then marks the
				// avatar as changed for submitChanges.
				myInfoPic.setImageBitmap(getRoundedCornerBitmap(BitmapFactory.decodeFile(picPath)));

				hasChange=true;
				break;
			case MSG_FIRST_SETHEAD:
				UserInfo userInfo = (UserInfo) msg.obj;
				// Appends the same unit text to both the follower and the following count.
				myFunsTv.setText(userInfo.getFuns()+"个人");
				myConcernTv.setText(userInfo.getConcern()+"个人");
				break;
			default:

				break;
			}
		};
	};

	/**
	 * Stays null until the first successful getPackageList response.
	 */
	private Boolean hasBoundMob;

	private LinearLayout moreinfo;

	private BaseApplication mApplication;
    private ProgressDialog pd;
	private void initPd(){
		// Not cancelable, so the user cannot dismiss it while an upload or nickname report is
		// running.
		pd=new ProgressDialog(getActivity());
		pd.setMessage("Loading...");
		pd.setCancelable(false);
	}
    private void pdShow(){
    	// The isShowing checks make repeated calls harmless; the crop path calls pdShow twice.
    	if(pd!=null&&!pd.isShowing()){
    		pd.show();
    	}
    }
    private void pdDismiss(){
    	if(pd!=null&&pd.isShowing()){
    		pd.dismiss();
    	}
    }

	@Override
    public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The host activity implements this. Flag 0 means nothing changed, and flag 1 means a change
	 * was saved.
	 */
	public interface myCallBackListener{
		void myCallBack(int flag,String name);
	}
	public void submitChanges(){
		// Does nothing unless the host implements the listener. Checks run in order: blank name,
		// unchanged name with no new avatar (flag 0), changed name (save, then report to the
		// server), and finally only the avatar changed (flag 1 right away). Example: tempName "a"
		// and field "a " with hasChange false fails the equals test, so the trimmed "a" is saved
		// and reported.
		if (getActivity() instanceof myCallBackListener) {
			if(myInfoName.getText().toString().trim().length()==0){
				T.showShort(getActivity(), "昵称不能为空");
			}else if(tempName.equals(myInfoName.getText().toString())&&!hasChange){ //名字和头像都未修改
				((myCallBackListener)getActivity()).myCallBack(0, myInfoName.getText().toString());
				Log.i("MyInfoFragment","----------------------nosame");
			}else if(!tempName.equals(myInfoName.getText().toString())){ //判断与上一次名字是否一致
				mSpUtil.setMyName(myInfoName.getText().toString().trim());
				reportNickName(myInfoName.getText().toString().trim());
			}else{
				((myCallBackListener)getActivity()).myCallBack(1,myInfoName.getText().toString().trim());
			}

		}
	}
	//图片切圆角
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The output is a transparent ARGB canvas the size of the source, with only the cut-out
		// square drawn into it.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		int x=bitmap.getWidth();
		int y=bitmap.getHeight();
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		// Picks a square whose side is the shorter dimension and places it at the bottom or right
		// end. For 100x150, top = 50 gives rect (0,50,100,150); for 150x100, left = 50 gives rect
		// (50,0,150,100).
		if( x<= y){
			//以x为左右两边
			right = x;
			bottom = x;
			top = y - right;
		}else{
			bottom = y;
			right = y;
			left = x - right;
		}
		final Rect rect = new Rect(left, top, left + right, top + bottom);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		// The radius is side·√2/2; for side 100 that is sqrt(20000)/2 ≈ 70. That is more than half
		// the side, so the corners are scaled down to fit and the mask becomes a circle.
		int roundPx = (int)(Math.sqrt(right*right*2.0)/2.0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the round mask was drawn. Using the same src and
		// dst rect keeps the square where it is and leaves the rest transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

//提交昵称
	public void reportNickName(String nick) {
		String nickThis = "";
		// pd is shown before the checks, so an early return on missing credentials leaves it
		// showing. The nickname is UTF-8 URL-encoded; if encoding fails, nickThis stays empty.
		pdShow();
		try {
			nickThis = URLEncoder.encode(nick, "UTF-8");
			Log.i(TAG,""+nickThis);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (null == BaseApplication.strUid || null == BaseApplication.strUkey) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;// 秒
		String currentTimeStr = String.valueOf(currentTime);

		System.out.println("系统时间戳 " + currentTimeStr);
		Log.i(TAG,"系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);

		String urlReportNickName = "http://api.service.example/tutu/report";
		// The token comes from the shared-preference helper's getBaiduId, and nick carries the
		// encoded name.
		String urlDoReportNickName = urlReportNickName + "?uid=" + BaseApplication.strUid + "&t=" + currentTimeStr + "&ck=" + ckStr+"&plat=2&token="+
				BaseApplication.getInstance().getSpUtil().getBaiduId()+"&nick="+nickThis;
		System.out.println("最后的url " + urlDoReportNickName);
		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoReportNickName, new HttpNativeClient.HttpNativeGetCallBack() {
			@Override
			public void HttpGetCallBackSuccess(JSONObject json) {
				Log.e("---------nick",json.toString());
				// Any reply, whatever its errno, reports flag 1 with the current field text and
				// closes pd, but only while the fragment is attached to an activity.
				if((myCallBackListener)getActivity()!=null){
					((myCallBackListener)getActivity()).myCallBack(1,myInfoName.getText().toString());
					pdDismiss();
					Log.i("MyInfoFragment","----------------------same");
				}
			}
		});
	}
	/**
	 * 上传头像
	 * @param path 头像地址
	 */
	public void updateMyPic(String path){
		// Signs like the other calls but sends no null check first. On success it posts code 1
		// through sendMessage, so the avatar refresh goes through the handler's queue.
		long currentTime = System.currentTimeMillis() / 1000;
		String currentTimeStr = String.valueOf(currentTime);
		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);
		String uploadalbum = "http://img.service.example/up.php?ptype=avatar";
		UploadUtil.uploadMyPic(BaseApplication.getInstance(), path, uploadalbum, BaseApplication.strUid, currentTimeStr,ckStr, new UploadUtil.uploadAlbumCallback() {
			@Override
			public void uploadAlbumSuccess(JSONObject json) {
				Log.e("MyInfoFragment","上传头像"+json.toString());
				Message msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Requests the user's own record, with uids equal to uid; the reply is only logged.
	 */
	public void listUserInfo() {
		if (null == BaseApplication.strUid || null == BaseApplication.strUkey) {
			return;
		}
		long currentTime = System.currentTimeMillis() / 1000;// 秒
		String currentTimeStr = String.valueOf(currentTime);

		System.out.println("系统时间戳 " + currentTimeStr);
		Log.i(TAG,"系统时间戳 " + currentTimeStr);

		String ckStr = MainActivity.MD5Encrypt(currentTimeStr + BaseApplication.strUkey);

		System.out.println("计算的ck " + ckStr);
		System.out.println("uid " + BaseApplication.strUid);

		String urlReportNickName = "http://api.service.example/tutu/listuserinfo?";
		String urlDoReportNickName = urlReportNickName+ "t=" + currentTimeStr + "&ck=" + ckStr + "&uid=" +BaseApplication.strUid
				+ "&uids="+BaseApplication.strUid;
		System.out.println("最后的url " + urlDoReportNickName);
		HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoReportNickName, new HttpNativeClient.HttpNativeGetCallBack() {
			@Override
			public void HttpGetCallBackSuccess(JSONObject json) {
				Log.e("---------myPic",json.toString());
			}
		});
	}

	/**
	 * Drives the captcha button label: seconds while counting, then the original text once
	 * finished.
	 */
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Also called directly by sendvrycode after cancel, so the button is restored whether
			// the countdown ends or the request is rejected.
			getCaptcha.setText("获取验证码");
			getCaptcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left: 59000 ms shows 59. A tick at exactly 60000 ms would show
			// 60, so that case is rewritten as 59.
			long second=millisUntilFinished/1000;
			getCaptcha.setText(String.valueOf(second)+"秒");
			if(second==60){
				getCaptcha.setText("59秒");
			}
		}
	}
	@Override
	public void onResume() {
		//更新粉丝数和关注数
		initMyUserInfo();
		super.onResume();
	}



}
