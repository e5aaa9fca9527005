/*
 * Splash screen that prepares app-wide state and then opens ImageShowFragmentActivity. onCreate
 * starts push, stores the version string, configures the image loader, then registers a new
 * account or loads a saved one, and requests the score-comment table. The account result goes into
 * static BaseApplication fields and shared preferences, and the later request builders read it
 * there. A 3000 ms countdown, started only once an account is known, moves on to the image screen
 * unless onDestroy has already run. Requests sign themselves with an MD5 of the second-based
 * timestamp plus the account key.
 */
package com.obnetro.woqu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.config.TutuPicConstants;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.util.BaiduUtils;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.L;
import com.obnetro.woqu.util.SharePreferenceUtil;
import com.obnetro.woqu.util.T;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	Intent intent;
	/**
	 * Shared-preferences helper taken from BaseApplication; it holds the account uid and ukey, the
	 * theme aid and the comments-downloaded flag across launches.
	 */
	private SharePreferenceUtil mSpUtil;
	/**
	 * Holds the application context rather than the activity, so the static field does not keep a
	 * destroyed activity alive.
	 */
	static Context mContext;
	/**
	 * Values passed as whichMore to getPicFirstForBase; only ISRANK selects sort 1, and both ISNEW
	 * and ISACTIVE give sort 2.
	 */
	private final int ISRANK = 1;
	private final int ISNEW = 0;
	private final int ISACTIVE = 2;
	/**
	 * Set in onDestroy so a countdown that finishes afterwards does not start a new screen from a
	 * dead activity.
	 */
	Boolean hasIntent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be assigned before registerOrLogin and getScoreCommentsList, which both read it
		// straight away.
		mSpUtil = BaseApplication.getInstance().getSpUtil();
		mContext = getApplicationContext();
		MobclickAgent.updateOnlineConfig(mContext);
		/* push服务 */
		initWithApiKey();
		/* 获取版本 */
		getVersion();

		/* 初始化图片二级缓存 */
		initImageLoader(getApplicationContext());
		/* 注册登录 */
		registerOrLogin();
		/* 获取评分表 */
		getScoreCommentsList();
	}

	/**
	 * The disc cache sits in the "tutupic/Cache" folder returned by StorageUtils. Loads run at
	 * priority NORM_PRIORITY - 2 (3) and are taken LIFO, so the newest request is served first.
	 * The loader is a singleton, so this must run before any image is shown.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"tutupic/Cache");
		Log.d("cacheDir", cacheDir.getPath());
		// Create configuration for ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public void getVersion() {
		BaseApplication.visonStr = TutuPicConstants
				.getVersion(getApplicationContext());
	}

	public void registerOrLogin() {
		/* 首先检查是否有注册 如果有就把登录，然后进入，没有就先注册 */
		if (mSpUtil.getAccountUid().equals("")
				|| mSpUtil.getAccountUkey().equals("")) {
			L.d("需要注册");
			String urlRegister = "http://a.photoshare.example/jsona.php?mod=tutu&act=register";
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlRegister,new HttpNativeClient.HttpNativeGetCallBack(){
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							System.out.println("注册返回 errno " + json.optInt("errno"));
							try {
								// On a non-zero errno, or a JSONException, only a toast or a stack
								// trace follows and no timer starts, so the app stays on this
								// screen.
								if (json.getInt("errno") == 0) {
									JSONObject jsonData = json
											.getJSONObject("data");
									// The static fields are filled before the timer starts,
									// because later request builders only run when both are
									// non-null.
									BaseApplication.strUid = jsonData
											.getString("uid");
									BaseApplication.strUkey = jsonData
											.getString("ukey");
									// 保存在SharePreference中
									mSpUtil.setAccountUid(BaseApplication.strUid);
									mSpUtil.setAccountUkey(BaseApplication.strUkey);
									
									// The countdown runs for 3000 ms with a tick every 1500 ms;
									// onTick does nothing, so only onFinish matters.
									new MyIntentCount(
											3000, 1500).start();
								} else {
									T.showShort(MainActivity.this,"用户信息有误");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			L.d("不需要注册");
			// Values saved by an earlier successful registration are copied into the static fields
			// that the request builders read.
			BaseApplication.strUid = mSpUtil.getAccountUid();
			BaseApplication.strUkey = mSpUtil.getAccountUkey();
			new MyIntentCount(3000, 1500).start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hasIntent = true;
	}

	/**
	 * Delayed navigation timer; as an inner class it reads hasIntent and mSpUtil from the
	 * enclosing activity.
	 */
	class MyIntentCount extends CountDownTimer {

		public MyIntentCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (!hasIntent) {
				if (!mSpUtil.getBaiduId().equals("")) {
				}
				// 跳转要全部放到这里面去
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,
						ImageShowFragmentActivity.class);
				startActivity(intent);

				// Finishing after the start removes the splash from the back stack, so Back from
				// the image screen does not return here.
				finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	private void initWithApiKey() {
		PushSettings.enableDebugMode(this, true);
		// Starts the push service in the background using the api_key meta-data value read through
		// BaiduUtils; the 0 is passed as given.
		PushManager.startWork(this.getApplicationContext(),
				0,
				BaiduUtils.getMetaValue(this, "api_key"));
	}

	/*
	 * 百度推送上报
	 */

	public void reportBaiduId(String baiduUserIdStr) {
		// Does nothing until registerOrLogin has filled both static fields.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			Log.i(TAG, "系统时间戳 " + currentTimeStr);
			// ck is the MD5 of the second timestamp followed by the ukey, e.g. t "1400000000" and
			// ukey K give MD5("1400000000K"). The server can check it against the t sent in the
			// same URL.
			String ckStr = MD5Encrypt((currentTimeStr + BaseApplication.strUkey));
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);

			String urlGetAct = "http://a.photoshare.example/tutu/report";
			// plat is always 2 here, and token carries the caller's push user id unencoded.
			String urlDoGet = urlGetAct + "?uid=" + BaseApplication.strUid
					+ "&t=" + currentTimeStr + "&ck=" + ckStr + "&plat=2"
					+ "&token=" + baiduUserIdStr + "&ver="+ TutuPicConstants.getVersion(this);
			System.out.println("最后的url " + urlDoGet);
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoGet,
					new HttpNativeClient.HttpNativeGetCallBack() {
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							Log.e("上报百度Id返回", json.toString());
						}
					});

		}
	}

	/*
	 * 获取最新的部分图片Id
	 * whichMore=1:rank
	 * whichMore=0:last
	 */
	public void getPicFirstForBase(final int whichMore) {
		int sort;
		if(whichMore == ISRANK){
			sort = 1;
		}else{
			sort = 2;
		}
		// The URL asks for page 0 of pageSize items in the chosen sort, filtered by the saved
		// theme aid.
		if (BaseApplication.strUid != null && BaseApplication.strUkey != null) {
			Log.e("执行getNewPicRefresh", "");
			long currentTime = System.currentTimeMillis() / 1000;
			String currentTimeStr = String.valueOf(currentTime);
			System.out.println("系统时间戳 " + currentTimeStr);
			String ckStr = MD5Encrypt((currentTimeStr + BaseApplication.strUkey));
			System.out.println("计算的ck " + ckStr);
			System.out.println("uid " + BaseApplication.strUid);
			int pageSize = BaseApplication.GetPicPageSize;
			String urlGetPics = "http://a.photoshare.example/jsona.php?mod=tutu&act=list";
			String urlDoGet = urlGetPics + "&uid=" + BaseApplication.strUid  + "&sort=" + sort +  "&page=0"+"&pagesize="
					+ pageSize + "&t=" + currentTimeStr + "&ck=" + ckStr
					+ "&aid="
					+ BaseApplication.getInstance().getSpUtil().getThemeAid();

			System.out.println("whichMore: " + whichMore + "最后的url: "
					+ urlDoGet);
			final int firstPage = 0;
			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlDoGet,new HttpNativeClient.HttpNativeGetCallBack(){
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							try {
								// The total is read inside its own try, so a missing total still
								// lets the list be decoded and added below.
								int total = json.getJSONObject("data").getInt("total");
								BaseApplication.totalNumRefresh = total;
								System.out.println("一共有多少张图最新:" + total);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ArrayList<TuTuPic> listTuPics = 
									TuTuPic.tuTuPicsDecodeJson(json);
							
							/* 点击排行 */
							if (whichMore == ISRANK) {
								// Integer division means the page is only added while the list
								// holds fewer than one page. With GetPicPageSize 20, sizes 0 to 19
								// give 0 and accept it, while 20 or more give 1 and skip it. A
								// repeated call therefore does not append page 0 twice. It assumes
								// a non-zero page size.
								if (listTuPics.size() != 0
										&& BaseApplication.tuTuPicRankThis
										.size() / BaseApplication.GetPicPageSize == firstPage) {
									BaseApplication.tuTuPicRankThis.addAll(listTuPics);
									Log.e("已添加排行照片", "");
									
								} else {
									Log.e("没有添加排行照片",
											"tutuPicThisListMore.size():"
													+ BaseApplication.tuTuPicRankThis.size()
													+ " pageThis:" + firstPage
													+ " BaseApplication.GetPicPageSize:"
													+ BaseApplication.GetPicPageSize);
								}
							}
							
							/* 最新 */
							if (whichMore == ISNEW) {
								if (listTuPics.size() != 0
										&& BaseApplication.tuTuPicNewThis
										.size() / BaseApplication.GetPicPageSize == firstPage) {
									BaseApplication.tuTuPicNewThis.addAll(listTuPics);
									Log.e("已添加最新照片", "");
								} else {
									Log.e("没有添加最新照片",
											"tutuPicThisListMore.size():"
													+ BaseApplication.tuTuPicNewThis.size()
													+ " pageThis:" + firstPage
													+ " BaseApplication.GetPicPageSize:"
													+ BaseApplication.GetPicPageSize);
								}
								/* 添加完成后继续获取排行榜 */
								getPicFirstForBase(ISRANK);
							}
						}
					}
			);
		}
	}

	/**
	 * Returns null if MD5 is unavailable; otherwise it returns the 32-character lowercase hex form
	 * of the 16-byte digest. The bytes come from the platform default charset.
	 */
	public static String MD5Encrypt(String inStr) {
		MessageDigest md = null;
		String outStr = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(inStr.getBytes());
			System.out.println("md5长度 " + digest.length);
			outStr = bytetoString(digest);
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}

		return outStr;
	}

	public static String bytetoString(byte[] digest) {
		String str = "";
		String tempStr = "";

		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xff turns a signed byte into 0 to 255; e.g. byte -1 becomes 255 and
			// hex "ff". A single digit such as "a" for 10 is padded to "0a", so every byte yields
			// exactly two characters.
			tempStr = (Integer.toHexString(digest[i] & 0xff));
			if (tempStr.length() == 1) {
				str = str + "0" + tempStr;
			} else {
				str = str + tempStr;
			}
		}
		return str.toLowerCase();
	}

	/* 有aid单主题 */
	public void getAidScoreCommentsList(int aid) {
		// Skipped entirely once the downloaded flag is set.
		if (!mSpUtil.getDidGetComments()) {
			System.out.println("执行下载评分表");
			String urlGetComments = ("http://a.photoshare.example/jsona.php?mod=tutu&act=getComments"
					+ "&aid=" + aid);

			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlGetComments,new HttpNativeClient.HttpNativeGetCallBack(){
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							Log.i(TAG, "xxxxx" + json.toString());
							try {
								if (json.getInt("errno") == 0) {
									ArrayList<NameValuePair> nvpsList = new ArrayList<NameValuePair>();

									JSONArray jsonDataComments = json
											.getJSONArray("data");

									String commentStr;
									String scoreStr;
									for (int i = 0; i < jsonDataComments
											.length(); i++) {
										commentStr = jsonDataComments
												.getString(i);
										// Each comment's key is its array index as text, so the
										// first comment is stored under "0".
										scoreStr = String.valueOf(i);
										nvpsList.add(new BasicNameValuePair(
												scoreStr, commentStr));
									}
									System.out.println("评分表下载完成");
									// Stores this table under the given aid, unlike the all-themes
									// version below.
									mSpUtil.setScoreCommentsMap(nvpsList, aid);
									mSpUtil.setGetComments(false);
									Log.i(TAG, "xxxxx"
											+ mSpUtil.getScoreComments(89, 1));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	/* 无aid所有主题 */
	public void getScoreCommentsList() {
		// The flag set at the end of a successful download makes this run at most once, including
		// across launches.
		if (!mSpUtil.getDidGetComments()) {
			System.out.println("执行下载评分表");
			String urlGetComments = ("http://a.photoshare.example/jsona.php?mod=tutu&act=getComments");

			HttpNativeClient.getInstance().getHttpUrlConnData(
					BaseApplication.getInstance(), urlGetComments,new HttpNativeClient.HttpNativeGetCallBack(){
						@Override
						public void HttpGetCallBackSuccess(JSONObject json) {
							try {
								if (json.getInt("errno") == 0) {
									ArrayList<NameValuePair> nvpsList = new ArrayList<NameValuePair>();

									JSONArray jsonDataComments = json
											.getJSONArray("data");

									String commentStr;
									String scoreStr;
									for (int i = 0; i < jsonDataComments
											.length(); i++) {
										commentStr = jsonDataComments
												.getString(i);
										scoreStr = String.valueOf(i);
										nvpsList.add(new BasicNameValuePair(
												scoreStr, commentStr));
									}
									System.out.println("评分表下载完成");
									// nvpsList 个数是从0开始
									mSpUtil.setScoreCommentsMap(nvpsList);
									// Set only after errno is 0 and the table is saved, so a
									// failed or malformed reply leaves the flag false and the
									// download repeats on the next launch.
									mSpUtil.setGetComments(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}
}
