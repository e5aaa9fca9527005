/*
 * Two Robolectric tests open the new-topic screen from the main screen's bottom bar. One posts a
 * topic with an end date two months out and finds it at the top of the refreshed main list; the
 * other checks the title, length, end-date and photo-time rules. Results are checked both on
 * screen and through listed, which searches topics by name with Drive.api. startApp sets
 * Robolectric's clock to the real time first, pickDate and tapDone settle after each tap, and
 * pullToRefresh ends the spinner's animation by hand.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetro.woqu.entity.PicActive;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new topic from the main screen's bottom bar (MyInfoActivity position 9, NewTopicFragment). */
@RunWith(RobolectricTestRunner.class)
public class TopicsNewTest {

	@Test
	public void aNewTopicWithAnEndDateIsPostedThenListed() throws Exception {
		ImageShowFragmentActivity main = startApp();
		MyInfoActivity screen = openNewTopic(main);
		// The suffix is nanoTime mod 10^8, so each run posts a topic under a new name.
		String name = "新话题" + System.nanoTime() % 100000000;
		Drive.type(screen, R.id.frgm_newtopic_et_title, name);
		Drive.type(screen, R.id.frgm_newtopic_et_content, "大家来晒一晒今天的午饭吧");
		LocalDate end = LocalDate.now().plusMonths(2);
		pickDate(screen, end);
		// The chosen date is shown as year-month-day with month and day padded to two digits.
		assertTrue(Drive.texts(screen.getWindow().getDecorView()).contains(String.format("%d-%02d-%02d",
				end.getYear(), end.getMonthValue(), end.getDayOfMonth())));

		tapDone(screen);
		assertEquals("新建话题成功,自己先分享一张照片吧", ShadowToast.getTextOfLatestToast());
		// Done toasts, starts SecFragmentsActivity with the new topic as its "picActive" extra,
		// and finishes the new-topic screen.
		Intent hall = shadowOf(screen).getNextStartedActivity();
		assertEquals(SecFragmentsActivity.class.getName(), hall.getComponent().getClassName());
		assertEquals(name, ((PicActive) hall.getSerializableExtra("picActive")).getTopic());
		assertTrue(screen.isFinishing());

		pullToRefresh(main);
		ListView list = (ListView) main.findViewById(R.id.listview);
		assertEquals(name, ((PicActive) list.getItemAtPosition(0)).getTopic());
		// The refreshed list holds the new topic at position 0, and the listing's edate matches
		// LocalDate.toString, the same year-month-day form.
		assertEquals(end.toString(), listed(name).getJSONObject(0).getString("edate"));
	}

	@Test
	public void theNewTopicChecksAndThePhotoTimeLimit() throws Exception {
		ImageShowFragmentActivity main = startApp();
		MyInfoActivity screen = openNewTopic(main);
		String name = "新话题" + System.nanoTime() % 100000000;
		// An empty title is refused first.
		tapDone(screen);
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		Drive.type(screen, R.id.frgm_newtopic_et_title, name);
		// 501 characters show the counter "501/500" and are refused on done.
		Drive.type(screen, R.id.frgm_newtopic_et_content, "长".repeat(501));
		assertTrue(Drive.texts(screen.getWindow().getDecorView()).contains("501/500"));
		tapDone(screen);
		assertEquals("描述请少于500个字", ShadowToast.getTextOfLatestToast());
		Drive.type(screen, R.id.frgm_newtopic_et_content, "大家来晒一晒今天的午饭吧");
		String shownEnd = ((TextView) screen.findViewById(R.id.frgm_newtopic_topicdeadline_tv)).getText().toString();
		// A date two years out is refused, and the end date shown before stays.
		pickDate(screen, LocalDate.now().plusYears(2));
		assertEquals("请选择一年以内的时间", ShadowToast.getTextOfLatestToast());
		assertTrue(Drive.texts(screen.getWindow().getDecorView()).contains(shownEnd));
		// None of the refused attempts created the topic.
		assertEquals(0, listed(name).length());

		// The third photo-time choice (index 2) closes its dialog, shows "72小时", and is stored as
		// displaydate "每张照片72小时".
		screen.findViewById(R.id.frgm_newtopic_picdead_rl).performClick();
		Dialog limits = ShadowDialog.getLatestDialog();
		ListView choices = findList(limits.getWindow().getDecorView());
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		Drive.settle();
		assertFalse(limits.isShowing());
		assertTrue(Drive.texts(screen.getWindow().getDecorView()).contains("72小时"));
		tapDone(screen);
		assertEquals("每张照片72小时", listed(name).getJSONObject(0).getString("displaydate"));
	}

	/**
	 * Starts the app on a phone whose clock shows the real date (Robolectric's clock starts in
	 * 1970), for the new topic's default end date and the date picker.
	 */
	private static ImageShowFragmentActivity startApp() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		return Drive.startApp();
	}

	/** Taps "发布新话题" at the bottom of the main screen and opens the screen it starts. */
	private static MyInfoActivity openNewTopic(ImageShowFragmentActivity main) {
		main.findViewById(R.id.fragment_lofter_bottom).performClick();
		ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(9, start.intent.getIntExtra("position", -1));
		MyInfoActivity screen = Drive.open(MyInfoActivity.class, start.intent);
		assertTrue(Drive.texts(screen.getWindow().getDecorView()).contains("新建话题"));
		return screen;
	}

	/** Taps the end date and sets the date in the picker that opens. */
	private static void pickDate(Activity screen, LocalDate date) {
		screen.findViewById(R.id.frgm_newtopic_topicdeadline_rl).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker counts months from 0, so LocalDate's month is lowered by one: month 3 is
		// passed as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.settle();
	}

	/** Taps "完成" in the title bar. */
	private static void tapDone(Activity screen) {
		screen.findViewById(R.id.title_right_rl).performClick();
		Drive.settle();
	}

	/** The stand-in's topics of that name. */
	private static JSONArray listed(String name) throws Exception {
		JSONObject reply = Drive.api("/jsona.php?mod=tutu&act=listact&page=0&pagesize=5&keyword="
				+ Drive.enc(name));
		// A nonzero errno counts as no match and gives an empty array, so callers can test for
		// length 0.
		return reply.getInt("errno") == 0 ? reply.getJSONArray("data") : new JSONArray();
	}

	/**
	 * Depth-first search returning the first ListView under v, or null if there is none; the
	 * photo-time dialog's choices are found this way.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/**
	 * Pulls the topic list down and lets go, as a finger does. The spinner then tells its
	 * listener in View.onAnimationEnd, which Robolectric's view animations never call: it is
	 * called here once the spinner's animation has run.
	 */
	private static void pullToRefresh(ImageShowFragmentActivity main) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh);
		// All events share down time t; 20 moves run from y=130 to 700 in 30 px steps, at event
		// times t+y, and the up comes at t+800, a pull of 600 px from y=100.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 130; y <= 700; y += 30)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
		assertTrue(swipe.isRefreshing());
		Drive.wait(500);
		// Reflection reaches View's non-public onAnimationEnd, and the spinner is the child whose
		// class is named CircleImageView.
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		for (int i = 0; i < swipe.getChildCount(); i++)
			if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView"))
				end.invoke(swipe.getChildAt(i));
		Drive.settle();
		// Once the listener has run, the refresh must be over and the list reloaded.
		assertFalse(swipe.isRefreshing());
	}
}
