package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The about screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutMenuOpensTipsMarketShareAndAboutUs() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		main.findViewById(R.id.imageview_menu).performClick();
		main.findViewById(R.id.abouttrue_button).performClick();
		AboutWoQuActivity about = Drive.open(AboutWoQuActivity.class, Drive.next(main));
		ListView menu = (ListView) about.findViewById(R.id.aboutwoqulist);

		menu.performItemClick(menu.getChildAt(0), 0, 0);
		HighRaidersActivity tips = Drive.open(HighRaidersActivity.class, Drive.next(about));
		assertEquals("高分攻略", ((TextView) tips.findViewById(R.id.my_textViewMiddle)).getText().toString());
		assertTrue(shadowOf((WebView) tips.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL().data
				.contains("<h2>高分攻略</h2>"));

		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Intent market = Drive.next(about);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.obnetro.woqu", market.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a phone with no app store
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Intent chooser = Drive.next(about);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(about.getString(R.string.sharecontent), share.getStringExtra(Intent.EXTRA_TEXT));

		menu.performItemClick(menu.getChildAt(3), 3, 3);
		AboutUsActivity us = Drive.open(AboutUsActivity.class, Drive.next(about));
		assertEquals("沃趣1.0.0", ((TextView) us.findViewById(R.id.activity_aboutus_version)).getText().toString());
		us.findViewById(R.id.activity_aboutus_update).performClick();
		assertEquals("没有发现新版本", ShadowToast.getTextOfLatestToast());
		us.findViewById(R.id.activity_aboutus_feedback).performClick();
		Intent feedback = Drive.next(us).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals("text/plain", feedback.getType());
	}
}
