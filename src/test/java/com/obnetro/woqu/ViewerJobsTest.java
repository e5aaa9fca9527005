package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.Prop;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J8 (score a picture), J9 (props on it) and J10 (comments over it) in the three viewers: by time
 * (DeseFragment), from a rank hall row (DeseForRankFragment) and one picture (DeseOneFragment).
 * Other users, their topics, pictures, scores and comments are set up directly at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

	/**
	 * The comments over a picture scroll for ever; frames then come only as the clock moves on, so
	 * the tests let time pass frame by frame where Drive.settle would wait for the next frame.
	 */
	@Before
	public void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
		// a finger is on the screen, as on a phone (otherwise lists keep a selection and jump back to it)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** J8: hold the bar, let go: the score is sent, shown, kept; the viewer moves on; the 3rd score wins a prop. */
	@Test
	public void scoreByHoldingTheBar() throws Exception {
		String[] other = register();
		int aid = newTopic(other, "24");
		for (int i = 0; i < 3; i++) {
			upload(other, aid, "照片" + i);
		}
		View root = byTime(openTopic(aid));
		ViewPager pager = (ViewPager) root.findViewById(R.id.image_pager);
		useProp(root, R.id.bottom_pop_up_eraser_rl);
		until(() -> propAmount(1) == 0);
		PopupWindow pop = props(root);
		assertEquals(R.drawable.btn_eraser_gray, background(pop, R.id.bottom_pop_picture));
		pop.dismiss();

		JSONObject pic = shown(root, aid);
		hold(root.findViewById(R.id.jjbutton), 300);
		JSONObject scored = picOf(aid, pic.getInt("pic_id"));
		assertEquals("1", scored.getString("scored"));
		assertEquals(scored.getInt("my_score") + "分", text(root, R.id.detail_myscore_cneter_score));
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
		assertTrue(ShadowToast.showedToast("恭喜你获得一个橡皮道具！"));
		until(() -> propAmount(1) == 1);
		assertEquals(R.drawable.btn_eraser, background(props(root), R.id.bottom_pop_picture));
	}

	/** J9: my props, the pop-up, the use dialog with the count, applyprop and its effect, buy. */
	@Test
	public void useAPropOnAPicture() throws Exception {
		String[] other = register();
		int aid = newTopic(other, "24");
		upload(other, aid, "送花");
		FragmentActivity sec = openTopic(aid);
		View root = byTime(sec);
		JSONObject before = shown(root, aid);

		PopupWindow pop = props(root);
		assertEquals(R.drawable.btn_flower, background(pop, R.id.bottom_pop_write_danmu));
		pop.getContentView().findViewById(R.id.bottom_pop_up_flower_rl).performClick();
		AlertDialog use = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("X1", text(use.getWindow().getDecorView(), R.id.mydialog_prop_num));
		use.findViewById(R.id.mydialog_use).performClick();
		until(() -> ShadowToast.showedToast("谢谢亲送我鲜花，么么哒"));
		JSONObject after = picOf(aid, before.getInt("pic_id"));
		assertEquals(1, after.getJSONObject("prop").getInt("2"));
		assertEquals(before.getInt("cmt_num") + 1, after.getInt("cmt_num")); // a score of 100 more
		until(() -> propAmount(2) == 0);

		pop = props(root);
		assertEquals(R.drawable.btn_flower_gray, background(pop, R.id.bottom_pop_write_danmu));
		pop.getContentView().findViewById(R.id.bottom_pop_up_buy_rl).performClick();
		Intent shop = Drive.next(sec);
		assertEquals(MyInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("position", -1));
	}

	/** J8 refusals: a picture already scored, my own picture (rank viewer), an expired one (by-time viewer). */
	@Test
	public void scoringIsRefusedForScoredOwnAndExpiredPictures() throws Exception {
		String[] other = register();
		int aid = newTopic(other, "24");
		int scored = upload(other, aid, "打过");
		start();
		String[] me = { BaseApplication.strUid, BaseApplication.strUkey };
		score(me, scored, 50);
		int mine = upload(me, aid, "自己的");
		View root = showing(row(openTopic(aid), aid, scored), aid, scored);
		hold(root.findViewById(R.id.jjbutton), 300);
		assertEquals("已经给她打过分了", ShadowToast.getTextOfLatestToast());
		View rank = showing(root, aid, mine);
		hold(rank.findViewById(R.id.jjbutton), 300);
		assertEquals("自己是不能给自己打分的呦~~~", ShadowToast.getTextOfLatestToast());
		assertEquals("1", picOf(aid, scored).getString("cmt_num"));
		assertEquals("0", picOf(aid, mine).getString("cmt_num"));

		int past = newTopic(other, "20200101");
		int expired = upload(other, past, "过期");
		root = showing(byTime(openTopic(past)), past, expired);
		hold(root.findViewById(R.id.bottom_pop_longscore_rl), 300);
		assertEquals("已过期", ShadowToast.getTextOfLatestToast());
		assertEquals("0", picOf(past, expired).getString("cmt_num"));
	}

	/** J9 rules: 卖萌 asks for a score, the sandglass adds 24 h, a refused prop, no prop left after a paid return. */
	@Test
	public void propRulesAndRefusals() throws Exception {
		String[] other = register(), third = register();
		int aid = newTopic(other, "1");
		int meng = upload(other, aid, "卖萌"), plain = upload(other, aid, "普通");
		assertEquals(0, get("/jsona.php?mod=tutu&act=applyprop&ptype=3&picid=" + meng + "&" + sign(third))
				.getInt("errno"));
		ActivityController<SecFragmentsActivity> viewer = topic(aid);
		View root = showing(byTime(viewer.get()), aid, plain);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ViewPager pager = (ViewPager) root.findViewById(R.id.image_pager);
		int plainAt = pager.getCurrentItem();

		useProp(root, R.id.bottom_pop_up_shalou_rl);
		until(() -> ShadowToast.showedToast("谢谢亲送我沙漏，么么哒"));
		showing(root, aid, meng);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // 跪求评分
		pager.setCurrentItem(plainAt);
		step();
		assertTrue(text(root, R.id.pic_detail_remain_time_digital).startsWith("1天00:5"));

		Drive.api("/jsona.php?mod=tutu&act=applyprop&ptype=2&picid=" + meng); // my flower, spent elsewhere
		useProp(root, R.id.bottom_pop_up_flower_rl);
		until(() -> ShadowToast.showedToast("道具不足"));

		props(root).getContentView().findViewById(R.id.bottom_pop_up_buy_rl).performClick();
		Intent shop = Drive.next(viewer.get());
		assertEquals(2, shop.getIntExtra("position", -1));
		viewer.pause().stop();
		PayTask.setNextResultStatus("9000");
		final PayActivity pay = Drive.open(PayActivity.class,
				new Intent(viewer.get(), PayActivity.class).putExtra("packageid", 1));
		until(() -> pay.isFinishing());
		viewer.restart().start().resume();
		until(() -> propAmount(2) == 0);
		PopupWindow pop = props(root);
		assertEquals(R.drawable.btn_flower_gray, background(pop, R.id.bottom_pop_write_danmu));
		pop.getContentView().findViewById(R.id.bottom_pop_up_flower_rl).performClick();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("X0", text(none.getWindow().getDecorView(), R.id.mydialog_prop_num));
		assertEquals("购买", text(none.getWindow().getDecorView(), R.id.mydialog_use_text));
		none.findViewById(R.id.mydialog_use).performClick();
		assertEquals(2, Drive.next(viewer.get()).getIntExtra("position", -1));
		assertEquals(1, picOf(aid, meng).getJSONObject("prop").getInt("2"));
	}

	/** J9, J10 in the one-picture view of my own picture (drawer "我参与的"); scoring is not offered there. */
	@Test
	public void onePictureViewOfMyOwnPicture() throws Exception {
		ImageShowFragmentActivity main = start();
		String[] me = { BaseApplication.strUid, BaseApplication.strUkey };
		int aid = newTopic(register(), "24");
		int picid = upload(me, aid, "我的");
		View root = mine(main);
		assertEquals(View.GONE, root.findViewById(R.id.bottom_pop_longscore_rl).getVisibility());

		useProp(root, R.id.bottom_pop_up_eraser_rl);
		until(() -> ShadowToast.showedToast("谢谢亲送我橡皮，么么哒"));
		assertEquals(1, picOf(aid, picid).getJSONObject("prop").getInt("1"));

		root.findViewById(R.id.bottom_pop_write_danmu_rl).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.alertdialog_layout_input)).setText("自己夸自己");
		input.findViewById(R.id.alertdialog_layout_confirm).performClick();
		step();
		assertEquals("自己夸自己", comments((ListView) root.findViewById(R.id.auto_scroll_list)).get(0));
		until(() -> firstReview(picid).equals("自己夸自己"));
	}

	/** J8 in the one-picture view (another user's page → a picture): a score that wins a prop is kept too. */
	@Test
	public void onePictureViewKeepsAnAwardedScore() throws Exception {
		String[] other = register();
		int aid = newTopic(other, "24");
		int first = upload(other, aid, "之一"), second = upload(other, aid, "之二"), picid = upload(other, aid, "客人");
		start();
		String[] me = { BaseApplication.strUid, BaseApplication.strUkey };
		score(me, first, 60);
		score(me, second, 70);
		View root = guestPicture(openTopic(aid), aid, picid);

		hold(root.findViewById(R.id.bottom_pop_longscore_rl), 300);
		JSONObject scored = picOf(aid, picid);
		assertEquals(scored.getInt("my_score") + "分", text(root, R.id.detail_myscore_cneter_score));
		until(() -> ShadowToast.showedToast("恭喜你获得一个橡皮道具！") && propAmount(1) == 2);
		hold(root.findViewById(R.id.bottom_pop_longscore_rl), 300);
		assertEquals("已经给她打过分了", ShadowToast.getTextOfLatestToast());
		assertEquals("1", picOf(aid, picid).getString("cmt_num"));
	}

	/** J10: comments over the picture, 20 a page with more at the end, posting one, the on/off switch. */
	@Test
	public void commentsOverThePicture() throws Exception {
		String[] other = register();
		int aid = newTopic(other, "24");
		int picid = upload(other, aid, "弹幕");
		for (int i = 1; i <= 25; i++) {
			review(other, picid, "评论" + i);
		}
		View root = showing(byTime(openTopic(aid)), aid, picid);
		final ListView danmu = (ListView) root.findViewById(R.id.auto_scroll_list);
		until(() -> rows(danmu).contains("评论6"));
		assertEquals(20, comments(danmu).size());
		until(() -> rows(danmu).contains("评论1"));
		assertEquals(25, comments(danmu).size());

		root.findViewById(R.id.bottom_pop_write_danmu_rl).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.alertdialog_layout_input)).setText("我也来一条");
		input.findViewById(R.id.alertdialog_layout_confirm).performClick();
		step();
		assertEquals("我也来一条", comments(danmu).get(0));
		until(() -> firstReview(picid).equals("我也来一条"));

		root.findViewById(R.id.bottom_pop_switch_danmu_rl).performClick();
		assertEquals(View.GONE, danmu.getVisibility());
		assertEquals("关闭弹幕", text(root, R.id.pop_photo_tv_danmu_switch));
		root.findViewById(R.id.bottom_pop_switch_danmu_rl).performClick();
		assertEquals(View.VISIBLE, danmu.getVisibility());
		assertEquals("打开弹幕", text(root, R.id.pop_photo_tv_danmu_switch));
	}

	// ---- helpers (J10) ---------------------------------------------------------------------------

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add((String) list.getAdapter().getItem(i));
		}
		return out;
	}

	/** The comments the list holds, without the blank rows it scrolls in from. */
	private static List<String> comments(ListView list) {
		List<String> out = rows(list);
		out.removeAll(Collections.singleton(""));
		return out;
	}

	private static String firstReview(int picid) {
		try {
			return Drive.api("/tutu/listreview?picid=" + picid + "&page=0&pagesize=20").getJSONArray("data")
					.getJSONObject(0).getString("content");
		} catch (Exception e) {
			return "";
		}
	}

	/** A comment posted directly at the stand-in (test set-up). */
	private static void review(String[] user, int picid, String content) throws Exception {
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		multipart("/tutu/review", new String[][] { { "picid", "" + picid }, { "score", "0" }, { "content", content },
				{ "uid", user[0] }, { "t", t }, { "ck", MainActivity.MD5Encrypt(t + user[1]) } }, null);
	}

	/** Swipes the viewer to the given picture (others may add pictures to the topic meanwhile). */
	private static View showing(View root, int aid, int picid) throws Exception {
		ViewPager pager = (ViewPager) root.findViewById(R.id.image_pager);
		for (int i = 0; shown(root, aid).getInt("pic_id") != picid; i++) {
			pager.setCurrentItem(i == pager.getCurrentItem() ? ++i : i);
			step();
		}
		return root;
	}

	// ---- helpers (J8, J9) -----------------------------------------------------------------------

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int propAmount(int type) {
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
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mydialog_use).performClick();
		step();
	}

	/** Taps "道具" in the viewer's bottom bar and gives the pop-up it shows. */
	private static PopupWindow props(View root) {
		root.findViewById(R.id.bottom_pop_prop_rl).performClick();
		step();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int background(PopupWindow pop, int id) {
		return shadowOf(pop.getContentView().findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** A score given directly at the stand-in (test set-up). */
	private static void score(String[] user, int picid, int score) throws Exception {
		assertEquals(0, get("/jsona.php?mod=tutu&act=comment&picid=" + picid + "&score=" + score + "&" + sign(user))
				.getInt("errno"));
	}

	// ---- helpers -------------------------------------------------------------------------------

	/** Lets 0.1 s pass, a frame at a time, and the app's background work finish. */
	private static void step() {
		for (int t = 0; t < 100; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		Drive.settle();
	}

	/** Lets time pass until the screen shows what a user waits for (the shared stand-in can be slow). */
	private static void until(BooleanSupplier shown) {
		for (int i = 0; i < 300 && !shown.getAsBoolean(); i++) {
			step();
		}
		assertTrue(shown.getAsBoolean());
	}

	/** Presses a view as a finger would, keeps it pressed for millis, and lets it go. */
	private static void hold(View v, int millis) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(millis);
		Drive.wait(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		step();
	}

	/** The rank hall's title switch → the by-time viewer, once its first picture is shown. */
	private static View byTime(FragmentActivity sec) {
		sec.findViewById(R.id.updatephoto).performClick();
		step();
		final View root = sec.getSupportFragmentManager().findFragmentById(R.id.frame_lf).getView();
		until(() -> ((ViewPager) root.findViewById(R.id.image_pager)).getAdapter().getCount() > 0);
		step();
		return root;
	}

	/** Drawer → "我参与的" → my picture → the one-picture view (DeseOneActivity). */
	private static View mine(ImageShowFragmentActivity main) throws Exception {
		main.findViewById(R.id.imageview_menu).performClick();
		final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		until(() -> drawer.getChildCount() > 0);
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		MyAllPhotoActivity all = Drive.open(MyAllPhotoActivity.class, Drive.next(main));
		final ListView list = (ListView) all.findViewById(R.id.activity_myallphoto_list);
		until(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		FragmentActivity one = Drive.open(DeseOneActivity.class, Drive.next(all));
		step();
		return one.getSupportFragmentManager().findFragmentById(R.id.hall_frame).getView();
	}

	/** A rank hall row's avatar → that user's page → the picture → the one-picture view (DeseOneActivity). */
	private static View guestPicture(FragmentActivity sec, int aid, int picid) throws Exception {
		final String desc = picOf(aid, picid).getString("description");
		final ListView hall = (ListView) sec.getSupportFragmentManager().findFragmentById(R.id.frame_lf).getView()
				.findViewById(R.id.listview);
		rowOf(hall, desc).findViewById(R.id.mylist_item_avatar).performClick();
		FragmentActivity guest = Drive.open(NormalFragmentTitleActivity.class, Drive.next(sec));
		final ListView pics = (ListView) guest.findViewById(R.id.listview_guest_info);
		rowOf(pics, desc).findViewById(R.id.mylist_item_iv).performClick();
		FragmentActivity one = Drive.open(DeseOneActivity.class, Drive.next(guest));
		step();
		return one.getSupportFragmentManager().findFragmentById(R.id.hall_frame).getView();
	}

	/** Drive.startApp, waiting as long as the shared stand-in needs before the splash hands on. */
	private static ImageShowFragmentActivity start() {
		final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return Drive.open(ImageShowFragmentActivity.class, shadowOf(splash).getNextStartedActivity());
	}

	/** A rank hall row's photo → the rank viewer (DeseForRankActivity), once it shows a picture. */
	private static View row(FragmentActivity sec, int aid, int picid) throws Exception {
		final String desc = picOf(aid, picid).getString("description");
		final ListView hall = (ListView) sec.getSupportFragmentManager().findFragmentById(R.id.frame_lf).getView()
				.findViewById(R.id.listview);
		rowOf(hall, desc).findViewById(R.id.mylist_item_iv).performClick();
		step();
		FragmentActivity rank = Drive.open(DeseForRankActivity.class, Drive.next(sec));
		final View root = rank.getSupportFragmentManager().findFragmentById(R.id.hall_frame).getView();
		until(() -> text(root, R.id.description_text).length() > 0);
		return root;
	}

	/** The row of a picture's description, scrolling down the list to it as a user would. */
	private static View rowOf(final ListView list, final String desc) {
		final View[] row = new View[1];
		until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View text = list.getChildAt(i).findViewById(R.id.mylist_item_desc);
				if (text != null && ((TextView) text).getText().toString().equals(desc)) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			list.scrollListBy(list.getHeight() / 2);
			return false;
		});
		return row[0];
	}

	/** Main screen → search the topic by name → its row → its rank hall. */
	private static FragmentActivity openTopic(int aid) {
		return topic(aid).get();
	}

	/** The same, keeping hold of the rank hall's lifecycle. */
	private static ActivityController<SecFragmentsActivity> topic(int aid) {
		ImageShowFragmentActivity main = start();
		final ListView list = (ListView) main.findViewById(R.id.listview);
		until(() -> list.getCount() > 0);
		EditText search = (EditText) main.findViewById(R.id.activity_selector_edit);
		search.setText(topics.get(aid));
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> list.getCount() > 0 && ((PicActive) list.getItemAtPosition(0)).getAid() == aid);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		ActivityController<SecFragmentsActivity> sec = Robolectric.buildActivity(SecFragmentsActivity.class,
				Drive.next(main)).setup();
		Drive.settle();
		return sec;
	}

	/** The stand-in's record of the picture the viewer shows, known by its description. */
	private static JSONObject shown(View root, int aid) throws Exception {
		String desc = text(root, R.id.description_text);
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
			if (l.getJSONObject(i).getString("pic_id").equals("" + picid)) {
				return l.getJSONObject(i);
			}
		}
		throw new AssertionError("picture " + picid + " not listed");
	}

	/** A second user, registered directly at the stand-in (test set-up). */
	private static String[] register() throws Exception {
		JSONObject d = get("/jsona.php?mod=tutu&act=register").getJSONObject("data");
		return new String[] { d.getString("uid"), d.getString("ukey") };
	}

	private static String sign(String[] user) {
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		return "uid=" + user[0] + "&t=" + t + "&ck=" + MainActivity.MD5Encrypt(t + user[1]);
	}

	private static final Map<Integer, String> topics = new HashMap<Integer, String>();

	private static int newTopic(String[] user, String validdate) throws Exception {
		String name = "评分话题" + (System.nanoTime() % 100000000);
		JSONObject r = get("/jsona.php?mod=tutu&act=addact&topic=" + enc(name) + "&description="
				+ enc("这是一个测试用的话题") + "&validdate=" + validdate + "&" + sign(user));
		int aid = r.getJSONObject("data").getInt("aid");
		topics.put(aid, name);
		return aid;
	}

	private static int upload(String[] user, int aid, String desc) throws Exception {
		desc = desc + System.nanoTime() % 1000000;
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		return Integer.parseInt(multipart("/upload/tutu", new String[][] { { "aid", "" + aid }, { "desc", desc },
				{ "uid", user[0] }, { "timestamp", t }, { "checksum", MainActivity.MD5Encrypt(t + user[1]) },
				{ "loc", "北京" } }, png.toByteArray()).getJSONObject("data").getString("pic_id"));
	}

	private static JSONObject multipart(String path, String[][] parts, byte[] upfile) throws Exception {
		String b = "----b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] p : parts) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		if (upfile != null) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"a.png\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(upfile);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		JSONObject r = read(c);
		assertEquals(0, r.getInt("errno"));
		return r;
	}

	private static JSONObject get(String pathAndQuery) throws Exception {
		return read((HttpURLConnection) new URL("http://api.example" + pathAndQuery).openConnection());
	}

	private static JSONObject read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}
}
