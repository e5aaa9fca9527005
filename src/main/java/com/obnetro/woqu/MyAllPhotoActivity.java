/*
 * Shows the signed-in user's photos in a pull-to-refresh list and lets them add a new photo from
 * the camera or the gallery. On create it requests the list over HTTP, signed with uid, a seconds
 * timestamp and ck = MD5(timestamp + user key); the callback builds a MyPicListAdapter and routes
 * MSG_REFRESHLIST through the handler, which attaches the adapter, ends the refresh spinner and
 * shows the empty-state button when nothing came back. The upload path runs through
 * onActivityResult by request code: camera (1) or gallery (2) leads to cropImage (3), and the crop
 * result is saved as tutuCut before UpdatePicActivity is started (5). When that returns OK, this
 * activity finishes with RESULT_OK. picPath carries the chosen image path between these steps.
 */
package com.obnetro.woqu;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.adapter.MyPicListAdapter;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpClient;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.ImageTools;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.view.RefreshableListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyAllPhotoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "MyAllPhotoActivity";
    /**
     * The camera branch of showUpPic writes photoTutu.png into this directory; onActivityResult
     * case 1 rebuilds the same file path from the external storage directory rather than reading
     * this field.
     */
    public static String MyAvatarDir = "/sdcard/ZhenXGet/Images/"; // 头像存储的路径

    private ImageView ivMyPhoto;
    private LinearLayout llTitleLeft;
    private Button emptyPhotoMy;
    private MyPicListAdapter mAdapter;
    private RefreshableListView mPullListView;
    private View wholeView;
    private TuTuMyPic myPicThis;

    private SharePreferenceUtil spUtil;
    /**
     * Boxed flag from the "isactive" extra; it is compared with Boolean.TRUE.equals, so a null
     * value counts as false.
     */
    private Boolean isActive;
    /**
     * Set by the camera branch to the absolute path of photoTutu.png just before the camera is
     * launched.
     */
    public String filePath = "";// /storage/sdcard0/ZhenXGet/Images/filename.png
    // 这个字段对应刚才的图片保存地址

    private TextView myScoreTV, myCommentTV, myRankNumTV, myBeatTV, myCommentsNumTv, myScoreTitle;
    private LinearLayout myScoreCommentLl;
    private CustomDigitalClock remainTimeTv;
    private SharePreferenceUtil mSpUtil;// 数据存储引用
    private BaseApplication mApplication;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allmy_photo);
        mSpUtil = BaseApplication.getInstance().getSpUtil();
        mApplication = (BaseApplication) this.getApplication();
        mContext = this;
        isActive = getIntent().getBooleanExtra("isactive", false);

        // initView must run before the first load, because the response handler touches
        // mPullListView and emptyPhotoMy.
        initView();
        getMyAllPhoto(false);

    }

    UMSocialService mController;
    /**
     * Registers email, SMS and two Weixin handlers and sets the share text and image; it reads
     * myPicThis.getPic_url(), so myPicThis must already have been set by getMyPic, or this throws
     * a NullPointerException.
     */
    void setShare(){
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        //添加邮件
        EmailHandler emailHandler=new EmailHandler();
        emailHandler.addToSocialSDK();

        //添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID");
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID");
        // The second handler targets the circle feed, so plain chat and circle are both offered as
        // separate entries.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        //微信分享列表设置
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                  SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.TENCENT, SHARE_MEDIA.GENERIC);
        // 设置分享内容
        mController.setShareContent("这是我的战绩图！~");
        // 设置分享图片, 参数2为图片的url地址
        mController.setShareMedia(new UMImage(this, myPicThis.getPic_url()));
    }

    void initView() {
        llTitleLeft = (LinearLayout) findViewById(R.id.my_photo_title_left);
        llTitleLeft.setOnClickListener(this);
        emptyPhotoMy = (Button) findViewById(R.id.my_photo_empty_up);
        emptyPhotoMy.setOnClickListener(this);

        mPullListView = (RefreshableListView) findViewById(R.id.activity_myallphoto_list);
        mPullListView.setOnItemClickListener(new photoItemClickListener());
        // The spinner starts before any data arrives; MSG_REFRESHLIST ends it with
        // completeRefreshing once the first load returns.
        mPullListView.startRefreshing();

        mPullListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshableListView listView) {
                // Pull-to-refresh reloads the whole list; the new adapter replaces the old one
                // instead of appending to it.
                getMyAllPhoto(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_photo_title_left:
                finish();
                break;
            case R.id.my_photo_empty_up:
                // The empty-state button opens the same camera/gallery chooser used to start an
                // upload.
                showUpPic(this);
                break;
            default:
                break;
        }
    }

    public void showUpPic(Context context) {
        // 弹出一个android提供的AlertDialog，让用户选择
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("上传图片");
        // The negative button is the camera and the positive button is the gallery; each passes
        // its own request code to startActivityForResult.
        builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 调用照相机
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                // 调用照相机后将图片存储在指定文件夹中（存储的时候需要一个uri）
                // 创建对应的File对象
                File dir = new File(MyAvatarDir);// 构造一个文件夹
                // The directory must exist before the camera app is asked to write into it.
                if (!dir.exists()) {// 判断该文件夹是否存在，如果不存在，就新建
                    dir.mkdirs();
                }
                // A fixed file name, so each capture overwrites the last one; case 1 in
                // onActivityResult depends on this exact name.
                File file = new File(dir, "photoTutu.png");

                filePath = file.getAbsolutePath();// 得到该文件位置的绝对路径

                // 获得file的uri
                Uri imageUri = Uri.fromFile(file);

                // 设置图片的保存路径
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // 调用照相机
                startActivityForResult(openCameraIntent, 1); // REQ_TAKEPHOTO

            }
        });
        // 弹出sdcard选择
        builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent openAlbumIntent = new Intent();
                // Below API 19 the picker uses ACTION_GET_CONTENT, otherwise ACTION_PICK; both
                // target the external images content URI, and case 2 turns that URI back into a
                // file path.
                if (Build.VERSION.SDK_INT < 19) {
                    openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    openAlbumIntent.setAction(Intent.ACTION_PICK);
                }

                // 调用系统图库
                // 然后将在下面的onActivityResult进行判断
                openAlbumIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, 2); // 2是相册，后面使用到

            }
        });
        builder.create().show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are processed; RESULT_CANCELED returns without calling super, and
        // any other result code falls through to super.
        if (resultCode == Activity.RESULT_OK) {
            Uri originalUri;
            switch (requestCode) {
                case 1:// 相机返回的结果
                    System.out.println("测试照相返回");
                    // With EXTRA_OUTPUT set, the camera returns no data, so the URI is rebuilt
                    // from the known file location.
                    originalUri = Uri.fromFile((new File(Environment.getExternalStorageDirectory() + "/ZhenXGet/Images", "photoTutu.png")));
                    picPath = Environment.getExternalStorageDirectory() + "/ZhenXGet/Images/photoTutu.png";
                    Log.e("测试返回前", "测试返回前");
                    // 200x300 matches the 2:3 aspect ratio that cropImage requests, and request
                    // code 3 routes the cropped result back to case 3.
                    cropImage(originalUri, 200, 300, 3);
                    // 同样调用裁剪函数
                    // 主要是对uri的处理 原图
                    break;

                case 2:// 相册返回的结果
                    if (data != null) {
                        originalUri = data.getData();

                        try {
                            String[] projection = {MediaStore.Images.Media.DATA};
                            // Looks up the DATA column to turn the picked content URI into a file
                            // path; the cursor is managed by the activity.
                            Cursor cursor = managedQuery(originalUri, projection, null, null, null);
                            if (cursor != null) {
                                getContentResolver();
                                int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                cursor.moveToFirst();
                                String path = cursor.getString(colunm_index);
                                /***
                                 * 这里加这样一个判断主要是为了第三方的软件选择，比如：使用第三方的文件管理器的话，你选择的文件就不一定是图片了，
                                 * 这样的话，我们判断文件的后缀名 如果是图片格式的话，那么才可以
                                 */
                                if (path.endsWith("jpg") || path.endsWith("png")) {
                                    picPath = path;
                                    System.out.println(picPath);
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
                        cropImage(originalUri, 200, 300, 3);
                        // 同样调用裁剪函数
                        // 主要是对uri的处理 原图
                    }
                    break;
                // Result of UpdatePicActivity, started from case 3.
                case 5:// 上传成功
                    setResult(RESULT_OK);
                    finish();
                    break;

                // Crop result. A null data intent returns at the end of this case without calling
                // super.
                case 3:
                    // 裁剪成功之后会来到这里
                    if(data!=null){
                        pd = new ProgressDialog(this);// 弹出一个菊花对话框
                        pd.setMessage("Loading...");
                        pd.setCancelable(false);// 设置进度条是否可以按退回键取消
                        pd.show();

                        // With no network the dialog is dismissed and the upload step is skipped;
                        // the break reaches super.onActivityResult.
                        if (!BaseApplication.isHaveInternet(this)) {
                            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT)
                                    .show();

                            pd.dismiss();
                            break;
                        }
                        Bitmap photo = null;
                        Uri photoUri = null;

                            // First try: the crop result as a file URI; a decodable file is copied
                            // to ImagesUse as tutuCut, while picPath keeps the path set in case 1
                            // or 2.
                            if (data.getData()!=null){
                                photoUri=data.getData();
                                // 拿到裁剪后的图片地址
                            }
                            if (photoUri != null) {
                                photo = BitmapFactory.decodeFile(photoUri.getPath());// 对截取的进行解码
                                if (photo != null) ImageTools.savePhotoToSDCard(photo, Environment.getExternalStorageDirectory() + "/ZhenXGet/ImagesUse", "tutuCut");
                                Log.e("first","first");
                            }
                            // Fallback when no file could be decoded: with return-data true, the
                            // crop activity puts a small Bitmap in the extras under "data".
                            if (photo == null) {
                                Bundle extra = data.getExtras();//扩充
                                if (extra != null) {
                                    Log.e("second","second");
                                    photo = (Bitmap) extra.get("data");
                                    // 裁剪返回的图片数据

                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    photo.compress(Bitmap.CompressFormat.JPEG,
                                            30, stream);//图片质量
                                    String path = Environment.getExternalStorageDirectory()+"/ZhenXGet/ImagesUse";
                                    ImageTools.savePhotoToSDCard(photo, path, "tutuCut");
                                    // picPath now names the saved crop, so the check below passes
                                    // for this branch.
                                    picPath = Environment.getExternalStorageDirectory() + "/ZhenXGet/ImagesUse/tutuCut.png";

                                }
                            }
                        // Whenever some image path is known, the progress dialog is closed and the
                        // upload screen opens with request code 5, whose OK result finishes this
                        // activity.
                        if (picPath != null) {
                            // 存在这个图片就再做判断
                            Log.e("tutuPicCut",picPath);
                            long time = System.currentTimeMillis() / 1000;
                            String timeStr = String.valueOf(time);

                            // 计算ck
                            String ckStr = MainActivity.MD5Encrypt(timeStr + BaseApplication.strUkey);

                            if (Boolean.TRUE.equals(isActive)) {
                                String entity = "" + BaseApplication.getInstance().getSpUtil().getThemeAid();
                            }
                            pd.dismiss();
                            startActivityForResult(new Intent(this, UpdatePicActivity.class), 5);// 裁剪图已存为 tutuCut.png，交给上传页

                        }
                        break;
                    }
                    return;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop action on the given image with a fixed 2:3 crop box and an output of
     * outputX by outputY. return-data true asks for the result as an extras Bitmap, which case 3
     * uses when no file URI comes back. requestCode picks the onActivityResult branch.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// mUri是已经选择的图片Uri
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);
        // 裁剪区的比例
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        // 输出格式
        intent.putExtra("noFaceDetection", true);// 人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
        System.out.println("返回3结果");
    }

    /**
     * Reads only the bounds first, then keeps the aspect ratio at bitmapMaxWidth, e.g. 1200x1600
     * with max 600 gives newHeight 600*1600/1200 = 800. The sample size is round(1200/600) = 2,
     * the image is decoded at 600x800, scaled to exactly 600x800, recompressed and saved as
     * photoTutu under Images. A file that can't be decoded leaves outWidth 0, so the division
     * throws ArithmeticException.
     */
    private void getThumbUploadPath( String oldPath, int bitmapMaxWidth ) {
        // 首先得到新的宽高比例
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, options);

        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int newHeight = bitmapMaxWidth * outHeight / outWidth;

        options.inSampleSize = calculateInSampleSize(options, bitmapMaxWidth, newHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(oldPath, options);
        // 下面的几行万一不需要压缩了，可以去掉
        Bitmap compressed=compressImage(Bitmap.createScaledBitmap(bitmap, bitmapMaxWidth, newHeight, false));
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/ZhenXGet/Images";

        ImageTools.savePhotoToSDCard(compressed, path, "photoTutu");
    }
    /*
     * 压缩图片质量
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 30, baos);// 质量压缩方法，把压缩后的数据存放到baos中
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        // 把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(isBm, null, null);
    }
    /**
     * Returns 1 when the image already fits; otherwise it divides the shorter side by the matching
     * requested side and rounds. For example, a 1600x1200 image with req 600x450 is landscape, so
     * the result is round(1200/450) = round(2.67) = 3.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

        }
        return inSampleSize;
    }

    /**
     * Informational only; the OK button just closes the dialog, and the caller has already stopped
     * processing.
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

    private ProgressDialog pd;

    /**
     * Try-with-resources closes the stream on both paths; a missing file throws
     * FileNotFoundException, an IOException, so the method returns null, and decodeStream also
     * gives null for bytes it can't decode.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String picPath;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Any touch on my_image_view opens the upload chooser; returning false leaves the event
     * unconsumed, so other listeners still receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.my_image_view:
                System.out.println(event.getX() + " " + event.getY());
                showUpPic(this);
            default:
                break;
        }
        return false;
    }


    /**
     * 重写Resume 方法
     * 友盟统计Activity页面时间
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause must be paired with MobclickAgent so page time is measured.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

     public void getTest(){
    }

    /**
     * Only MSG_REFRESHLIST and MSG_FINISH have handler branches; the progress codes are not
     * handled.
     */
    private final int MSG_SHOWPROGRESS = 8;
    private final int MSG_CLOSEPROGRESS = 9;
    private final int MSG_REFRESHLIST = 10;
    private final int MSG_FINISH = 11;
    ArrayList<TuTuMyPic> tuTuMyPicsTest = new ArrayList<TuTuMyPic>();
    /**
     * A single Message reused by both loaders: its what field is set right before each
     * handleMessage call.
     */
    Message msg = new Message();
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_REFRESHLIST:
                    mPullListView.setAdapter(mAdapter);
                    mPullListView.completeRefreshing();
                    // The empty-state upload button shows only when the loaded list has no items.
                    emptyPhotoMy.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                case MSG_FINISH:
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取我的图片
     *
     */
    public void getMyPic() {

        // Does nothing unless both uid and ukey are set. Otherwise it signs the request as t =
        // seconds and ck = MD5(t + ukey), e.g. t "12345" gives ck = MD5("12345" + ukey), and adds
        // the theme aid.
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

            long time = System.currentTimeMillis() / 1000;
            String timeStr = String.valueOf(time);
            System.out.println("系统时间戳 " + timeStr);

            // 计算ck
            String ckStr = MainActivity.MD5Encrypt(timeStr + BaseApplication.strUkey);

            // 测试
            System.out.println("计算的ck " + ckStr);
            System.out.println("uid " + BaseApplication.strUid);

            String urlGetMyPic = "http://photo-api.example/jsona.php?mod=tutu&act=mypic";
            String urlDoGetMyPic = urlGetMyPic + "&uid=" + BaseApplication.strUid + "&t=" + timeStr + "&ck=" + ckStr;
            // 添加aid
            urlDoGetMyPic+= "&aid=" + BaseApplication.getInstance().getSpUtil().getThemeAid();

            System.out.println("最后的url " + urlDoGetMyPic);
            HttpClient.HttpGet(BaseApplication.getInstance(), urlDoGetMyPic, new HttpClient.HttpGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("成功返回我的图片json"+json.toString());
                            // The decoded single picture is kept in myPicThis, which setShare
                            // later reads for the share image URL.
                            myPicThis = TuTuMyPic.tutuOnePicDecodeJson(json);
                            // 解析收到的我的图片json

                            // 测试
                            tuTuMyPicsTest.add(myPicThis);
                            tuTuMyPicsTest.add(myPicThis);
                            tuTuMyPicsTest.add(myPicThis);
                            mAdapter = new MyPicListAdapter(mApplication, mContext,
                                    tuTuMyPicsTest);

                            msg.what = MSG_REFRESHLIST;
                            handler.handleMessage(msg);

                        }
                    }
            );
        }
    }

    /**
     * 获取我的全部图片
     *
     */
    public void getMyAllPhoto(Boolean isRefresh) {

        // Same guard and signature as getMyPic; without a uid and ukey no request is sent and the
        // list spinner is never completed.
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {

            long time = System.currentTimeMillis() / 1000;
            String timeStr = String.valueOf(time);
            System.out.println("系统时间戳 " + timeStr);
            Log.i(TAG, "系统时间戳 " + timeStr);

            // 计算ck
            String ckStr = MainActivity.MD5Encrypt(timeStr + BaseApplication.strUkey);

            // 测试
            System.out.println("计算的ck " + ckStr);
            System.out.println("uid " + BaseApplication.strUid);

            String urlGetMyAllPhoto = "http://photo-api.example/tutu/allmypic?";
            // The query carries uid, plat=2, the timestamp t and ck; the server presumably
            // recomputes ck from t and the user key.
            urlGetMyAllPhoto = urlGetMyAllPhoto + "uid=" + BaseApplication.strUid + "&plat=2" + "&t=" + timeStr + "&ck=" + ckStr;
            System.out.println("最后的url " + urlGetMyAllPhoto);
            HttpNativeClient.getInstance().getHttpUrlConnData(
                    BaseApplication.getInstance(),
                    urlGetMyAllPhoto,
                    new HttpNativeClient.HttpNativeGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("----------" + json.toString());
                            // Each response builds a fresh adapter over the decoded list, so the
                            // shown content is replaced, never merged.
                            ArrayList<TuTuMyPic> tuTuMyPics = TuTuMyPic.tuTuPicsDecodeJson(json);

                            System.out.println("-----1111-----" + tuTuMyPics.toString());

                            mAdapter = new MyPicListAdapter(mApplication, mContext,
                                    tuTuMyPics);
                            msg.what = MSG_REFRESHLIST;
                            handler.handleMessage(msg);
                        }
                    });
        }
    }


    /**
     * listview的点击事件
     */
    class photoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            RefreshableListView listView = (RefreshableListView) parent;
            TuTuMyPic mypicClick = (TuTuMyPic) listView.getItemAtPosition(position + 1);

            //        获取该图片内容，
            Intent intent = new Intent();
            intent.setClass(MyAllPhotoActivity.this, DeseOneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tutupic", mypicClick);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
}
