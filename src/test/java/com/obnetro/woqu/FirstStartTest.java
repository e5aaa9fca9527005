package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.util.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstStartRegistersAndSecondStartReusesTheAccount() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		SharePreferenceUtil sp = BaseApplication.getInstance().getSpUtil();
		String uid = sp.getAccountUid();
		assertFalse(uid.isEmpty());
		assertFalse(sp.getAccountUkey().isEmpty());
		JSONObject info = Drive.api("/tutu/listuserinfo?uids=" + uid);
		assertEquals(0, info.getInt("errno"));
		assertTrue(info.getJSONObject("data").has(uid));
		assertTrue(sp.getDidGetComments());
		assertFalse(sp.getScoreComments(100).isEmpty());
		assertTrue(((ListView) main.findViewById(R.id.listview)).getAdapter().getCount() > 0);

		ImageShowFragmentActivity again = Drive.startApp();
		assertEquals(uid, sp.getAccountUid());
		assertTrue(((ListView) again.findViewById(R.id.listview)).getAdapter().getCount() > 0);
	}

	@Test
	public void leavingTheSplashEarlyOpensNothingLater() {
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		Drive.settle();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		Drive.wait(3500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
