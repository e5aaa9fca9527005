package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Drives the app under Robolectric against the backend stand-in that the build starts. */
public final class Drive {
	/** The stand-in's log, where it prints the codes it "texts" (VCODE uid mobile code). */
	public static final Path LOG = Paths.get(System.getenv().getOrDefault("TMPDIR", "/tmp"), "woqu-backend.log");

	/** A tiny real PNG (2 x 3) for pictures uploaded as set-up data. */
	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP438AARAwoFABkUAj7XH75jwAAAABJRU5ErkJggg==");

	private Drive() {
	}

	/** Lets the app's background work finish and the main looper run what it posted. */
	public static void settle() {
		ThreadPoolExecutor app = (ThreadPoolExecutor) BaseApplication.getInstance().executorService;
		ThreadPoolExecutor async = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		int calm = 0;
		while (calm < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = app.getActiveCount() + async.getActiveCount() > 0 || !app.getQueue().isEmpty()
					|| !async.getQueue().isEmpty();
			calm = busy ? 0 : calm + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper's clock run on, then settles. */
	public static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/**
	 * For @Before where a picture's comments scroll for ever: frames come only as the clock moves on, and a
	 * finger is on the screen, as on a phone (lists keep no selection to jump back to).
	 */
	public static void framesFollowTheClockInTouchMode() {
		ShadowChoreographer.setPaused(true);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** The app's background work and what it posts, then 0.1 s a frame at a time, and its work again. */
	public static void step() {
		settle();
		for (int t = 0; t < 100; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		settle();
	}

	/** Steps until the screen shows what a user waits for (the shared stand-in can be slow), and asserts it does. */
	public static void until(BooleanSupplier shown) {
		for (int i = 0; i < 300 && !shown.getAsBoolean(); i++) {
			step();
		}
		assertTrue(shown.getAsBoolean());
	}

	/** Starts the program from its launcher, through the splash, and returns the main screen. */
	public static ImageShowFragmentActivity startApp() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		wait(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("the splash did not hand on to the main screen");
		}
		return open(ImageShowFragmentActivity.class, next);
	}

	/** Like startApp, in steps for as long as the shared stand-in takes before the splash hands on. */
	public static ImageShowFragmentActivity start() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ImageShowFragmentActivity main = open(ImageShowFragmentActivity.class, next);
		step();
		return main;
	}

	/** Opens the screen an intent names, as the system would, and settles. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + " but got " + intent.getComponent());
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The next screen the activity started. */
	public static Intent next(Activity activity) {
		settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the main screen's avatar and opens my profile. */
	public static MyInfoActivity profile(ImageShowFragmentActivity main) {
		main.findViewById(R.id.mytrue).performClick();
		return open(MyInfoActivity.class, next(main));
	}

	/** Taps "更多" in the main screen's title bar and returns the pop-up it shows. */
	public static PopupWindow popUp(ImageShowFragmentActivity main) {
		main.findViewById(R.id.imageview_me_newdown).performClick();
		settle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	/** Types the words into the main screen's search box and presses the keyboard's search key. */
	public static void search(ImageShowFragmentActivity main, String words) {
		EditText edit = (EditText) main.findViewById(R.id.activity_selector_edit);
		edit.setText(words);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** Starts the app (start), searches the topic by name, taps its row and opens its rank hall, kept in hand. */
	public static ActivityController<SecFragmentsActivity> topic(String topic) {
		ImageShowFragmentActivity main = start();
		ListView list = (ListView) main.findViewById(R.id.listview);
		until(() -> list.getAdapter() != null && list.getCount() > 0);
		search(main, topic);
		until(() -> topicRow(list, topic) >= 0);
		int i = topicRow(list, topic);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent hall = next(main);
		assertEquals(SecFragmentsActivity.class.getName(), hall.getComponent().getClassName());
		ActivityController<SecFragmentsActivity> sec = Robolectric.buildActivity(SecFragmentsActivity.class, hall);
		sec.setup();
		step();
		return sec;
	}

	private static int topicRow(ListView list, String topic) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof PicActive && ((PicActive) item).getTopic().equals(topic)) {
				return i;
			}
		}
		return -1;
	}

	/** Sets the text of an EditText, as typing would. */
	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The text of a TextView under a view. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of a TextView of a screen. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	/** The texts of a picture row's comment list, in its order. */
	public static List<String> commentTexts(ListView comments) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			out.add(((TextView) comments.getAdapter().getView(i, null, comments).findViewById(R.id.desc_item_text))
					.getText().toString());
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The app's own account as {uid, ukey}, for signed calls and set-up data of its own. */
	public static String[] me() {
		return new String[] { BaseApplication.strUid, BaseApplication.strUkey };
	}

	/** A call to the stand-in signed as the app's current user, for checking its state. */
	public static JSONObject api(String pathAndQuery) throws Exception {
		return get(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + sign(me()));
	}

	/** A plain GET at the stand-in and its JSON reply. */
	private static JSONObject get(String pathAndQuery) throws Exception {
		return read((HttpURLConnection) new URL("http://api.example" + pathAndQuery).openConnection());
	}

	private static JSONObject read(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertNotNull(json);
			return json;
		}
	}

	/** The signature of a call as that user ({uid, ukey}): uid, t and ck. */
	private static String sign(String[] user) {
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		return "uid=" + user[0] + "&t=" + t + "&ck=" + MainActivity.MD5Encrypt(t + user[1]);
	}

	/** Set-up: a call signed as that user, which must answer errno 0. */
	public static JSONObject as(String[] user, String pathAndQuery) throws Exception {
		JSONObject json = get(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + sign(user));
		assertEquals(json.toString(), 0, json.getInt("errno"));
		return json;
	}

	/** Set-up: a second user, registered directly at the stand-in; returns {uid, ukey}. */
	public static String[] register() throws Exception {
		JSONObject json = get("/jsona.php?mod=tutu&act=register");
		assertEquals(json.toString(), 0, json.getInt("errno"));
		JSONObject data = json.getJSONObject("data");
		return new String[] { data.getString("uid"), data.getString("ukey") };
	}

	/** URL-encodes a query value (UTF-8). */
	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Set-up: a topic of that user; validdate as the app sends it: hours per picture, or the end date YYYYMMDD. */
	public static int newTopic(String[] user, String topic, String description, String validdate) throws Exception {
		return as(user, "/jsona.php?mod=tutu&act=addact&validdate=" + validdate + "&topic=" + enc(topic)
				+ "&description=" + enc(description)).getJSONObject("data").getInt("aid");
	}

	/** Set-up: a small picture uploaded into topic aid as that user (as the upload screen would); gives its id. */
	public static String upload(String[] user, int aid, String desc, String loc) throws Exception {
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		return multipart("/upload/tutu", new String[][] { { "aid", "" + aid }, { "desc", desc }, { "uid", user[0] },
				{ "timestamp", t }, { "checksum", MainActivity.MD5Encrypt(t + user[1]) }, { "loc", loc } }, PNG)
				.getJSONObject("data").getString("pic_id");
	}

	/** A multipart POST at the stand-in of the parts and, unless null, a picture as upfile; it must answer errno 0. */
	public static JSONObject multipart(String path, String[][] parts, byte[] upfile) throws Exception {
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
		JSONObject json = read(c);
		assertEquals(json.toString(), 0, json.getInt("errno"));
		return json;
	}

	/** The stand-in's log lines written since the given size of it. */
	public static List<String> log(long from) throws Exception {
		byte[] all = Files.readAllBytes(LOG);
		return List.of(new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8).split("\n"));
	}

	/** The code the stand-in "texted" to the number since that size of its log (it prints VCODE uid mobile code). */
	public static String code(long from, String uid, String mobile) throws Exception {
		String code = null;
		for (String l : log(from)) {
			if (l.startsWith("VCODE " + uid + " " + mobile + " ")) {
				code = l.substring(l.lastIndexOf(' ') + 1).trim();
			}
		}
		assertTrue("no code was sent", code != null);
		return code;
	}

	/** A bitmap of that size, all in one colour. */
	public static Bitmap bitmap(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Writes the bitmap as a PNG file, making its folder, as a camera or an album leaves a picture. */
	public static void write(File f, Bitmap b) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
