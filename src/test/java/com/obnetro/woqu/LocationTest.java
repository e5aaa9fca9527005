/*
 * Checks that the location the device knows at start-up reaches the app's report request and is
 * later stored with an uploaded picture, and that with no known location nothing is reported and
 * the stored place is empty. Each test clears a static singleton, may plant a last known location
 * and a geocoder answer, and then starts the app through Drive. It reads the request addresses the
 * app logs and runs a full camera upload to read back the stored place. deviceKnows is called
 * before Drive.startApp so the planted values are in place when the app starts.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.util.BaiduLocationUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The device's fix, its report, and the place an upload carries. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Before
	public void freshProcess() throws Exception {
		// statics live as long as the process; each test is a new start of the app
		Field last = BaiduLocationUtil.class.getDeclaredField("instence");
		last.setAccessible(true);
		last.set(null, null);
	}

	@Test
	public void deviceFixIsReportedAndCarriedByTheUpload() throws Exception {
		deviceKnows(39.915119, 116.403963, "北京市", "北京市", "东城区");
		ImageShowFragmentActivity main = Drive.startApp();
		// the stand-in does not hand the reported place back; the app logs its request and the reply
		String place = "&longti=11640396&lati=3991511&province=" + Uri.encode("北京市") + "&city=" + Uri.encode("北京市")
				+ "&district=" + Uri.encode("东城区");
		// The expected query scales each coordinate by 100000 and drops the fraction, so
		// 116.403963 becomes 11640396 and 39.915119 becomes 3991511, not 3991512. The names are
		// URL-encoded, and exactly one report is expected.
		assertEquals(Collections.singletonList(true), reports(place));
		// The report's reply is visible only as a log line under this tag, so its first entry is
		// compared with a success body.
		assertEquals("{\"errno\":0}", ShadowLog.getLogsForTag("上报百度位置返回").get(0).msg);

		assertEquals("北京市 北京市 东城区", uploadThroughThePopUp(main));
	}

	@Test
	public void noKnownLocationReportsNothingAndUploadsAnEmptyPlace() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		// With nothing planted there is no location, and the list stays empty: no report request
		// was logged at all.
		assertEquals(Collections.emptyList(), reports(""));

		assertEquals("", uploadThroughThePopUp(main));
	}

	/** For each report the app sent: whether it went to the https address with the given place. */
	private static List<Boolean> reports(String place) {
		List<Boolean> out = new ArrayList<Boolean>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("realUrl")) {
			if (item.msg.contains("/tutu/report?")) {
				// A report counts as true only when both the address prefix and the trailing place
				// match. An empty place makes the suffix check always pass.
				out.add(item.msg.startsWith("https://api.example/tutu/report?") && item.msg.endsWith(place));
			}
		}
		return out;
	}

	/** Set-up: the device's last known fix and the address its geocoder finds for it. */
	private static void deviceKnows(double lat, double lon, String province, String city, String district)
			throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// Robolectric's LocationManager shadow answers getLastKnownLocation for the network
		// provider with this location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setAddressLine(0, province + city + district);
		// The geocoder is private inside the location client held by the application, so
		// reflection fetches it. Its shadow is then told to answer every reverse lookup with this
		// single address.
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(BaseApplication.getInstance().mLocationClient))
				.setFromLocation(Collections.singletonList(address));
	}

	/** Uploads a camera picture from the main screen's pop-up; returns the place the stand-in stored. */
	private static String uploadThroughThePopUp(ImageShowFragmentActivity main) throws Exception {
		// Two dialogs stand before the camera. The first needs its agreement box ticked before its
		// negative button is pressed; after the queue settles, a second dialog's negative button
		// is pressed.
		Drive.popUp(main).getContentView().findViewById(R.id.pop_photo).performClick();
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) remind.findViewById(R.id.isAgree)).setChecked(true);
		remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Drive.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent camera = Drive.next(main);
		// The camera answers OK with no data, and the app moves on to the selection screen with a
		// file path in the intent's "path" extra.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent toSelect = Drive.next(main);
		File photo = new File(toSelect.getStringExtra("path"));
		// Nothing wrote that file, so the test creates a 40-by-60 picture there before the
		// selection screen opens.
		Drive.write(photo, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
		SelectPicActivity select = Drive.open(SelectPicActivity.class, toSelect);
		UpdatePicActivity update = Drive.open(UpdatePicActivity.class, Drive.next(select));
		// A nanosecond-stamped description makes this upload recognisable in the list read below.
		String desc = "place " + System.nanoTime();
		((EditText) update.findViewById(R.id.update_desc_et)).setText(desc);
		update.findViewById(R.id.title_right_rl).performClick();
		Drive.settle();
		assertEquals("图片成功上传", ShadowToast.getTextOfLatestToast());
		// Index 0 of the user's list is taken as the newest picture. The description check
		// confirms it is this upload before its location is returned.
		JSONObject newest = Drive.api("/tutu/allmypic?plat=2").getJSONArray("data").getJSONObject(0);
		assertEquals(desc, newest.getString("description"));
		return newest.getString("location");
	}
}
