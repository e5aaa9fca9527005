/*
 * One Robolectric test walks the main screen: the drawer's nick line and rows, the switch and
 * about button, the profile screen's result coming back, the title pop-up's three entries with the
 * agreement dialog, and the two-press back exit. The drawer opens only as frames are drawn, so
 * openDrawer and tapRow go through frames, which advances the main looper in 16 ms steps and draws
 * the decor view into a bitmap each time.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseApplication;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's drawer, title pop-up and back key (ImageShowFragmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class TopicsMainScreenTest {

	@Test
	public void drawerPopUpAndBackTwice() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		TextView nick = (TextView) main.findViewById(R.id.myid_left);
		// Before a nick is set, the line shows the uid after "昵称：".
		assertEquals("昵称：" + BaseApplication.strUid, nick.getText().toString());

		openDrawer(main);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		ListView rows = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(List.of("我参与的", "道具", "消息"), Drive.texts(rows));
		// Row 0 starts MyAllPhotoActivity and closes the drawer; rows 1 and 2 start screens with
		// position 2 and 3, so the drawer is opened again before each tap.
		assertEquals(MyAllPhotoActivity.class.getName(), tapRow(main, 0).getComponent().getClassName());
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		openDrawer(main);
		assertEquals(2, tapRow(main, 1).getIntExtra("position", -1));
		openDrawer(main);
		assertEquals(3, tapRow(main, 2).getIntExtra("position", -1));

		openDrawer(main);
		// Each press flips the global BaseApplication.isswitchbuttonopen, so two presses leave it
		// false again.
		main.findViewById(R.id.switchbutton).performClick();
		assertTrue(BaseApplication.isswitchbuttonopen);
		main.findViewById(R.id.switchbutton).performClick();
		assertFalse(BaseApplication.isswitchbuttonopen);
		main.findViewById(R.id.abouttrue_button).performClick();
		assertEquals(AboutWoQuActivity.class.getName(), Drive.next(main).getComponent().getClassName());

		openDrawer(main);
		main.findViewById(R.id.mytrue).performClick();
		// The profile is started for a result: the test runs MyInfoActivity itself, backs out
		// after editing the name, and hands its result code and intent to the main screen, which
		// then shows the new nick.
		ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(0, profile.intent.getIntExtra("position", -1));
		MyInfoActivity info = Drive.open(MyInfoActivity.class, profile.intent);
		((EditText) info.findViewById(R.id.myinfo_myname_tv)).setText("小明");
		info.onBackPressed();
		Drive.settle();
		shadowOf(main).receiveResult(profile.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("昵称：小明", nick.getText().toString());

		PopupWindow pop = Drive.popUp(main);
		// pop_camera shows a report toast and closes the pop-up.
		pop.getContentView().findViewById(R.id.pop_camera).performClick();
		assertEquals("举报成功，感谢您的支持！", ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isShowing());
		Drive.popUp(main).getContentView().findViewById(R.id.pop_sangzhao).performClick();
		ShadowActivity.IntentForResult mine = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MyAllPhotoActivity.class.getName(), mine.intent.getComponent().getClassName());
		// pop_sangzhao starts MyAllPhotoActivity with request code 6 and "isactive" false; the
		// lookup's default of true makes a missing extra fail.
		assertEquals(6, mine.requestCode);
		assertFalse(mine.intent.getBooleanExtra("isactive", true));

		Drive.popUp(main).getContentView().findViewById(R.id.pop_photo).performClick();
		// pop_photo shows an agreement dialog: its memo opens DocumentActivity, its negative
		// button without the box ticked only toasts, and with the box ticked it leads to a dialog
		// offering "相册".
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		remind.findViewById(R.id.memo).performClick();
		assertEquals(DocumentActivity.class.getName(), Drive.next(main).getComponent().getClassName());
		remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Drive.settle();
		assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		Drive.popUp(main).getContentView().findViewById(R.id.pop_photo).performClick();
		remind = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) remind.findViewById(R.id.isAgree)).setChecked(true);
		remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Drive.settle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(Drive.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("相册"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The first back press toasts and keeps the activity; the second finishes it.
		pressBack(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	/** Taps the menu button and lets the drawer slide in. */
	private static void openDrawer(ImageShowFragmentActivity main) {
		main.findViewById(R.id.imageview_menu).performClick();
		frames(main, 500);
	}

	/** Taps a row of the drawer menu and returns the screen it starts. */
	private static Intent tapRow(ImageShowFragmentActivity main, int i) {
		ListView rows = (ListView) main.findViewById(R.id.left_drawer);
		// The row view itself is passed, and getChildAt(i) is position i only while the first row
		// is on screen.
		rows.performItemClick(rows.getChildAt(i), i, i);
		frames(main, 500);
		return Drive.next(main);
	}

	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Drive.settle();
	}

	/**
	 * Lets time pass frame by frame and draws the screen each time: the drawer slides in its
	 * draw pass, which Robolectric does not run by itself.
	 */
	private static void frames(Activity activity, int millis) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// 500 ms gives 32 steps of 16 ms, for t = 0, 16, ..., 496.
		for (int t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(bitmap));
		}
		Drive.settle();
	}
}
