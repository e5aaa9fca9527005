package com.obnetro.woqu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Drives the app under Robolectric against the backend stand-in that the build starts. */
public final class Drive {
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

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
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

	/** A call to the stand-in signed as the app's current user, for checking its state. */
	public static JSONObject api(String pathAndQuery) throws Exception {
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = "uid=" + BaseApplication.strUid + "&t=" + t + "&ck=" + MainActivity.MD5Encrypt(t + BaseApplication.strUkey);
		URL url = new URL("http://api.example" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + sign);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		in.close();
		return new JSONObject(body.toString("UTF-8"));
	}
}
