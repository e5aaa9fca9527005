/*
 * Shows a score card for one TuTuMyPic passed as the "myPic" extra and shares a capture of it.
 * onCreate fills the card through setData and sets up share targets in initShare, all pointing at
 * the file picPath + picName. When the image loader finishes, MyThread waits 100 ms and posts
 * Loading_Complete to handler, which draws relativeLayout into that file and then opens the share
 * panel, so the file is written before any share starts.
 */
package com.obnetro.woqu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.util.ScreenShotUtils;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePhotoActivity extends Activity {

	private RelativeLayout relativeLayout;
	private ImageView picView;
	private TextView scoreView;
	private TextView rankView;
	private TextView commentView;
	private TextView scoredpeopleView;
	private TextView totalpeopleView;
	private final int Loading_Complete = 1;
	private Intent intent = null;
	private TuTuMyPic sharePic = null;
	/**
	 * picPath and picName form the single file that both capture methods write and every share
	 * content points at.
	 */
	private String picPath = "/sdcard/ZhenXGet/Images/";
	private String picName = "sharePic";
	private String picNameView = "sharePicView";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Bitmap bm = null;
	/**
	 * Created once per activity; a Thread can be started only once, so a second load completion
	 * would throw IllegalThreadStateException.
	 */
	private MyThread thread;
	private UMSocialService mController;
	private SharePreferenceUtil mSpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_photo);
		mSpUtil = BaseApplication.getInstance().getSpUtil();
		intent = getIntent();
		sharePic = (TuTuMyPic) intent.getSerializableExtra("myPic");
		thread = new MyThread();
		initView();
		setData();
		initShare();
	}

	public void initView() {
		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		picView = (ImageView) findViewById(R.id.my_share_my_photo);
		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		scoreView = (TextView) findViewById(R.id.my_share_my_text_score);
		rankView = (TextView) findViewById(R.id.my_share_my_text_rank);
		commentView = (TextView) findViewById(R.id.my_share_my_text_comment);
		scoredpeopleView = (TextView) findViewById(R.id.my_share_my_text_scoredpeople);
		totalpeopleView = (TextView) findViewById(R.id.my_share_my_text_totalpeople);
	}

	public void setData() {
		// The capture and share wait until the picture is shown.
		imageLoader.displayImage(sharePic.getPic_url(), picView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Starts the capture chain only after the bitmap is in picView, so the capture
				// includes the picture.
				thread.start();
			}
		});
		scoreView.setText("" + sharePic.getScore());
		System.out.println(sharePic.getScore());
		// Ranks above 1000 show a fixed text instead of the number; 1000 itself still shows as
		// 1000.
		if (sharePic.getRank() > 1000) {
			rankView.setText("1000名以外");
		} else
			rankView.setText("" + sharePic.getRank());
		System.out.println(sharePic.getRank());
		// The comment text is chosen by score from preferences; past 6 characters it is split over
		// two lines at size 12, otherwise shown whole at size 18.
		String comment = mSpUtil.getScoreComments(sharePic.getScore());
		if (comment.length() > 6) {
			commentView.setTextSize(12);
			commentView.setText("\"" + comment.substring(0, 5) + "\n"
					+ comment.substring(6, comment.length() - 1) + "\"");
		} else {
			commentView.setTextSize(18);
			commentView.setText("\"" + comment + "\"");
		}
		// Negative counts are clamped to 0 before display.
		int scoredPeople = Integer.valueOf(sharePic.getCmt_num());
		if (scoredPeople < 0)
			scoredPeople = 0;
		scoredpeopleView.setText(scoredPeople + "人打分");
		// totalNumRefresh is a static on BaseApplication, so the card shows whatever value it
		// holds at this moment.
		totalpeopleView.setText("在" + BaseApplication.totalNumRefresh + "人中排名");
	}
	/**
	 * Writes a window screenshot to the same file as getBtimapFromView; bm keeps its previous
	 * value when windowShot returns null.
	 */
	public void saveScreenShot(){
		if (ScreenShotUtils.windowShot(SharePhotoActivity.this) != null) {
			bm = ScreenShotUtils.windowShot(SharePhotoActivity.this);
		}
		File file = new File(picPath, picName);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void initShare() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Drops three platforms from the share panel, then registers email, SMS and two
		// UMWXHandler instances, the second set to circle mode.
		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN);
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID");
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// All three share contents reference the same file path that the capture later fills.
		WeiXinShareContent weixinContent = new WeiXinShareContent ( new UMImage(
				this, picPath + picName));
		CircleShareContent circleContent = new CircleShareContent(new UMImage(
				this, picPath + picName));

		SinaShareContent sinaContent = new SinaShareContent(new UMImage(this,
				picPath + picName));
		mController.setShareMedia(circleContent);
		mController.setShareMedia(weixinContent);
		mController.setShareMedia(sinaContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share logins return here; the handler registered for requestCode, if any, finishes the
		// authorization.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	protected void getBtimapFromView() {
		// Enabling the drawing cache lets getDrawingCache return the layout's current rendering;
		// onResume destroys that cache so a later capture draws anew.
		relativeLayout.setDrawingCacheEnabled(true);
		bm = relativeLayout.getDrawingCache();
		File file = new File(picPath, picName);
		if (file.exists())
			file.delete();
		try {
			// The existing file was deleted just above, and PNG is lossless, so the quality
			// argument of 90 has no effect on the output.
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class MyThread extends Thread {
		@Override
		public void run() {

			super.run();
			try {
				Looper.prepare();
				// The message is sent at least 100 ms after the picture is shown. The handler was created on
				// the main thread, so capture and sharing run there.
				sleep(100);
				Message msg = new Message();
				msg.what = Loading_Complete;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Drops the cached bitmap, for example on return from a share target, so the next
		// getBtimapFromView renders a fresh one.
		relativeLayout.destroyDrawingCache();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Loading_Complete:// 页面加载完成后截图并打开分享面板
				getBtimapFromView();

				// Opens the panel only after getBtimapFromView has returned, so the file exists
				// when a target reads it.
				mController.openShare(SharePhotoActivity.this,
						new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
								Toast.makeText(SharePhotoActivity.this, "正在分享...",
										Toast.LENGTH_SHORT).show();
							};

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								// Only eCode 200 shows the success toast; any other code ends
								// without a message.
								if (eCode == 200) {
									Toast.makeText(SharePhotoActivity.this,
											"分享成功", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
				break;
			}
		}
	};
}
