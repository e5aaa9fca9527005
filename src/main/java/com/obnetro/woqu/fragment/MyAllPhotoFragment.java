/*
 * Shows the signed-in user's own pictures in a swipe-to-refresh list and lets them switch the list
 * into a delete mode. initFragmentData stores the context objects, binds the views and calls
 * getMyAllPhoto. That method sends a signed request and decodes the reply into tuTuMyPics. It then
 * builds an adapter in normal or delete mode and hands it to the handler, which sets it on the
 * list and stops the spinner. The fields canDelete, tuTuMyPics, mAdapter and the one reused msg
 * tie refresh, mode switching and the adapter's reload message together. A dialog starts camera or
 * gallery picking, and the crop, scale and JPEG helpers prepare a picture under a fixed name.
 */
package com.obnetro.woqu.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloay.stunningrefreshloadmoredemo.widgets.LoadMoreReturnListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.DeseOneActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.adapter.MyPicListHallAdapterText;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.TutuPicConstants;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.CustomDigitalClock;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.ImageTools;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.view.RefreshableListView;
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

/**
 * 我的图图作品
 */
public class MyAllPhotoFragment extends BaseFragment implements View.OnClickListener,LoadMoreReturnListView.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from getActivity() in initFragmentData and passed to every adapter this fragment builds.
     */
    private Context mContext;//上下文
    private static final String TAG = "MyAllPhotoActivity";
    private MyPicListHallAdapterText mAdapter;//adapter
    private BaseApplication mApplication;//全局上下文
    private ProgressDialog pd;

    private SharePreferenceUtil mSpUtil;//存储的sp

    private TextView myBeatTV;//作品被击败数量
    private TextView myRankNumTV;//作品排名
    private TextView myCommentTV;//作品排名用户名
    private TextView myScoreTV;//作品得分
    private TextView myScoreTitle;//得分称号
    private CustomDigitalClock remainTimeTv;//图图剩余时间
    private TextView myCommentsNumTv;//作品被留言数量
    private LinearLayout myScoreCommentLl;//得分留言父布局
    private LinearLayout llTitleLeft;
    private Button emptyPhotoMy;//显示空图片（如果没有图）
    private Boolean isActive;
    private ImageView ivMyPhoto;
    private SwipeRefreshLayout swipeLayout;
    private View view;
    private View wholeView;

    /**
     * Last list decoded from the server; stays null until the first successful response, and
     * setDeleteManager does nothing while it is null.
     */
    private ArrayList<TuTuMyPic> tuTuMyPics;

    private SharePreferenceUtil spUtil;

    //拍照图片的保存路径
    public String filePath = "";

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options;

    /**
     * Camera output folder, created on demand in showUpPic; getThumbUploadPath builds its folder
     * from the external storage root instead, so the two match only where that root is /sdcard.
     */
    public static String MyAvatarDir = "/sdcard/ZhenXGet/Images/"; // 定义个存放路径


    private LoadMoreReturnListView activity_myallphoto_list;

    private String picPath;

    /**
     * Inflates with a null parent and keeps the root in view.
     */
    @Override
    public View initFragmentView(LayoutInflater inflater) {
        view =  inflater.inflate(R.layout.activity_allmy_photo, null);
        return view;
    }

    /**
     * The order matters: mApplication and mContext must be set before the request's callback
     * builds an adapter from them, and initView must bind the list before the handler sets that
     * adapter.
     */
    @Override
    public void initFragmentData(Bundle savedInstanceState) {
        mSpUtil = BaseApplication.getInstance().getSpUtil();
        mApplication = (BaseApplication) getActivity().getApplication();
        mContext = getActivity();

        initView();
        getMyAllPhoto(false,false);
    }



    /**
     * Configures the shared share service with its email, SMS and two chat targets and a fixed
     * text; the image comes from myPicThis, so that field must be set before this runs.
     */
    void  setShare(){
        //友盟社交分享
        //设置友盟分享微信参数
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), "WEIXIN_APP_ID_PLACEHOLDER");
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), "WEIXIN_APP_ID_PLACEHOLDER");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // Fixes the order in which share targets appear in the share panel.
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL,SHARE_MEDIA.TENCENT,SHARE_MEDIA.GENERIC );
        mController.setShareContent("这是我的战绩图！~");
        mController.setShareMedia(new UMImage(getActivity(), myPicThis.getPic_url()));

    }

    /**
     * Views are looked up through the host activity, not the inflated view, so they must already
     * be in the activity's hierarchy when this runs.
     */
    void initView() {
        swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colours.
        swipeLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_bright, android.R.color.holo_orange_light);

        activity_myallphoto_list=(LoadMoreReturnListView)  getActivity().findViewById(R.id.activity_myallphoto_list);
    }



    /**
     * Only the empty-state upload button is handled; clicks from other ids fall through and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_photo_empty_up:
                showUpPic(getActivity());
                break;
        }
    }



    //--------------------------------调用系统拍照上传
    //弹窗触发上传图片
    public void showUpPic(Context context) {
        // Two-button chooser; "拍照" starts the camera with REQUESTCODE_TAKE_CAMERA and "相册" starts
        // a gallery pick with REQUESTCODE_TAKE_LOCAL, so the result handler can tell them apart.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("上传图片");
        //拍照按钮
        builder.setNegativeButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 拍照图片上传
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = new File(MyAvatarDir);
                if (!dir.exists()) { // 如果不存在，则创建路径名
                    dir.mkdirs();
                }
                // 原始图片，固定命名为photoTutu.png
                File file = new File(dir, "photoTutu" + ".png");
                // With EXTRA_OUTPUT the camera writes the full-size photo to this file rather than
                // returning it, so filePath keeps its location for the result handler; the fixed
                // name means each shot overwrites the last one.
                filePath = file.getAbsolutePath();// 获取相片的保存路径
                Uri imageUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, TutuPicConstants.REQUESTCODE_TAKE_CAMERA);
            }
        });
        //相册按钮
        builder.setPositiveButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent openAlbumIntent = new Intent();
                if (Build.VERSION.SDK_INT < 19) {
                    openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    openAlbumIntent.setAction(Intent.ACTION_PICK);
                }
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(openAlbumIntent, TutuPicConstants.REQUESTCODE_TAKE_LOCAL);
            }
        });
        builder.create().show();
    }

    /**
     * 调用系统的裁剪
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks a system crop activity for a 2:3 crop; because return-data is true, the cropped
        // bitmap comes back in the result extras rather than as a file, so a 400 by 600 output
        // keeps the requested ratio.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);
        //设置输出尺寸
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);//返回裁剪后的图片数据

        startActivityForResult(intent, requestCode);
        System.out.println("返回3结果");
    }

    /**
     * 生成裁剪的图
     */
    private void getThumbUploadPath(String oldPath, int bitmapMaxWidth) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // First pass decodes only the bounds, filling outWidth and outHeight without allocating
        // pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, bmOptions);
        int bitmapWidth = bmOptions.outWidth;
        int bitmapHeight = bmOptions.outHeight;

        //按最大宽度等比缩放后的高度
        int compressHeight = bitmapMaxWidth * bitmapHeight / bitmapWidth;

        // Determine how much to scale down the image 采样率
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, bitmapMaxWidth, compressHeight);

        // Second pass decodes real pixels using the sample size just chosen.
        bmOptions.inJustDecodeBounds = false;
        Bitmap sampledBitmap = BitmapFactory.decodeFile(oldPath, bmOptions);
        // Scales to exactly bitmapMaxWidth by compressHeight; false turns off filtering.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(sampledBitmap, bitmapMaxWidth, compressHeight, false);

        // Replaces the scaled bitmap with its quality-30 JPEG round trip before saving.
        thumbBitmap = compressImage(thumbBitmap);
        //存储路径
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZhenXGet/Images";
        // Saved under the same base name "photoTutu" the camera capture uses.
        ImageTools.savePhotoToSDCard(thumbBitmap, path, "photoTutu");
    }


    /**
     * 质量压缩方法
     *
     * @param image
     * @return
     */
    private Bitmap compressImage(Bitmap image) {

        // Encodes to JPEG at quality 30 in memory and decodes the bytes again, so the result keeps
        // its size but carries the compression loss; the input bitmap is not recycled here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里以30的质量压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 30, baos);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * 按文件的宽高计算采样率
     *
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling starts only when either side exceeds its target, and the ratio is taken along
        // the shorter side: width 3000 under height 4000 with reqWidth 600 gives round(3000 / 600)
        // = 5.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * 加载本地文件对应的图片
     *
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // try-with-resources closes the stream on every path; a missing or unreadable file lands
        // in the IOException branch and returns null.
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    ArrayList<TuTuMyPic> tuTuMyPicsTest = new ArrayList<TuTuMyPic>();
    /**
     * Only MSG_REFRESHLIST is handled; the handler also reacts to 0x10, which is not among these
     * constants.
     */
    private final int MSG_SHOWPROGRESS = 8;
    private final int MSG_CLOSEPROGRESS = 9;
    private final int MSG_REFRESHLIST = 10;
    private final int MSG_FINISH = 11;
    /**
     * Read by setShare to build the share image.
     */
    private TuTuMyPic myPicThis;
    /**
     * One Message object is reused for every update; because handleMessage is called directly, it
     * is never put on a queue.
     */
    Message msg = new Message();

    /**
     * Does nothing unless both uid and ukey are set. ck is the MD5 of the seconds timestamp
     * followed by ukey: for t "1000" and key "k" it hashes "1000k". The query carries uid, plat, t
     * and ck in that order.
     */
    public void getMyAllPhoto(Boolean isRefresh,Boolean isDelete) {
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
            //获取当前系统的时间戳
            long currentTime = System.currentTimeMillis() / 1000;
            String currentTimeStr = String.valueOf(currentTime);
            System.out.println("系统时间戳 " + currentTimeStr);
            Log.i(TAG, "系统时间戳 " + currentTimeStr);
            //MD5加密生成ck的值
            String ckStr = MainActivity.MD5Encrypt((currentTimeStr + BaseApplication.strUkey));
            System.out.println("计算的ck " + ckStr);
            System.out.println("uid " + BaseApplication.strUid);
            //url的拼接
            String urlGetMyAllPhoto = "http://api.example/tutu/allmypic?";
            String urlDoGetMyAllPhoto = urlGetMyAllPhoto + "uid=" + BaseApplication.strUid + "&plat=2" + "&t=" + currentTimeStr + "&ck=" + ckStr;


            System.out.println("最后的url " + urlDoGetMyAllPhoto);
            HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoGetMyAllPhoto,
                    new HttpNativeClient.HttpNativeGetCallBack() {
                        @Override
                        public void HttpGetCallBackSuccess(JSONObject json) {
                            System.out.println("----------" + json.toString());
                            //取得数据后封装为list
                            tuTuMyPics = TuTuMyPic.tuTuPicsDecodeJson(json);
                            System.out.println("-----1111-----" + tuTuMyPics.toString());

                            // Delete mode gets mode 1 plus the handler so the adapter can send
                            // messages back, while normal mode gets 0 and no handler.
                            if(isDelete){
                                mAdapter = new MyPicListHallAdapterText(mApplication, mContext, tuTuMyPics, 1,handler);
                            }else{
                                mAdapter = new MyPicListHallAdapterText(mApplication, mContext, tuTuMyPics, 0);
                            }
                            // Called directly rather than sent, so the adapter is set on whatever
                            // thread runs this callback.
                            msg.what = MSG_REFRESHLIST;
                            handler.handleMessage(msg);
                        }
                    });
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESHLIST:
                    activity_myallphoto_list.setAdapter(mAdapter);
                    swipeLayout.setRefreshing(false);
                    break;
                // Reloads from the server while keeping the current canDelete, so delete mode
                // survives the reload.
                case 0x10:
                    getMyAllPhoto(true,canDelete);
                    break;

            }
        }
    };

    /**
     * 切换删除模式
     */
    //default
    Boolean canDelete = false;
    /**
     * Switches between normal and delete adapters using the cached list, with no network call;
     * canDelete records the mode that is now showing.
     */
    public void setDeleteManager(){
        if(tuTuMyPics!=null){
            if(canDelete){
                mAdapter = new MyPicListHallAdapterText(mApplication, mContext, tuTuMyPics, 0);
                canDelete = false;
            }else{
            mAdapter = new MyPicListHallAdapterText(mApplication, mContext, tuTuMyPics, 1, handler);
                canDelete = true;
            }
            msg.what = MSG_REFRESHLIST;
            handler.handleMessage(msg);
        }
    }

    /**
     * Signs the request the same way as getMyAllPhoto and adds picid. The reply is only printed;
     * this method does not reload the list.
     */
    public void deletePic(int picid){
        if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
        //获取当前系统的时间戳
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.valueOf(currentTime);
        System.out.println("系统时间戳 " + currentTimeStr);
        Log.i(TAG, "系统时间戳 " + currentTimeStr);
        //MD5加密生成ck的值
        String ckStr = MainActivity.MD5Encrypt((currentTimeStr + BaseApplication.strUkey));
        System.out.println("计算的ck " + ckStr);
        System.out.println("uid " + BaseApplication.strUid);


        //url的拼接
        String urlDeletePic = "http://api.example/tutu/del?";
        String urlDoDeletePic = urlDeletePic + "&t=" + currentTimeStr + "&ck=" + ckStr + "&uid=" + BaseApplication.strUid +"&picid=" + picid;


        System.out.println("最后的url " + urlDoDeletePic);
        HttpNativeClient.getInstance().getHttpUrlConnData(BaseApplication.getInstance(), urlDoDeletePic,
                new HttpNativeClient.HttpNativeGetCallBack() {
                    @Override
                    public void HttpGetCallBackSuccess(JSONObject json) {
                        System.out.println("----------" + json.toString());
                    }
                });
    }

    }




    /**
     * Opens DeseOneActivity with the item stored under the "tutupic" extra. The cast means the
     * parent must be a RefreshableListView, and the item is read at position + 1, not at position.
     */
    class photoItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * 点击列表项，跳转到作品详情页
         */
        @Override
        public void onItemClick(AdapterView<?> parentAdapter, View parentView,
                                int position, long id) {
            RefreshableListView lv = (RefreshableListView) parentAdapter;
            // 取得当前项所对应的list参数
            TuTuMyPic tutuMypicClick = (TuTuMyPic) lv.getItemAtPosition(position + 1);
            final Intent intentToDetail = new Intent();
            intentToDetail.setClass(MyAllPhotoFragment.this.getActivity(), DeseOneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("tutupic", tutuMypicClick);
            intentToDetail.putExtras(bundle);
            MyAllPhotoFragment.this.getActivity().startActivity(intentToDetail);
        }
    }

    /**
     * Empty body; scrolling up does nothing here.
     */
    @Override
    public void onScrollUp() {

    }

    /**
     * Empty body; scrolling down does nothing here.
     */
    @Override
    public void onScrollDown() {

    }


    /**
     * 上拉加载更多（未实现）
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * 下拉刷新
     */
            UMSocialService mController;
            /**
             * Reloads while keeping the current delete mode, then starts the timeout so the
             * spinner cannot run forever if no reply arrives.
             */
            @Override
            public void onRefresh() {
                getMyAllPhoto(true,canDelete);
                //在此处调用延时方法
                threadLoadTimeout();
            }
            /**
             * Each call starts its own task. doInBackground sleeps 4000 ms off the UI thread, and
             * onPostExecute runs on the UI thread where it may touch the view.
             */
            void threadLoadTimeout(){
                //4秒后若仍在刷新，则停止刷新动画
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        // If the reply already arrived, MSG_REFRESHLIST has stopped the spinner
                        // and this check finds nothing to do.
                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                }.execute();
            }


}
