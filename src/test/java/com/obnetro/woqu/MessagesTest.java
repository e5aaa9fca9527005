package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** J17: the unread dot, the message list and a message's picture. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Before
	public void freshProcess() {
		// statics live as long as the process; each test is a new start of the app
		BaseApplication.showDot = false;
	}

	@Test
	public void anotherUsersScoreShowsTheDotAndOpensThePicture() throws Exception {
		Drive.startApp();
		String picid = uploadPicAsMe();
		JSONObject other = get("/jsona.php?mod=tutu&act=register").getJSONObject("data");
		assertEquals(0, signed(other, "/jsona.php?mod=tutu&act=comment&picid=" + picid + "&score=88").getInt("errno"));

		ImageShowFragmentActivity main = Drive.startApp();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(View.VISIBLE, main.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.VISIBLE, drawer.getChildAt(2).findViewById(R.id.dot_left).getVisibility());

		main.findViewById(R.id.imageview_menu).performClick();
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		Intent toMessages = Drive.next(main);
		assertEquals(3, toMessages.getIntExtra("position", -1));
		assertEquals(View.GONE, main.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.GONE, drawer.getChildAt(2).findViewById(R.id.dot_left).getVisibility());

		MyInfoActivity messages = Drive.open(MyInfoActivity.class, toMessages);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getChildAt(0).findViewById(R.id.notification_content);
		assertTrue(row.getText().toString().endsWith("给你的照片打了88分（点击查看详情）"));
		assertEquals(View.GONE, messages.findViewById(R.id.no_message_text).getVisibility());

		row.performClick();
		Intent toPicture = Drive.next(messages);
		assertEquals(1, toPicture.getIntExtra("flag", 0));
		// the viewer's comments scroll on every frame; frames wait for the clock here
		ShadowChoreographer.setPaused(true);
		DeseForRankActivity picture = Drive.open(DeseForRankActivity.class, toPicture);
		assertEquals("详情", ((TextView) picture.findViewById(R.id.my_textViewMiddle)).getText().toString());
		assertEquals(picid, DeseForRankActivity.tuTuMyPicsThis.get(0).getPic_id());

		assertEquals(0, Drive.api("/tutu/unReadNotifyNum").getInt("data"));
		ImageShowFragmentActivity again = Drive.startApp();
		Drive.wait(100);
		ListView drawerAgain = (ListView) again.findViewById(R.id.left_drawer);
		assertEquals(View.GONE, again.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.GONE, drawerAgain.getChildAt(2).findViewById(R.id.dot_left).getVisibility());
	}

	@Test
	public void noNotificationShowsNoDotAndTheEmptyText() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(View.GONE, main.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.GONE, drawer.getChildAt(2).findViewById(R.id.dot_left).getVisibility());

		main.findViewById(R.id.imageview_menu).performClick();
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		MyInfoActivity messages = Drive.open(MyInfoActivity.class, Drive.next(main));
		assertEquals(0, ((ListView) messages.findViewById(R.id.message_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.no_message_text).getVisibility());
	}

	/** Set-up data: a small picture in topic 1, uploaded as the app's user the way the app uploads. */
	private static String uploadPicAsMe() throws Exception {
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		String boundary = "b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[][] parts = {{"aid", "1"}, {"desc", "set-up " + System.nanoTime()}, {"uid", BaseApplication.strUid},
				{"timestamp", t}, {"checksum", MainActivity.MD5Encrypt(t + BaseApplication.strUkey)}, {"loc", ""}};
		for (String[] p : parts) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1]
					+ "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"a.png\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(Base64.getDecoder().decode(PNG));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example/upload/tutu").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		JSONObject reply = read(conn);
		assertEquals(0, reply.getInt("errno"));
		return reply.getJSONObject("data").getString("pic_id");
	}

	/** A call signed as another user ({uid, ukey} from register). */
	private static JSONObject signed(JSONObject user, String pathAndQuery) throws Exception {
		String t = String.valueOf(System.currentTimeMillis() / 1000);
		return get(pathAndQuery + "&uid=" + user.getString("uid") + "&t=" + t + "&ck="
				+ URLEncoder.encode(MainActivity.MD5Encrypt(t + user.getString("ukey")), "UTF-8"));
	}

	private static JSONObject get(String pathAndQuery) throws Exception {
		return read((HttpURLConnection) new URL("http://api.example" + pathAndQuery).openConnection());
	}

	private static JSONObject read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		in.close();
		JSONObject json = new JSONObject(body.toString("UTF-8"));
		assertNotNull(json);
		return json;
	}
}
