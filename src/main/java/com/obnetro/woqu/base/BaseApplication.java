/*
 * Application singleton that holds state shared across screens. onCreate records the instance for
 * getInstance, resets the picture lists, registers a Baidu location listener and creates an image
 * directory. Each location fix is copied into BaiduLocationUtil. Network-based fixes are also
 * reported to a server with place names and coordinates, but only after strUid and strUkey are
 * set. getSpUtil and getMediaPlayer each create one shared object on first use, under the
 * application's lock.
 */
package com.obnetro.woqu.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.obnetro.woqu.MainActivity;
import com.obnetro.woqu.R;
import com.obnetro.woqu.config.TutuPicConstants;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.Prop;
import com.obnetro.woqu.entity.TuTuPic;
import com.obnetro.woqu.util.BaiduLocationUtil;
import com.obnetro.woqu.util.FileUtils;
import com.obnetro.woqu.util.HttpNativeClient;
import com.obnetro.woqu.util.SharePreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BaseApplication extends FrontiaApplication
{
	
	public static String BaiduPushUserId;
	public ExecutorService executorService;
	{
		// An instance initializer, so it runs at construction, before onCreate, and gives the
		// application a pool of 15 threads.
		executorService = Executors.newFixedThreadPool(15);
	}
	
	public int USER_MANAGER_TYPE = 0;
	public static String visonStr = "";
	public static final String SP_FILE_NAME = "myinfo_tutu_sp";
	private SharePreferenceUtil myTuTuSpUtil;

	private static BaseApplication mApplication;

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized BaseApplication getInstance()
	{
		return mApplication;
	}

	// 定位部分
	public LocationClient mLocationClient;
	// 定位相关
	public MyLocationListener mMyLocationListener;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first so that code reached later from onCreate can already use getInstance.
		mApplication = this; 
		
		// Replaces the static lists declared below with new empty ones each time the application
		// is created.
		tuTuPicNewThis = new ArrayList<TuTuPic>();
		tuTuPicRankThis = new ArrayList<TuTuPic>();
		tuTuPicActThis= new ArrayList<TuTuPic>();
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		// 创建图片目录
		FileUtils.createDirFile(Environment.getExternalStorageDirectory()
				+ "/MeTan/Images");
	}

	public class MyLocationListener implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Keeps only the first 10 characters of the fix time; a shorter time string throws
			// StringIndexOutOfBoundsException.
			BaiduLocationUtil.getInstence().setTime(
					location.getTime().substring(0, 10));
			BaiduLocationUtil.getInstence().setLoctype(location.getLocType());
			BaiduLocationUtil.getInstence().setTime(
					location.getTime().substring(0, 10));
			BaiduLocationUtil.getInstence().setLatitude(location.getLatitude());
			BaiduLocationUtil.getInstence().setLongtitude(
					location.getLongitude());

			// 只有网络定位结果才上报省市区
			if (location.getLocType() == BDLocation.TypeNetWorkLocation)
			{
				BaiduLocationUtil.getInstence().setProvince(
						location.getProvince());
				BaiduLocationUtil.getInstence().setCity(location.getCity());
				BaiduLocationUtil.getInstence().setDistrict(
						location.getDistrict());
				
				
				try
				{
					// Each name is trimmed and then percent-encoded as UTF-8, so that non-ASCII
					// place names can go into the query string built in reportLocation.
					String provinceUTF = URLEncoder.encode(location.getProvince().trim(), "UTF-8");
					String  cityUTF = URLEncoder.encode(location.getCity().trim(), "UTF-8");
					String  districtUTF = URLEncoder.encode(location.getDistrict().trim(), "UTF-8");
					
					// Coordinates are sent as whole units of 1/100000 degree, truncated toward
					// zero: longitude 116.5 becomes 11650000 and latitude 39.5 becomes 3950000.
					reportLocation(provinceUTF, cityUTF, districtUTF, String.valueOf(  (int)(location
							.getLongitude() * 100000)), String.valueOf(  (int)(location
							.getLatitude() * 100000)));
				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
			}

		}
	}

	public void reportLocation(String province, String city, String district,
			String longti, String lati)
	{
		// Until both static credentials are set, the call does nothing and the fix is not
		// reported.
		if (strUid != null && strUkey != null)
		{
			String strTime;
			long longTime = System.currentTimeMillis() / 1000; // 获取系统时间的10位的时间戳
			strTime = String.valueOf(longTime);
			System.out.println("系统时间戳 " + strTime);
			Log.i("系统时间戳 ", "系统时间戳 " + strTime);
			// ck ties the request to timestamp t and the user key; the key itself never appears in
			// the URL.
			String ckStr = MainActivity.MD5Encrypt(strTime + strUkey);
			String urlGetAct = "https://api.example/tutu/report";

			// Values are appended as given, so province, city and district must already be
			// URL-encoded, as the listener does. plat is fixed at 2, and ver is the packed number
			// from getVersionSixInt.
			String urlDoGet = urlGetAct + "?uid=" + strUid + "&t=" + strTime
					+ "&ck=" + ckStr + "&plat=2&ver=" + TutuPicConstants.getVersionSixInt(this.getApplicationContext()) + "&longti="
					+ longti + "&lati=" + lati + "&province=" + province
					+ "&city=" + city + "&district=" + district;
			Log.e("versionIntBase", TutuPicConstants.getVersionSixInt(this.getApplicationContext()) + "");
			// The reply is only logged; nothing else depends on it.
			HttpNativeClient.getInstance().getHttpUrlConnData(getInstance(),
					urlDoGet, new HttpNativeClient.HttpNativeGetCallBack()
					{

						@Override
						public void HttpGetCallBackSuccess(JSONObject json)
						{
							Log.e("上报百度位置返回", json.toString());

						}
					});
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.e("BaseApplication", "onLowMemory");
	}

	public static String strUid;
	public static String strUkey;

	public static int totalNumAct;
	public static int totalNumRank;
	public static int totalNumRefresh;
	
	public static ArrayList<Prop> myPropList;
	public static Boolean doPay = false;
	  public static ArrayList<PicActive> activeNew;
	  public static final String wxAppId = "YOUR_WX_APP_ID";
	  
	  public static int actPicPageSize = 5;
	  public static boolean showDot = false;
	  public static ArrayList<TuTuPic> tuTuPicNewThis = new ArrayList<TuTuPic>();
	  public static ArrayList<TuTuPic> tuTuPicRankThis = new ArrayList<TuTuPic>();
	  public static ArrayList<TuTuPic> tuTuPicActThis = new ArrayList<TuTuPic>();

	public static String msgPicPath;

	/**
	 * 30 seconds, in milliseconds.
	 */
	public static long TIMEOUT_CONNECT_WAITING = 30 * 1000;
	public static int GetPicPageSize = 10;
	public static int BeginGetLeft = 3;
	
	public static boolean isswitchbuttonopen = false;
	
	
	/**
	 * Lazily creates one SharePreferenceUtil over the "myinfo_tutu_sp" file. The method is
	 * synchronized so that two concurrent first calls cannot create two instances.
	 */
	public synchronized SharePreferenceUtil getSpUtil()
	{
		if (myTuTuSpUtil == null)
		{
			myTuTuSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
		}
		return this.myTuTuSpUtil;
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	private MediaPlayer mMediaPlayer;

	/**
	 * The same lazy pattern for the new-message sound. MediaPlayer.create returns null if the
	 * resource cannot be prepared, and in that case the next call tries again.
	 */
	public synchronized MediaPlayer getMediaPlayer()
	{
		if (mMediaPlayer == null)
		{
			mMediaPlayer = MediaPlayer.create(this, R.raw.newmsg);
		}
		return mMediaPlayer;
	}

	/**
	 * Returns true only when there is an active network that reports itself connected. Any
	 * exception, for example from a null context, gives false.
	 */
	public static boolean isHaveInternet(Context context)
	{
		boolean haveinternet = false;
		try
		{

			ConnectivityManager manger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manger.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
			{
				haveinternet = false;
			}
			else
			{
				haveinternet = true;
			}
		} catch (Exception ex)
		{
			haveinternet = false;
		}
		return haveinternet;
	}
}
