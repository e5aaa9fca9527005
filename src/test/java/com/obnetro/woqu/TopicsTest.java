/*
 * Robolectric tests for the main screen's topic list: searching, paging in more rows, expanding a
 * row's description, opening a topic and cancelling a search. Topics are created through Drive
 * with a tag that carries System.nanoTime(), so each run's search matches only its own topics.
 * Each test starts the app through startApp, which sets touch mode first. The helper topics()
 * reads every loaded adapter item, not just the visible rows, so its counts include rows scrolled
 * out of view.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cloay.stunningrefreshloadmoredemo.widgets.LoadMoreReturnListView;
import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.PicActive;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The topics on the main screen (LofterFragment, LofterlAdapter). */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

	@Test
	public void listSearchLoadMoreExpandAndOpenATopic() throws Exception {
		ImageShowFragmentActivity main = startApp();
		LoadMoreReturnListView list = (LoadMoreReturnListView) main.findViewById(R.id.listview);
		assertFalse(topics(list).isEmpty());
		// Taking nanoTime modulo 1,000,000,000 keeps the tag to at most nine digits after "j2"
		// while making it unique enough per run.
		String tag = "j2" + System.nanoTime() % 1000000000;
		addTopics(tag, 6);

		Drive.search(main, tag);
		// The first page of results is expected to hold five topics, newest first; 话题0 is the
		// sixth, so it only arrives after the list loads more.
		assertEquals(List.of(tag + "话题5", tag + "话题4", tag + "话题3", tag + "话题2", tag + "话题1"), topics(list));
		assertTrue(main.findViewById(R.id.select_cancle).isShown());
		scrollToEnd(list);
		assertEquals(6, topics(list).size());
		assertEquals(tag + "话题0", topics(list).get(5));

		// After scrolling, child 0 is the first visible row, not adapter position 0, which is why
		// the click below passes getFirstVisiblePosition().
		View row = list.getChildAt(0);
		View more = row.findViewById(R.id.listitem_lofter_zhankai_tv), less = row.findViewById(R.id.listitem_lofter_shouqi_tv);
		more.performClick();
		assertTrue(less.isShown());
		assertFalse(more.isShown());
		less.performClick();
		assertTrue(more.isShown());
		assertFalse(less.isShown());

		// The row's second text is expected to be the topic's name, and it must match the
		// PicActive handed to the next screen.
		String shown = Drive.texts(row).get(1);
		list.performItemClick(row, list.getFirstVisiblePosition(), 0);
		Intent open = Drive.next(main);
		assertEquals(shown, ((PicActive) open.getSerializableExtra("picActive")).getTopic());
		assertTrue(Drive.texts(Drive.open(SecFragmentsActivity.class, open).getWindow().getDecorView()).contains(shown));

		// Cancelling the search goes back to the unfiltered first page of five rows and hides the
		// cancel control again.
		main.findViewById(R.id.select_cancle).performClick();
		Drive.settle();
		assertEquals(5, topics(list).size());
		assertFalse(main.findViewById(R.id.select_cancle).isShown());
	}

	@Test
	public void aSearchWithNoResultKeepsTheListAndItsLoadMore() throws Exception {
		// The app is started, topics are added, and then it is started again, so the second
		// start's first load already includes the six new topics and is sure to fill a page of
		// five.
		startApp();
		addTopics("j2" + System.nanoTime() % 1000000000, 6);
		ImageShowFragmentActivity main = startApp();
		LoadMoreReturnListView list = (LoadMoreReturnListView) main.findViewById(R.id.listview);
		List<String> before = topics(list);
		assertEquals(5, before.size());

		// The nanoTime suffix makes sure the query matches nothing.
		Drive.search(main, "无此话题" + System.nanoTime());
		assertEquals("没有此活动", ShadowToast.getTextOfLatestToast());
		assertEquals(before, topics(list));
		scrollToEnd(list);
		// Loading more still works after the empty search, so the row count goes past the first
		// page's five.
		assertTrue(topics(list).size() > 5);
	}

	@Test
	public void aFailedFirstLoadShowsAnEmptyList() throws Exception {
		// an account the stand-in does not know: every signed call fails
		BaseApplication.getInstance().getSpUtil().setAccountUid("99999999");
		BaseApplication.getInstance().getSpUtil().setAccountUkey("0123456789abcdef");
		// The app is started only after both values are stored, so the first load already uses
		// them.
		ImageShowFragmentActivity main = startApp();
		assertTrue(topics((ListView) main.findViewById(R.id.listview)).isEmpty());
		// The loading text must be hidden once the failed load ends, not left showing.
		assertFalse(main.findViewById(R.id.lofter_loading_text).isShown());
	}

	/** Starts the app on a phone in touch mode, as a finger uses it. */
	private static ImageShowFragmentActivity startApp() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		return Drive.startApp();
	}

	/** Set-up data: topics made through the stand-in, named tag话题0 .. tag话题(n-1). */
	private static void addTopics(String tag, int n) throws Exception {
		// The description is long enough to wrap past two lines, so each row shows the expand
		// control that the first test clicks.
		String desc = "这个话题的描述写得足够长，长到列表里只显示两行，需要点一下展开才能看到全部的文字。";
		// Topics are made in order 0 to n-1, so the last one made is the newest and comes first in
		// a newest-first search.
		for (int i = 0; i < n; i++)
			Drive.newTopic(Drive.me(), tag + "话题" + i, desc, "24");
	}

	/** Scrolls the list up until its last row shows (which asks for more), then settles. */
	private static void scrollToEnd(LoadMoreReturnListView list) {
		// Stops once a load has started, once the last row is visible, or after 50 steps of 100 px
		// (5000 px at most); settle() then lets the load finish.
		for (int i = 0; i < 50 && !list.isLoadingMore() && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			list.scrollListBy(100);
		Drive.settle();
	}

	/** The topics of the list's rows, in order. */
	private static List<String> topics(ListView list) {
		List<String> out = new ArrayList<String>();
		// Items that are not PicActive are skipped, so only topics are returned.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof PicActive)
				out.add(((PicActive) list.getItemAtPosition(i)).getTopic());
		return out;
	}
}
