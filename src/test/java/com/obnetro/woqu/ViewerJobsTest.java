/*
 * Tests scoring, props and comments over a picture in the three viewers. Set-up goes straight to
 * the API through Drive: new users, topics, uploads, scores and comments. The UI is then driven,
 * and results are checked both in the views and by re-reading the topic's picture list through
 * picOf or shown. Each new topic's name is kept in topics by aid, so openTopic can search for it.
 * Timing depends on the clock set up before each test: hold() spends real and driven time,
 * Drive.until polls for a condition, and Drive.step advances frames. Prop counts are read from
 * BaseApplication.myPropList by type: 1 is the eraser and 2 the flower, as the prop keys checked
 * below show.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.Prop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Scoring a picture, props on it and comments over it in the three viewers: by time
 * (DeseFragment), from a rank hall row (DeseForRankFragment) and one picture (DeseOneFragment).
 * Other users, their topics, pictures, scores and comments are set up directly at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

	@Before
	public void framesFollowTheClock() {
		// Runs before every test, so each test's frames and touch mode follow the clock.
		Drive.framesFollowTheClockInTouchMode();
	}

	/** Hold the bar, let go: the score is sent, shown, kept; the viewer moves on; the 3rd score wins a prop. */
	@Test
	public void scoreByHoldingTheBar() throws Exception {
		String[] other = Drive.register();
		int aid = newTopic(other, "24");
		for (int i = 0; i < 3; i++) {
			upload(other, aid, "照片" + i);
		}
		View root = byTime(openTopic(aid));
		ViewPager pager = (ViewPager) root.findViewById(R.id.image_pager);
		// The account's one eraser is used up first, so the prop won by the third score shows as a
		// change from 0 to 1.
		useProp(root, R.id.bottom_pop_up_eraser_rl);
		Drive.until(() -> propAmount(1) == 0);
		PopupWindow pop = props(root);
		// With no eraser left, the popup shows the gray eraser icon.
		assertEquals(R.drawable.btn_eraser_gray, background(pop, R.id.bottom_pop_picture));
		pop.dismiss();

		JSONObject pic = shown(root, aid);
		// Holding for 300 ms and letting go sends a score, which the API then reports as "scored"
		// = "1".
		hold(root.findViewById(R.id.jjbutton), 300);
		JSONObject scored = picOf(aid, pic.getInt("pic_id"));
		assertEquals("1", scored.getString("scored"));
		assertEquals(scored.getInt("my_score") + "分", Drive.text(root, R.id.detail_myscore_cneter_score));
		// About a second after a score, the viewer moves on by itself: first to item 1, then to
		// item 2.
		Drive.wait(1100);
		assertEquals(1, pager.getCurrentItem());

		pic = shown(root, aid);
		hold(root.findViewById(R.id.bottom_pop_longscore_rl), 300);
		assertEquals("1", picOf(aid, pic.getInt("pic_id")).getString("scored"));
		Drive.wait(1100);
		assertEquals(2, pager.getCurrentItem());

		pic = shown(root, aid);
		hold(root.findViewById(R.id.jjbutton), 300);
		assertEquals("1", picOf(aid, pic.getInt("pic_id")).getString("scored"));
		// The third score in a row wins an eraser, and once the app's prop list is refreshed the
		// icon is no longer gray.
		assertTrue(ShadowToast.showedToast("恭喜你获得一个橡皮道具！"));
		Drive.until(() -> propAmount(1) == 1);
		assertEquals(R.drawable.btn_eraser, background(props(root), R.id.bottom_pop_picture));
	}

	/** My props, the pop-up, the use dialog with the count, applyprop and its effect, buy. */
	@Test
	public void useAPropOnAPicture() throws Exception {
		String[] other = Drive.register();
		int aid = newTopic(other, "24");
		upload(other, aid, "送花");
		FragmentActivity sec = openTopic(aid);
		View root = byTime(sec);
		JSONObject before = shown(root, aid);

		PopupWindow pop = props(root);
		assertEquals(R.drawable.btn_flower, background(pop, R.id.bottom_pop_write_danmu));
		pop.getContentView().findViewById(R.id.bottom_pop_up_flower_rl).performClick();
		AlertDialog use = ShadowAlertDialog.getLatestAlertDialog();
		// The use dialog shows the count of flowers held, "X1" here.
		assertEquals("X1", Drive.text(use.getWindow().getDecorView(), R.id.mydialog_prop_num));
		use.findViewById(R.id.mydialog_use).performClick();
		Drive.until(() -> ShadowToast.showedToast("谢谢亲送我鲜花，么么哒"));
		JSONObject after = picOf(aid, before.getInt("pic_id"));
		assertEquals(1, after.getJSONObject("prop").getInt("2"));
		assertEquals(before.getInt("cmt_num") + 1, after.getInt("cmt_num")); // a score of 100 more
		Drive.until(() -> propAmount(2) == 0);

		pop = props(root);
		assertEquals(R.drawable.btn_flower_gray, background(pop, R.id.bottom_pop_write_danmu));
		pop.getContentView().findViewById(R.id.bottom_pop_up_buy_rl).performClick();
		Intent shop = Drive.next(sec);
		assertEquals(MyInfoActivity.class.getName(), shop.getComponent().getClassName());
		// The buy button opens MyInfoActivity at position 2.
		assertEquals(2, shop.getIntExtra("position", -1));
	}

	/** Scoring refused: a picture already scored, my own picture (rank viewer), an expired one (by-time viewer). */
	@Test
	public void scoringIsRefusedForScoredOwnAndExpiredPictures() throws Exception {
		String[] other = Drive.register();
		int aid = newTopic(other, "24");
		int scored = upload(other, aid, "打过");
		Drive.start();
		String[] me = Drive.me();
		// This score is given directly, not through the UI, so the viewer must refuse a second
		// one.
		score(me, scored, 50);
		int mine = upload(me, aid, "自己的");
		// row() opens the rank viewer from this picture's hall row, and showing() makes sure the
		// viewer stands on it.
		View root = showing(row(openTopic(aid), aid, scored), aid, scored);
		hold(root.findViewById(R.id.jjbutton), 300);
		assertEquals("已经给她打过分了", ShadowToast.getTextOfLatestToast());
		View rank = showing(root, aid, mine);
		hold(rank.findViewById(R.id.jjbutton), 300);
		assertEquals("自己是不能给自己打分的呦~~~", ShadowToast.getTextOfLatestToast());
		// cmt_num counts scores: only the one given directly on the scored picture, and none on my
		// own.
		assertEquals("1", picOf(aid, scored).getString("cmt_num"));
		assertEquals("0", picOf(aid, mine).getString("cmt_num"));

		// A validdate already past, so the picture uploaded here counts as expired.
		int past = newTopic(other, "20200101");
		int expired = upload(other, past, "过期");
		root = showing(byTime(openTopic(past)), past, expired);
		hold(root.findViewById(R.id.bottom_pop_longscore_rl), 300);
		assertEquals("已过期", ShadowToast.getTextOfLatestToast());
		assertEquals("0", picOf(past, expired).getString("cmt_num"));
	}

	/** Prop rules: 卖萌 asks for a score, the sandglass adds 24 h, a refused prop, no prop left after a paid return. */
	@Test
	public void propRulesAndRefusals() throws Exception {
		String[] other = Drive.register(), third = Drive.register();
		int aid = newTopic(other, "1");
		int meng = upload(other, aid, "卖萌"), plain = upload(other, aid, "普通");
		// A third user puts the 卖萌 prop (ptype 3) on one picture. Viewing that picture is what
		// brings up the request for a score.
		assertEquals(0, Drive.as(third, "/jsona.php?mod=tutu&act=applyprop&ptype=3&picid=" + meng).getInt("errno"));
		ActivityController<SecFragmentsActivity> viewer = Drive.topic(topics.get(aid));
		View root = showing(byTime(viewer.get()), aid, plain);
		// The plain picture opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ViewPager pager = (ViewPager) root.findViewById(R.id.image_pager);
		int plainAt = pager.getCurrentItem();

		useProp(root, R.id.bottom_pop_up_shalou_rl);
		Drive.until(() -> ShadowToast.showedToast("谢谢亲送我沙漏，么么哒"));
		showing(root, aid, meng);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // 跪求评分
		pager.setCurrentItem(plainAt);
		Drive.step();
		// With the sandglass's 24 h added, the remaining time is expected to read 1天00:5…, so less
		// than an hour was left before.
		assertTrue(Drive.text(root, R.id.pic_detail_remain_time_digital).startsWith("1天00:5"));

		// My flower is spent directly through the API. The viewer's count is now out of date, and
		// the use that follows is refused.
		Drive.api("/jsona.php?mod=tutu&act=applyprop&ptype=2&picid=" + meng); // my flower, spent elsewhere
		useProp(root, R.id.bottom_pop_up_flower_rl);
		Drive.until(() -> ShadowToast.showedToast("道具不足"));

		props(root).getContentView().findViewById(R.id.bottom_pop_up_buy_rl).performClick();
		Intent shop = Drive.next(viewer.get());
		assertEquals(2, shop.getIntExtra("position", -1));
		// The viewer is stopped while PayActivity runs and is then restarted. A successful payment
		// result ("9000") is set before paying, and the flower count is still expected to be 0
		// afterwards.
		viewer.pause().stop();
		PayTask.setNextResultStatus("9000");
		final PayActivity pay = Drive.open(PayActivity.class,
				new Intent(viewer.get(), PayActivity.class).putExtra("packageid", 1));
		Drive.until(() -> pay.isFinishing());
		viewer.restart().start().resume();
		Drive.until(() -> propAmount(2) == 0);
		PopupWindow pop = props(root);
		assertEquals(R.drawable.btn_flower_gray, background(pop, R.id.bottom_pop_write_danmu));
		pop.getContentView().findViewById(R.id.bottom_pop_up_flower_rl).performClick();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("X0", Drive.text(none.getWindow().getDecorView(), R.id.mydialog_prop_num));
		assertEquals("购买", Drive.text(none.getWindow().getDecorView(), R.id.mydialog_use_text));
		none.findViewById(R.id.mydialog_use).performClick();
		assertEquals(2, Drive.next(viewer.get()).getIntExtra("position", -1));
		// The picture still holds only the flower given through the API; the refused use added
		// none.
		assertEquals(1, picOf(aid, meng).getJSONObject("prop").getInt("2"));
	}

	/** Props and comments over the picture in the one-picture view of my own picture (drawer "我参与的"); scoring is not offered there. */
	@Test
	public void onePictureViewOfMyOwnPicture() throws Exception {
		ImageShowFragmentActivity main = Drive.start();
		String[] me = Drive.me();
		int aid = newTopic(Drive.register(), "24");
		int picid = upload(me, aid, "我的");
		View root = mine(main);
		// Scoring is not offered on my own picture.
		assertEquals(View.GONE, root.findViewById(R.id.bottom_pop_longscore_rl).getVisibility());
		final ImageView pic = (ImageView) root.findViewById(R.id.dese_one_imageview);
		// The picture is shown through the rounded-corner displayer.
		Drive.until(() -> pic.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); // shown with round corners

		useProp(root, R.id.bottom_pop_up_eraser_rl);
		Drive.until(() -> ShadowToast.showedToast("谢谢亲送我橡皮，么么哒"));
		assertEquals(1, picOf(aid, picid).getJSONObject("prop").getInt("1"));

		root.findViewById(R.id.bottom_pop_write_danmu_rl).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.alertdialog_layout_input)).setText("自己夸自己");
		input.findViewById(R.id.alertdialog_layout_confirm).performClick();
		Drive.step();
		// A posted comment goes to the top of the list at once; the next line waits until the API
		// also lists it first.
		assertEquals("自己夸自己", comments((ListView) root.findViewById(R.id.auto_scroll_list)).get(0));
		Drive.until(() -> firstReview(picid).equals("自己夸自己"));
	}

	/** Scoring in the one-picture view (another user's page → a picture): a score that wins a prop is kept too. */
	@Test
	public void onePictureViewKeepsAnAwardedScore() throws Exception {
		String[] other = Drive.register();
		int aid = newTopic(other, "24");
		int first = upload(other, aid, "之一"), second = upload(other, aid, "之二"), picid = upload(other, aid, "客人");
		Drive.start();
		String[] me = Drive.me();
		// Two scores are given first, so the one given in the UI is the third, which wins an
		// eraser. A new account holds one eraser (see scoreByHoldingTheBar), so the count becomes
		// 1 + 1 = 2.
		score(me, first, 60);
		score(me, second, 70);
		View root = guestPicture(openTopic(aid), aid, picid);

		hold(root.findViewById(R.id.bottom_pop_longscore_rl), 300);
		JSONObject scored = picOf(aid, picid);
		assertEquals(scored.getInt("my_score") + "分", Drive.text(root, R.id.detail_myscore_cneter_score));
		Drive.until(() -> ShadowToast.showedToast("恭喜你获得一个橡皮道具！") && propAmount(1) == 2);
		hold(root.findViewById(R.id.bottom_pop_longscore_rl), 300);
		assertEquals("已经给她打过分了", ShadowToast.getTextOfLatestToast());
		// The second hold is refused, and cmt_num stays at the single score.
		assertEquals("1", picOf(aid, picid).getString("cmt_num"));
	}

	/** Comments over the picture, 20 a page with more at the end, posting one, the on/off switch. */
	@Test
	public void commentsOverThePicture() throws Exception {
		String[] other = Drive.register();
		int aid = newTopic(other, "24");
		int picid = upload(other, aid, "弹幕");
		// 25 comments, so the first page of 20 holds 评论6 to 评论25 and 评论1 to 评论5 arrive with the
		// next page.
		for (int i = 1; i <= 25; i++) {
			review(other, picid, "评论" + i);
		}
		View root = showing(byTime(openTopic(aid)), aid, picid);
		final ListView danmu = (ListView) root.findViewById(R.id.auto_scroll_list);
		Drive.until(() -> rows(danmu).contains("评论6"));
		assertEquals(20, comments(danmu).size());
		Drive.until(() -> rows(danmu).contains("评论1"));
		assertEquals(25, comments(danmu).size());

		root.findViewById(R.id.bottom_pop_write_danmu_rl).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.alertdialog_layout_input)).setText("我也来一条");
		input.findViewById(R.id.alertdialog_layout_confirm).performClick();
		Drive.step();
		assertEquals("我也来一条", comments(danmu).get(0));
		Drive.until(() -> firstReview(picid).equals("我也来一条"));

		// The switch hides and shows the comment list and changes its own label each time.
		root.findViewById(R.id.bottom_pop_switch_danmu_rl).performClick();
		assertEquals(View.GONE, danmu.getVisibility());
		assertEquals("关闭弹幕", Drive.text(root, R.id.pop_photo_tv_danmu_switch));
		root.findViewById(R.id.bottom_pop_switch_danmu_rl).performClick();
		assertEquals(View.VISIBLE, danmu.getVisibility());
		assertEquals("打开弹幕", Drive.text(root, R.id.pop_photo_tv_danmu_switch));
	}

	// ---- helpers (comments over the picture) ---------------------------------------------------------------------------

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// A list with no adapter yet gives an empty result, so polling with it can go on.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add((String) list.getAdapter().getItem(i));
		}
		return out;
	}

	/** The comments the list holds, without the blank rows it scrolls in from. */
	private static List<String> comments(ListView list) {
		List<String> out = rows(list);
		// Removes every blank entry, not just the first.
		out.removeAll(Collections.singleton(""));
		return out;
	}

	private static String firstReview(int picid) {
		// Any failure, such as no comments yet, gives "", so Drive.until keeps polling instead of
		// failing.
		try {
			return Drive.api("/tutu/listreview?picid=" + picid + "&page=0&pagesize=20").getJSONArray("data")
					.getJSONObject(0).getString("content");
		} catch (Exception e) {
			return "";
		}
	}

	/** A comment posted directly at the stand-in (test set-up). */
	private static void review(String[] user, int picid, String content) throws Exception {
		// t is in seconds. ck is the MD5 of t followed by user[1], sent along with uid = user[0].
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		Drive.multipart("/tutu/review", new String[][] { { "picid", "" + picid }, { "score", "0" }, { "content", content },
				{ "uid", user[0] }, { "t", t }, { "ck", MainActivity.MD5Encrypt(t + user[1]) } }, null);
	}

	/** Swipes the viewer to the given picture (others may add pictures to the topic meanwhile). */
	private static View showing(View root, int aid, int picid) throws Exception {
		ViewPager pager = (ViewPager) root.findViewById(R.id.image_pager);
		// Each pass re-reads the listed pictures, so pictures added meanwhile are found. If i
		// equals the current item, it is bumped once more, because setting the same item would
		// change nothing. Example: with item 0 current, i = 0 sets item 1, and the next pass, with
		// i = 2, sets item 2.
		for (int i = 0; shown(root, aid).getInt("pic_id") != picid; i++) {
			pager.setCurrentItem(i == pager.getCurrentItem() ? ++i : i);
			Drive.step();
		}
		return root;
	}

	// ---- helpers (scoring, props) -----------------------------------------------------------------------

	private static int propAmount(int type) {
		// Reads the app-wide prop list; a type that is not listed counts as 0.
		for (Prop p : BaseApplication.myPropList) {
			if (p.getType() == type) {
				return p.getAmount();
			}
		}
		return 0;
	}

	/** 道具 → a prop in the pop-up → "使用" in the dialog that shows my count of it. */
	private static void useProp(View root, int propId) {
		props(root).getContentView().findViewById(propId).performClick();
		// Presses "使用" in the dialog the prop opened; with none held, the same button opens the
		// shop instead.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mydialog_use).performClick();
		Drive.step();
	}

	/** Taps "道具" in the viewer's bottom bar and gives the pop-up it shows. */
	private static PopupWindow props(View root) {
		root.findViewById(R.id.bottom_pop_prop_rl).performClick();
		Drive.step();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int background(PopupWindow pop, int id) {
		// Gives the drawable resource the background was made from, so it can be compared with an
		// R.drawable id.
		return shadowOf(pop.getContentView().findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** A score given directly at the stand-in (test set-up). */
	private static void score(String[] user, int picid, int score) throws Exception {
		// errno 0 means the score was accepted.
		assertEquals(0,
				Drive.as(user, "/jsona.php?mod=tutu&act=comment&picid=" + picid + "&score=" + score).getInt("errno"));
	}

	// ---- helpers -------------------------------------------------------------------------------

	/** Presses a view as a finger would, keeps it pressed for millis, and lets it go. */
	private static void hold(View v, int millis) throws InterruptedException {
		// The same down time is used for both events. The thread sleeps for real and Drive.wait
		// also advances by millis, so time-based press handling sees the full hold. Coordinates
		// (10, 10) fall inside the view.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(millis);
		Drive.wait(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		Drive.step();
	}

	/** The rank hall's title switch → the by-time viewer, once its first picture is shown. */
	private static View byTime(FragmentActivity sec) {
		// The title switch replaces the rank hall with the by-time viewer in frame_lf.
		sec.findViewById(R.id.updatephoto).performClick();
		Drive.step();
		final View root = sec.getSupportFragmentManager().findFragmentById(R.id.frame_lf).getView();
		// Waits until the pager has pictures; the step after it lets the first one be shown.
		Drive.until(() -> ((ViewPager) root.findViewById(R.id.image_pager)).getAdapter().getCount() > 0);
		Drive.step();
		return root;
	}

	/** Drawer → "我参与的" → my picture → the one-picture view (DeseOneActivity). */
	private static View mine(ImageShowFragmentActivity main) throws Exception {
		main.findViewById(R.id.imageview_menu).performClick();
		final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		Drive.until(() -> drawer.getChildCount() > 0);
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		MyAllPhotoActivity all = Drive.open(MyAllPhotoActivity.class, Drive.next(main));
		final ListView list = (ListView) all.findViewById(R.id.activity_myallphoto_list);
		// More than one child, because child 0 is a header.
		Drive.until(() -> list.getChildCount() > 1);
		// Position 1, the first picture after the header.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		FragmentActivity one = Drive.open(DeseOneActivity.class, Drive.next(all));
		Drive.step();
		return one.getSupportFragmentManager().findFragmentById(R.id.hall_frame).getView();
	}

	/** A rank hall row's avatar → that user's page → the picture → the one-picture view (DeseOneActivity). */
	private static View guestPicture(FragmentActivity sec, int aid, int picid) throws Exception {
		final String desc = picOf(aid, picid).getString("description");
		final ListView hall = (ListView) sec.getSupportFragmentManager().findFragmentById(R.id.frame_lf).getView()
				.findViewById(R.id.listview);
		// The avatar opens that user's page, where the row with the same description is looked for
		// again.
		rowOf(hall, desc).findViewById(R.id.mylist_item_avatar).performClick();
		FragmentActivity guest = Drive.open(NormalFragmentTitleActivity.class, Drive.next(sec));
		final ListView pics = (ListView) guest.findViewById(R.id.listview_guest_info);
		rowOf(pics, desc).findViewById(R.id.mylist_item_iv).performClick();
		FragmentActivity one = Drive.open(DeseOneActivity.class, Drive.next(guest));
		Drive.step();
		return one.getSupportFragmentManager().findFragmentById(R.id.hall_frame).getView();
	}

	/** A rank hall row's photo → the rank viewer (DeseForRankActivity), once it shows a picture. */
	private static View row(FragmentActivity sec, int aid, int picid) throws Exception {
		final String desc = picOf(aid, picid).getString("description");
		final ListView hall = (ListView) sec.getSupportFragmentManager().findFragmentById(R.id.frame_lf).getView()
				.findViewById(R.id.listview);
		rowOf(hall, desc).findViewById(R.id.mylist_item_iv).performClick();
		Drive.step();
		FragmentActivity rank = Drive.open(DeseForRankActivity.class, Drive.next(sec));
		final View root = rank.getSupportFragmentManager().findFragmentById(R.id.hall_frame).getView();
		// Waits until the rank viewer shows a description, the sign that its picture has loaded.
		Drive.until(() -> Drive.text(root, R.id.description_text).length() > 0);
		return root;
	}

	/** The row of a picture's description, scrolling down the list to it as a user would. */
	private static View rowOf(final ListView list, final String desc) {
		// A one-element array, because the lambda can't assign a local variable.
		final View[] row = new View[1];
		Drive.until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View text = list.getChildAt(i).findViewById(R.id.mylist_item_desc);
				if (text != null && ((TextView) text).getText().toString().equals(desc)) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			// When no visible row matches, the list scrolls down half its height before the next
			// poll.
			list.scrollListBy(list.getHeight() / 2);
			return false;
		});
		return row[0];
	}

	/** Main screen → search the topic by name → its row → its rank hall. */
	private static FragmentActivity openTopic(int aid) {
		// Only aids made by newTopic are in topics; any other aid gives a null name.
		return Drive.topic(topics.get(aid)).get();
	}

	/** The stand-in's record of the picture the viewer shows, known by its description. */
	private static JSONObject shown(View root, int aid) throws Exception {
		// Pictures are matched by description, which upload() makes unique with a nanoTime suffix.
		// Only the first 50 pictures of the topic are searched.
		String desc = Drive.text(root, R.id.description_text);
		JSONArray l = Drive.api("/jsona.php?mod=tutu&act=list&sort=2&page=0&pagesize=50&aid=" + aid)
				.getJSONObject("data").getJSONArray("pic_list");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getString("description").equals(desc)) {
				return l.getJSONObject(i);
			}
		}
		throw new AssertionError("picture " + desc + " not listed");
	}

	private static JSONObject picOf(int aid, int picid) throws Exception {
		JSONArray l = Drive.api("/jsona.php?mod=tutu&act=list&sort=2&page=0&pagesize=50&aid=" + aid)
				.getJSONObject("data").getJSONArray("pic_list");
		for (int i = 0; i < l.length(); i++) {
			// pic_id is compared as a string.
			if (l.getJSONObject(i).getString("pic_id").equals("" + picid)) {
				return l.getJSONObject(i);
			}
		}
		throw new AssertionError("picture " + picid + " not listed");
	}

	/**
	 * Static, so shared by every test in this class and never cleared; aids are expected not to
	 * repeat.
	 */
	private static final Map<Integer, String> topics = new HashMap<Integer, String>();

	private static int newTopic(String[] user, String validdate) throws Exception {
		// nanoTime modulo 100,000,000 gives each topic a name unique enough for the search to find
		// only it.
		String name = "评分话题" + (System.nanoTime() % 100000000);
		int aid = Drive.newTopic(user, name, "这是一个测试用的话题", validdate);
		topics.put(aid, name);
		return aid;
	}

	private static int upload(String[] user, int aid, String desc) throws Exception {
		// Drive.upload returns the new picture's id as a string, which is parsed to an int.
		return Integer.parseInt(Drive.upload(user, aid, desc + System.nanoTime() % 1000000, "北京"));
	}
}
