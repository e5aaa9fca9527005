/*
 * Covers unread notifications. A score given by a second account lights the title dot and the dot
 * on the drawer's third row. Opening the message list clears both and lists the message, and
 * tapping that message opens the scored picture. Data is created on the back end through Drive as
 * one or two registered users before the screens are driven. A static flag on BaseApplication
 * carries the dot between screens and is reset before each test. One test blocks every app worker
 * so it can leave the list before the picture's reply arrives.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The unread dot, the message list and a message's picture. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void freshProcess() {
		// statics live as long as the process; each test is a new start of the app
		BaseApplication.showDot = false;
	}

	@Test
	public void anotherUsersScoreShowsTheDotAndOpensThePicture() throws Exception {
		Drive.startApp();
		String picid = Drive.upload(Drive.me(), 1, "set-up " + System.nanoTime(), "");
		String[] other = Drive.register();
		assertEquals(0, Drive.as(other, "/jsona.php?mod=tutu&act=comment&picid=" + picid + "&score=88").getInt("errno"));

		// The app is started again after the score exists, so this start sees the unread
		// notification.
		ImageShowFragmentActivity main = Drive.startApp();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(View.VISIBLE, main.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.VISIBLE, drawer.getChildAt(2).findViewById(R.id.dot_left).getVisibility());

		main.findViewById(R.id.imageview_menu).performClick();
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		Intent toMessages = Drive.next(main);
		// Drawer row index 2 is passed as position 3.
		assertEquals(3, toMessages.getIntExtra("position", -1));
		// Both dots are gone as soon as the row is clicked, before the message screen opens.
		assertEquals(View.GONE, main.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.GONE, drawer.getChildAt(2).findViewById(R.id.dot_left).getVisibility());

		MyInfoActivity messages = Drive.open(MyInfoActivity.class, toMessages);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getChildAt(0).findViewById(R.id.notification_content);
		// Only the end of the row text is compared, since the start varies and the end carries the
		// score of 88 given above.
		assertTrue(row.getText().toString().endsWith("给你的照片打了88分（点击查看详情）"));
		assertEquals(View.GONE, messages.findViewById(R.id.no_message_text).getVisibility());

		row.performClick();
		Intent toPicture = Drive.next(messages);
		assertEquals(1, toPicture.getIntExtra("flag", 0));
		// the viewer's comments scroll on every frame; frames wait for the clock here
		ShadowChoreographer.setPaused(true);
		DeseForRankActivity picture = Drive.open(DeseForRankActivity.class, toPicture);
		assertEquals("详情", ((TextView) picture.findViewById(R.id.my_textViewMiddle)).getText().toString());
		// The viewer keeps its pictures in a static list, and its first entry must be the picture
		// that was scored.
		assertEquals(picid, DeseForRankActivity.tuTuMyPicsThis.get(0).getPic_id());

		// Opening the message marked it read on the back end, so the unread count is 0.
		assertEquals(0, Drive.api("/tutu/unReadNotifyNum").getInt("data"));
		ImageShowFragmentActivity again = Drive.startApp();
		// A short wait lets the restarted app's unread check return before the dots are inspected.
		Drive.wait(100);
		ListView drawerAgain = (ListView) again.findViewById(R.id.left_drawer);
		assertEquals(View.GONE, again.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.GONE, drawerAgain.getChildAt(2).findViewById(R.id.dot_left).getVisibility());
	}

	@Test
	public void backBeforeAMessagesPictureArrivesOpensNothing() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String picid = Drive.upload(Drive.me(), 1, "set-up " + System.nanoTime(), "");
		assertEquals(0, Drive.as(Drive.register(), "/jsona.php?mod=tutu&act=comment&picid=" + picid + "&score=77").getInt("errno"));
		// The message screen is built directly with position 3, the value the drawer passes. The
		// controller is kept so the screen can be paused, stopped and destroyed by hand.
		ActivityController<MyInfoActivity> messages = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(main, MyInfoActivity.class).putExtra("position", 3)).setup();
		Drive.settle();
		ListView list = (ListView) messages.get().findViewById(R.id.message_list);
		// the picture's reply is slow: the app's workers are all busy until the screen is gone
		ThreadPoolExecutor app = (ThreadPoolExecutor) BaseApplication.getInstance().executorService;
		// Submitting as many blocking tasks as the pool's maximum size leaves no free worker, so
		// the picture request queued by the click can run only after countDown.
		CountDownLatch gone = new CountDownLatch(1);
		for (int i = 0; i < app.getMaximumPoolSize(); i++) {
			app.execute(() -> {
				try {
					gone.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			});
		}
		list.getChildAt(0).findViewById(R.id.notification_content).performClick();
		messages.get().onBackPressed();
		messages.pause().stop().destroy();
		gone.countDown();
		Drive.settle();
		// After the reply finally lands, the destroyed screen must not have started the picture
		// viewer.
		assertNull(shadowOf(messages.get()).getNextStartedActivity());
	}

	@Test
	public void noNotificationShowsNoDotAndTheEmptyText() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// A fresh account has no notifications, so both dots start hidden.
		assertEquals(View.GONE, main.findViewById(R.id.dot_title).getVisibility());
		assertEquals(View.GONE, drawer.getChildAt(2).findViewById(R.id.dot_left).getVisibility());

		main.findViewById(R.id.imageview_menu).performClick();
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		MyInfoActivity messages = Drive.open(MyInfoActivity.class, Drive.next(main));
		assertEquals(0, ((ListView) messages.findViewById(R.id.message_list)).getAdapter().getCount());
		// With an empty list, the placeholder text is shown instead.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.no_message_text).getVisibility());
	}
}
