/*
 * Exercises binding and unbinding a phone number from the profile form, from PropActivity, and
 * from the props page that the drawer opens. A bind runs in a fixed order. The test types the
 * number, requests a code, and reads the code Drive finds in the log after a recorded offset. It
 * then types the code and a password, presses bind and lets queued work settle. Results are read
 * back three ways: widget text and visibility, the boundmobile flag in the user's package list on
 * the back end, and the request addresses the app logs under the realUrl tag. Each test makes a
 * new 11-digit number from the clock.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obnetro.woqu.base.BaseApplication;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Phone binding, in the profile (MyInfoFragment) and on the props screen (PropActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {

	@Test
	public void bindAndUnbindInTheProfile() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String me = BaseApplication.strUid;
		String mobile = mobile();
		MyInfoActivity profile = profile(main);
		Drive.type(profile, R.id.phone, mobile);
		// The log's byte size before the code request marks where the search for this request's
		// code begins.
		long from = Files.size(Drive.LOG);
		profile.findViewById(R.id.getcaptcha).performClick();
		// One simulated second lets the button's countdown start, so its label ends with the
		// seconds unit.
		Drive.wait(1000);
		assertTrue(Drive.text(profile, R.id.getcaptcha).endsWith("秒"));
		Drive.type(profile, R.id.captcha, Drive.code(from, me, mobile));
		Drive.type(profile, R.id.password, "pw123456");
		profile.findViewById(R.id.band_button).performClick();
		Drive.settle();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.hasbandinfo).getVisibility());
		assertEquals(mobile, Drive.text(profile, R.id.myphone));
		// boundmobile turns 1 once the bind is accepted and goes back to 0 after unbinding.
		assertEquals(1, packages().getInt("boundmobile"));
		// Exactly one bind request was logged, and because it carries the password it must have
		// used https.
		assertEquals(Collections.singletonList(true), bindsOverHttps());

		profile.findViewById(R.id.remove_band).performClick();
		// Unbinding asks for confirmation, which the positive button gives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.settle();
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, profile.findViewById(R.id.hasbandinfo).getVisibility());
		assertEquals(0, packages().getInt("boundmobile"));
		// No log line since the offset may contain this user's id right after a mob or code
		// parameter name.
		assertFalse(Drive.log(from).stream().anyMatch(l -> l.contains("mob&uid=" + me) || l.contains("code&uid=" + me)));
	}

	@Test
	public void aWrongNumberOrAWrongCodeIsRefusedOnThePropsScreen() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String me = BaseApplication.strUid;
		String mobile = mobile();
		PropActivity props = Drive.open(PropActivity.class, new Intent(main, PropActivity.class));
		props.findViewById(R.id.ismoreinfo).performClick();
		long from = Files.size(Drive.LOG);
		// Swapping the leading 13 for 12 gives an 11-digit number that the app rejects before any
		// request. The toast shows, the button keeps its label, and no code is logged for this
		// user.
		Drive.type(props, R.id.phone, "12" + mobile.substring(2));
		props.findViewById(R.id.getcaptcha).performClick();
		Drive.settle();
		assertEquals("请正确填写手机号，我们将向您发送一条验证码短信", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", Drive.text(props, R.id.getcaptcha));
		// Code lines in the log start with VCODE, the user id and a space, so the absence of such
		// a line means no code was sent.
		assertFalse(Drive.log(from).stream().anyMatch(l -> l.startsWith("VCODE " + me + " ")));

		Drive.type(props, R.id.phone, mobile);
		props.findViewById(R.id.getcaptcha).performClick();
		Drive.settle();
		String code = Drive.code(from, me, mobile);
		// The wrong code is the real one plus one, wrapped to six digits: 123456 gives 123457 and
		// 999999 gives 000000, so it never equals the real code.
		Drive.type(props, R.id.captcha, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		Drive.type(props, R.id.password, "pw123456");
		props.findViewById(R.id.band_button).performClick();
		Drive.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The refused attempt still counts as one https bind request, and nothing is bound.
		assertEquals(Collections.singletonList(true), bindsOverHttps());
		assertEquals(0, packages().getInt("boundmobile"));

		// The correct code from the same request then binds, so a wrong try leaves the code
		// usable.
		Drive.type(props, R.id.captcha, code);
		props.findViewById(R.id.band_button).performClick();
		Drive.settle();
		assertEquals(mobile, Drive.text(props, R.id.myphone));
		assertEquals(1, packages().getInt("boundmobile"));
		props.findViewById(R.id.remove_band).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.settle();
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, packages().getInt("boundmobile"));
		assertFalse(Drive.log(from).stream().anyMatch(l -> l.contains("mob&uid=" + me) || l.contains("code&uid=" + me)));
	}

	@Test
	public void aRefusedCodeRequestGivesTheButtonBack() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String mobile = mobile();
		MyInfoActivity profile = profile(main);
		Drive.type(profile, R.id.phone, mobile);
		profile.findViewById(R.id.getcaptcha).performClick();
		// This first request is accepted. The three askAgain calls below reuse the same number and
		// are refused.
		Drive.settle();
		profile.onBackPressed();
		Drive.settle();

		askAgain(profile(main), R.id.myinfo_bandphone_bt, mobile);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer row 1 opens MyInfoActivity on its props page, where ismoreinfo reveals the phone
		// form.
		shadowOf(drawer).performItemClick(1); // 道具
		askAgain(Drive.open(MyInfoActivity.class, Drive.next(main)), R.id.ismoreinfo, mobile);
		// PropActivity carries the same form and is reached by an explicit intent.
		askAgain(Drive.open(PropActivity.class, new Intent(main, PropActivity.class)), R.id.ismoreinfo, mobile);
	}

	@Test
	public void aBindFromTheDrawersPropsGoesOverHttps() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String me = BaseApplication.strUid;
		String mobile = mobile();
		// The bind made from this drawer path must go over https just as the profile's does.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(1); // 道具
		MyInfoActivity props = Drive.open(MyInfoActivity.class, Drive.next(main));
		props.findViewById(R.id.ismoreinfo).performClick();
		long from = Files.size(Drive.LOG);
		Drive.type(props, R.id.phone, mobile);
		props.findViewById(R.id.getcaptcha).performClick();
		Drive.settle();
		Drive.type(props, R.id.captcha, Drive.code(from, me, mobile));
		Drive.type(props, R.id.password, "pw123456");
		props.findViewById(R.id.band_button).performClick();
		Drive.settle();
		assertEquals(mobile, Drive.text(props, R.id.myphone));
		assertEquals(1, packages().getInt("boundmobile"));
		assertEquals(Collections.singletonList(true), bindsOverHttps());
	}

	/** For each bind request the app sent (it carries the password): whether it went over https. */
	private static List<Boolean> bindsOverHttps() {
		List<Boolean> out = new ArrayList<Boolean>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("realUrl")) {
			if (item.msg.contains("/tutu/dobindmob?")) {
				// Only the scheme is checked here, not the host.
				out.add(item.msg.startsWith("https://"));
			}
		}
		return out;
	}

	/** Asks for a code again for the number: the stand-in refuses, and the button is usable again. */
	private static void askAgain(Activity a, int showForm, String mobile) {
		// Clearing earlier toasts makes the latest one belong to this request.
		ShadowToast.reset();
		a.findViewById(showForm).performClick();
		Drive.type(a, R.id.phone, mobile);
		a.findViewById(R.id.getcaptcha).performClick();
		Drive.settle();
		// Besides the refusal toast, the button must return to its label and stay clickable rather
		// than be left counting down.
		assertEquals("验证码已发送，请60秒后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", Drive.text(a, R.id.getcaptcha));
		assertTrue(a.findViewById(R.id.getcaptcha).isClickable());
	}

	private static MyInfoActivity profile(ImageShowFragmentActivity main) {
		MyInfoActivity profile = Drive.profile(main);
		// The profile shows the bind form only after this button is pressed.
		profile.findViewById(R.id.myinfo_bandphone_bt).performClick();
		return profile;
	}

	private static String mobile() {
		// The last eight digits of nanoTime are zero-padded after 139, so a reading of 5000000123
		// gives 00000123 and the number 13900000123.
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	private static JSONObject packages() throws Exception {
		// The data object of the package list carries the boundmobile flag read by the tests.
		return Drive.api("/tutu/listproppackage?plat=2").getJSONObject("data");
	}
}
