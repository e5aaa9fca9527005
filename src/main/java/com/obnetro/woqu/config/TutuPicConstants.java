/*
 * Shared constants: storage paths, message type codes, activity request codes and device build
 * info. It also has two helpers that read the app's version name from the package manager.
 * getVersionSixInt packs major.minor.patch into one integer, which BaseApplication sends as the
 * ver parameter.
 */
package com.obnetro.woqu.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.obnetro.woqu.R;

@SuppressLint("SdCardPath")
public class TutuPicConstants
{

	/**
	 * Evaluated once when the class loads, using the external storage path at that moment.
	 */
	public static String CHECKIN_PICTURE_PATH = Environment
			.getExternalStorageDirectory() + "/Checkin/MsgImage/";
	public static String CHECKIN_BITMAP_PATH = Environment
	.getExternalStorageDirectory() + "/Checkin/BitMapImage/";
	
	public final static int MSG_TYPE_NEWMSG = 1;
	public final static int MSG_TYPE_NEWPICTHER = 2;
	public final static int MSG_TYPE_NEWVOICE = 3;
	public final static int MSG_TYPE_RENEW = 21;
	public final static int MSG_TYPE_JOIN = 22;
	public final static int MSG_TYPE_LEAVE = 23;
	public final static int MSG_TYPE_CHANGE_BG = 24;
	public final static int MSG_TYPE_SHAKEMSG = 25;
	public final static int MSG_TYPE_SENDANSWER = 26;
	
	public static final String EXTRA_STRING = "extra_string";
	
	/**
	 * A literal /sdcard path, unlike the two paths above; the class-level SuppressLint silences
	 * the lint warning for it.
	 */
	public static String MyAvatarDir = "/sdcard/Checkin/msgAvatar/";
	/**
	 * Codes repeat across groups: REQUESTCODE_TAKE_CAMERA and REQUESTCODE_UPLOADAVATAR_CAMERA are
	 * both 1. If one activity uses both groups, onActivityResult cannot tell them apart.
	 */
	public static final int REQUESTCODE_TAKE_CAMERA = 0x000001;
	public static final int REQUESTCODE_TAKE_LOCAL = 0x000002;
	public static final int REQUESTCODE_TAKE_LOCATION = 0x000003;
	public static final int REQUESTCODE_SELECT_BG = 11;
	public static final int REQUESTCODE_GET_CONTACTS = 1011;
	   public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 1;
		public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 2;
		public static final int REQUESTCODE_UPLOADAVATAR_CROP = 3;
		public static final int REQUESTCODE_UPLOADAVATAR_CONFIRM = 4;
	public static String SDK = Build.VERSION.SDK_INT + "";
	public static String MODEL = Build.MODEL;
	public static String RELEASE = Build.VERSION.RELEASE;

	/**
	 * Falls back to the version_unknown string resource if the package cannot be found.
	 */
	public static String getVersion(Context context)
	{
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return context.getString(R.string.version_unknown);

		}
		
	}
	
	     /**
		 * 获取应用版本号(主版本*10000 + 次版本*100 + 修订号)
		 */
		public static int getVersionSixInt(Context context) {
			// Returned unchanged when the package lookup fails or the version name does not have three
			// numbers.
			int versionInt=10000;
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				String strVersion = pi.versionName;
				Log.e("StrVersion",strVersion);
				// split takes a regex, so the dot is escaped; "1.2.3" gives three parts.
				String strArray[] = strVersion.split("\\.");
				Log.e("strArray.length", strArray.length+"");
				if( strArray.length > 2)
				{
					// A part that is not a number, such as "3-beta", throws NumberFormatException.
					// That is caught below, and because versionInt is assigned only after all
					// three parts parse, the default 10000 is kept.
					int major = Integer.valueOf(strArray[0]);
					int minor = Integer.valueOf(strArray[1]);
					int patch = Integer.valueOf(strArray[2]);
					versionInt = major * 10000 + minor * 100 + patch;
					Log.e("versionInt", versionInt+"");
				}
				
			} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
				e.printStackTrace();
				Log.e("version", "有误");
			}
			return versionInt;

		}
		
}
