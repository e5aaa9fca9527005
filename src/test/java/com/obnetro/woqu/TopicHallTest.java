/*
 * Robolectric tests that build their data through Drive calls (registering users, creating a
 * topic, uploading pictures, scoring and commenting through request paths), then open the topic's
 * screens. They check what the rank hall, its per-row comment lists, the picture viewers and the
 * score report show. Each test takes a fresh tag from System.nanoTime, so its topic and nick names
 * differ from earlier runs' data. The helpers at the end wait for lists to fill, bring a row on
 * screen, count picture rows, and step once after each scroll or open so the views have caught up
 * before anything is read.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import com.obnetro.woqu.base.BaseApplication;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.fragment.RankHallFragment;
import com.obnetro.woqu.view.ImageShowViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A topic's rank hall, its row comments, the picture viewers, one picture and its report. */
@RunWith(RobolectricTestRunner.class)
public class TopicHallTest {
	/** Where set-up pictures are taken. */
	private static final String PLACE = "上海 上海 徐汇区";

	@Before
	public void framesFollowTheClockInTouchMode() {
		Drive.framesFollowTheClockInTouchMode();
	}

	/** The rank hall of a topic opened from the main screen, its header, load more, the upload bar, the switch. */
	@Test
	public void rankHallListsByScoreWithOwnerHeaderAndSwitchesToByTime() throws Exception {
		String[] owner = Drive.register();
		// The tag is the nanosecond clock mod 10^9, so 1234567890123 gives 567890123.
		String tag = "榜" + System.nanoTime() % 1000000000L;
		// Gives the owner a nick, so the hall header can be found by it.
		Drive.as(owner, "/tutu/report?plat=2&nick=" + Drive.enc("主人" + tag));
		int aid = Drive.newTopic(owner, "话题" + tag, "这是一个很长的话题描述" + tag, "24");
		String third = null;
		// Eleven uploads, one more than the ten rows asserted for the first page, so the eleventh
		// can only come with page 2; the third picture's id is kept so it can be scored.
		for (int i = 1; i <= 11; i++) {
			String pic = Drive.upload(owner, aid, "第" + i + "张", PLACE);
			third = i == 3 ? pic : third;
		}
		// A second user scores the third picture 80, the only score in the topic, so the by-score
		// hall has one picture above the rest.
		Drive.as(Drive.register(), "/jsona.php?mod=tutu&act=comment&score=80&picid=" + third);

		SecFragmentsActivity sec = Drive.topic("话题" + tag).get();
		ListView list = (ListView) sec.findViewById(R.id.listview);
		View root = sec.getWindow().getDecorView();
		// Waits until both the header's nick and a row's score are shown before checking the whole
		// set of texts.
		Drive.until(() -> Drive.texts(root).contains("主人" + tag) && Drive.texts(root).contains("80分"));
		assertTrue(Drive.texts(root).toString(), Drive.texts(root).containsAll(List.of("话题" + tag, "按时间",
				"主人" + tag, "这是一个很长的话题描述" + tag, "80分", "评分人数:1", "第3张")));
		// Ten rows of eleven pictures: the first page only.
		assertEquals(10, rows(list));

		// the description opens and closes; the owner's avatar opens the owner's page
		TextView desc = (TextView) sec.findViewById(R.id.myhead_lofter_description_tv);
		// Expanding lifts the description's max lines above 2; collapsing sets exactly 2 and shows
		// the expand link again.
		sec.findViewById(R.id.myhead_lofter_zhankai_tv).performClick();
		assertTrue(desc.getMaxLines() > 2);
		sec.findViewById(R.id.myhead_lofter_shouqi_tv).performClick();
		assertEquals(2, desc.getMaxLines());
		assertEquals(View.VISIBLE, sec.findViewById(R.id.myhead_lofter_zhankai_tv).getVisibility());
		// The avatar's intent carries type "guest" and the owner's uid, owner[0].
		sec.findViewById(R.id.myhead_item_avatar).performClick();
		Intent guest = Drive.next(sec);
		assertEquals("guest", guest.getStringExtra("type"));
		assertEquals(owner[0], guest.getStringExtra("uid"));

		// scrolling on hides the upload bar, scrolling back shows it; the end of the list loads page 2
		View bar = sec.findViewById(R.id.rank_hall_bottom);
		// 300 px towards the end hides the bottom bar; 100 px back shows it again.
		scroll(list, 300);
		assertEquals(View.GONE, bar.getVisibility());
		scroll(list, -100);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Scrolls on in 1000 px steps until an eleventh row arrives, at most 100 times, so a page
		// that never loads fails at the assert rather than looping forever.
		for (int i = 0; i < 100 && rows(list) < 11; i++) {
			scroll(list, 1000);
		}
		assertEquals(11, rows(list));

		// the title switch shows the pictures by time, and back
		sec.findViewById(R.id.updatephoto).performClick();
		Drive.until(() -> sec.findViewById(R.id.description_text) != null
				&& Drive.text(sec, R.id.description_text).length() > 0);
		assertEquals("按热度", Drive.text(sec, R.id.actionbar_iv_right_more_tv));
		assertEquals("第11张", Drive.text(sec, R.id.description_text));
		sec.findViewById(R.id.updatephoto).performClick();
		// The hall's list is found again by id, since the switch changes what the screen holds;
		// the hall is back once it shows ten rows.
		Drive.until(
				() -> sec.findViewById(R.id.listview) != null && rows((ListView) sec.findViewById(R.id.listview)) == 10);
		assertEquals("按时间", Drive.text(sec, R.id.actionbar_iv_right_more_tv));
		assertEquals(10, rows((ListView) sec.findViewById(R.id.listview)));
	}

	/** A hall row's comments, 5 a page and kept per row, the last page; "来一发"; a nick → that user's page. */
	@Test
	public void hallRowCommentsPageByFiveAndTakeANewOne() throws Exception {
		String[] owner = Drive.register();
		String[] critic = Drive.register();
		String tag = "评" + System.nanoTime() % 1000000000L;
		// Only the critic gets a nick, so each comment line reads "路人<tag>:" followed by the text.
		Drive.as(critic, "/tutu/report?plat=2&nick=" + Drive.enc("路人" + tag));
		int aid = Drive.newTopic(owner, "话题" + tag, "大家来评论这一张照片" + tag, "24");
		Drive.upload(owner, aid, "另一张照片", PLACE);
		// The commented picture is uploaded last; the test expects it as row 0 of the hall.
		String pic = Drive.upload(owner, aid, "一张照片", PLACE);
		// Eleven comments: two full pages of five and a last page of one.
		for (int i = 1; i <= 11; i++) {
			Drive.as(critic, "/tutu/review?picid=" + pic + "&content=" + Drive.enc("评论" + i));
		}

		SecFragmentsActivity sec = Drive.topic("话题" + tag).get();
		ListView hall = (ListView) sec.findViewById(R.id.listview);
		View row = row(hall, 0);
		TextView open = (TextView) row.findViewById(R.id.mylist_item_desc_open);
		// The open link counts all 11 comments, though only 5 are shown.
		assertEquals("展开评论(11)", open.getText().toString());
		open.performClick();
		ListView comments = (ListView) row.findViewById(R.id.list_desc);
		Drive.until(() -> comments.getAdapter() != null);
		String by = "路人" + tag + ":";
		// Newest first: page one holds comments 11 to 7, page two 6 to 2, page three 1.
		assertEquals(List.of(by + "评论11", by + "评论10", by + "评论9", by + "评论8", by + "评论7"), Drive.commentTexts(comments));
		View down = row.findViewById(R.id.button_down);
		assertEquals(View.VISIBLE, down.getVisibility());
		down.performClick();
		Drive.until(() -> Drive.commentTexts(comments).get(0).equals(by + "评论6"));
		// the next row's comments opened in between leave this row's page as it was
		hall.getAdapter().getView(hall.getHeaderViewsCount() + 1, null, hall)
				.findViewById(R.id.mylist_item_desc_open).performClick();
		Drive.step();
		// The page number must be kept per row: after the next row's list was opened, this second
		// "down" still goes from page two to page three.
		down.performClick();
		// The last page holds one comment, and the down button hides.
		Drive.until(() -> comments.getAdapter().getCount() == 1);
		assertEquals(List.of(by + "评论1"), Drive.commentTexts(comments));
		assertEquals(View.GONE, down.getVisibility());
		// Up from page three shows a full page of five again, and the down button returns.
		row.findViewById(R.id.button_up).performClick();
		Drive.until(() -> comments.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, down.getVisibility());

		// a nick opens that person's page
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.desc_item_nick).performClick();
		// A nick in the comment list opens a guest page with the critic's uid.
		Intent guest = Drive.next(sec);
		assertEquals("guest", guest.getStringExtra("type"));
		assertEquals(critic[0], guest.getStringExtra("uid"));

		// "来一发" posts a comment, which then heads the open list
		((EditText) row.findViewById(R.id.edt_laiyifa)).setText("我也来说" + tag);
		// With text in the "来一发" box, the send button is visible.
		View send = row.findViewById(R.id.btn_laiyifa);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		// The new comment, shown under BaseApplication.strUid, heads the open list, and the close
		// link now counts 12.
		Drive.until(() -> Drive.commentTexts(comments).get(0).endsWith("我也来说" + tag));
		assertEquals("发表评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(BaseApplication.strUid + ":我也来说" + tag, Drive.commentTexts(comments).get(0));
		assertEquals("收起评论(12)", ((TextView) row.findViewById(R.id.mylist_item_desc_close)).getText().toString());
		// Page 0 of 5 from listreview must hold the new comment first, with the app's uid.
		JSONObject stored = Drive.api("/tutu/listreview?picid=" + pic + "&page=0&pagesize=5").getJSONArray("data")
				.getJSONObject(0);
		assertEquals("我也来说" + tag, stored.getString("content"));
		assertEquals(BaseApplication.strUid, stored.getString("uid"));
	}

	/** A hall row's photo → the viewer at that picture; its overlay; swiping fetches more; a tap → full screen. */
	@Test
	public void hallPhotoOpensTheViewerThereWhichSwipesFetchesMoreAndGoesFullScreen() throws Exception {
		String[] owner = Drive.register();
		String tag = "看" + System.nanoTime() % 1000000000L;
		int aid = Drive.newTopic(owner, "话题" + tag, "一张一张地看照片" + tag, "24");
		String fifth = null;
		// Thirteen uploads; the fifth is scored 70 by another user, so it ranks first and row 1
		// holds the newest, "第13张".
		for (int i = 1; i <= 13; i++) {
			String pic = Drive.upload(owner, aid, "第" + i + "张", PLACE);
			fifth = i == 5 ? pic : fifth;
		}
		Drive.as(Drive.register(), "/jsona.php?mod=tutu&act=comment&score=70&picid=" + fifth);

		SecFragmentsActivity sec = Drive.topic("话题" + tag).get();
		// Row 1 opens the viewer at position 1: rank 2, beating 11, that is 13 pictures less ranks
		// 1 and 2.
		row((ListView) sec.findViewById(R.id.listview), 1).findViewById(R.id.mylist_item_iv).performClick();
		Intent next = Drive.next(sec);
		assertEquals(1, next.getIntExtra("position", -1));
		DeseForRankActivity viewer = open(DeseForRankActivity.class, next);
		Drive.until(() -> Drive.text(viewer, R.id.description_text).length() > 0);
		assertEquals("第13张", Drive.text(viewer, R.id.description_text));
		assertEquals("0分", Drive.text(viewer, R.id.pic_detail_score_total));
		assertEquals("排名:2", Drive.text(viewer, R.id.pic_detail_score1_text));
		assertEquals("0人打分", Drive.text(viewer, R.id.pic_detail_scored_num));
		assertEquals("打败了:11人", Drive.text(viewer, R.id.pic_detail_scored_beat_num));
		assertEquals("上海 上海 徐汇区", Drive.text(viewer, R.id.location_time_tv));
		// The topic is still running: a countdown shows and the expired label is hidden.
		assertTrue(Drive.text(viewer, R.id.pic_detail_remain_time_digital).length() > 0);
		assertEquals(View.GONE, viewer.findViewById(R.id.text_isexpred).getVisibility());

		// swiping on: with 3 pictures left the next page comes
		ImageShowViewPager pager = (ImageShowViewPager) viewer.findViewById(R.id.image_pager);
		// Steps one page at a time; counting down from "第13张" at position 1, position 7 is "第7张".
		for (int i = 2; i <= 7; i++) {
			pager.setCurrentItem(i);
			Drive.step();
		}
		assertEquals("第7张", Drive.text(viewer, R.id.description_text));
		// Swiping this far makes the adapter fetch the rest, until it holds all 13 pictures.
		Drive.until(() -> pager.getAdapter().getCount() == 13);
		assertEquals(13, pager.getAdapter().getCount());

		// a tap on the picture toggles full screen
		View bar = viewer.findViewById(R.id.pay_title_bar);
		// currentPage picks the child whose left edge equals the scroll offset; one tap hides the
		// title bar and score panel, a second brings the bar back.
		currentPage(pager).performClick();
		Drive.step();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.detail_score_ll).getVisibility());
		currentPage(pager).performClick();
		Drive.step();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	/** My picture from "我参与的" → on its own → its score report, shared without t/ck. */
	@Test
	public void myPictureOnItsOwnOpensItsScoreReportAndSharesItsLink() throws Exception {
		String[] owner = Drive.register();
		String tag = "报" + System.nanoTime() % 1000000000L;
		int aid = Drive.newTopic(owner, "话题" + tag, "看看我的得分报告吧" + tag, "24");
		// The picture is uploaded by Drive.me() once the app is started, and is then the only row
		// expected in "我参与的".
		ImageShowFragmentActivity main = Drive.start();
		String pic = Drive.upload(Drive.me(), aid, "我的照片" + tag, PLACE);
		Drive.as(Drive.register(), "/jsona.php?mod=tutu&act=comment&score=66&picid=" + pic);

		MyAllPhotoActivity mine = openMyPictures(main);
		ListView pics = (ListView) mine.findViewById(R.id.activity_myallphoto_list);
		Drive.until(() -> pics.getAdapter() != null && rows(pics) == 1);
		// Position and id 1 are passed for the single picture row.
		pics.performItemClick(pics.getAdapter().getView(1, null, pics), 1, 1);
		DeseOneActivity one = open(DeseOneActivity.class, Drive.next(mine));
		Drive.until(() -> Drive.text(one, R.id.description_text).length() > 0);
		assertEquals("我的照片" + tag, Drive.text(one, R.id.description_text));
		assertEquals("66分", Drive.text(one, R.id.pic_detail_score_total));
		assertEquals("1人打分", Drive.text(one, R.id.pic_detail_scored_num));
		// One score, one picture: 66 points and nobody beaten.
		assertEquals("打败了:0人", Drive.text(one, R.id.pic_detail_scored_beat_num));
		assertEquals("得分报告", Drive.text(one, R.id.title_right_text));

		one.findViewById(R.id.title_right_rl).performClick();
		MyPhotoScoreActivity report = open(MyPhotoScoreActivity.class, Drive.next(one));
		String link = "https://a.photoscore.example/tutu_summary.html?uid=" + BaseApplication.strUid + "&picid=" + pic
				+ "&aid=" + aid;
		// The report page loads the summary link with "&t=" and "&ck=" appended after uid, picid
		// and aid.
		String loaded = shadowOf((WebView) report.findViewById(R.id.webview1)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(link + "&t=") && loaded.contains("&ck="));
		report.findViewById(R.id.my_text_view_share).performClick();
		// Sharing goes through a chooser whose wrapped intent's EXTRA_TEXT is the invitation line
		// followed by the bare link, with no t or ck.
		Intent chooser = Drive.next(report);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("来看看我在沃趣中的照片得分吧~\n" + link,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The drawer's "我参与的" row, from the main screen. */
	private MyAllPhotoActivity openMyPictures(ImageShowFragmentActivity main) {
		// Drawer row 0 is "我参与的"; TopicsMainScreenTest checks the drawer's row order.
		main.findViewById(R.id.imageview_menu).performClick();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
		return open(MyAllPhotoActivity.class, Drive.next(main));
	}

	/** "我参与的": a row shown again for a picture without props shows none of the picture before it. */
	@Test
	public void myPicturesRowsShowEachPicturesOwnProps() throws Exception {
		String tag = "道" + System.nanoTime() % 1000000000L;
		int aid = Drive.newTopic(Drive.register(), "话题" + tag, "看看照片上的道具" + tag, "24");
		ImageShowFragmentActivity main = Drive.start();
		Drive.upload(Drive.me(), aid, "没有道具" + tag, PLACE);
		String timed = Drive.upload(Drive.me(), aid, "有沙漏" + tag, PLACE);
		// Prop type 4 is applied to the second picture only, so one row should count 1 and the
		// other 0.
		Drive.as(Drive.register(), "/jsona.php?mod=tutu&act=applyprop&ptype=4&picid=" + timed);

		MyAllPhotoActivity mine = openMyPictures(main);
		ListView pics = (ListView) mine.findViewById(R.id.activity_myallphoto_list);
		Drive.until(() -> pics.getAdapter() != null && rows(pics) == 2);
		int first = pics.getHeaderViewsCount();
		// The test doesn't depend on row order: it checks which of the two positions holds the
		// timed picture.
		int withProp = ((TuTuMyPic) pics.getItemAtPosition(first)).getPic_id().equals(timed) ? first : first + 1;
		// Built fresh (convertView null), the prop picture's row shows "1".
		View row = pics.getAdapter().getView(withProp, null, pics);
		assertEquals("1", ((TextView) row.findViewById(R.id.mylist_item_topic_4tv)).getText().toString());
		// 2*first+1-withProp is the other picture's position: with one header, positions 1 and 2
		// swap (3-1=2, 3-2=1). Passing the old row as convertView checks that a reused row shows
		// "0", not the count of the picture it showed before.
		row = pics.getAdapter().getView(2 * first + 1 - withProp, row, pics);
		assertEquals("0", ((TextView) row.findViewById(R.id.mylist_item_topic_4tv)).getText().toString());
	}

	/**
	 * A picture row on a user's page names its topic: a tap opens the topic by topic and aid alone, and its
	 * rank hall lists it. A picture there that I have scored, opened on its own, takes no second score.
	 */
	@Test
	public void aTopicOpenedByTopicAndAidAloneAndAScoredPictureOnItsOwn() throws Exception {
		String[] owner = Drive.register();
		String tag = "链" + System.nanoTime() % 1000000000L;
		int aid = Drive.newTopic(owner, "话题" + tag, "从别人的主页回到话题" + tag, "24");
		Drive.upload(owner, aid, "另一张" + tag, PLACE);
		String pic = Drive.upload(owner, aid, "被我打过分" + tag, PLACE);
		SecFragmentsActivity sec = Drive.topic("话题" + tag).get();
		// Scores the newer picture 55 as the app's own user, expecting errno 0; the later long
		// press must refuse a second score.
		assertEquals(0, Drive.api("/jsona.php?mod=tutu&act=comment&score=55&picid=" + pic).getInt("errno"));

		// Row 0's avatar opens the owner's page, whose list holds both of the owner's pictures.
		row((ListView) sec.findViewById(R.id.listview), 0).findViewById(R.id.mylist_item_avatar).performClick();
		NormalFragmentTitleActivity page = open(NormalFragmentTitleActivity.class, Drive.next(sec));
		ListView pics = (ListView) page.findViewById(R.id.listview_guest_info);
		Drive.until(() -> pics.getAdapter() != null && rows(pics) == 2);
		View row = row(pics, 0);
		assertEquals("被我打过分" + tag, ((TextView) row.findViewById(R.id.mylist_item_desc)).getText().toString());

		// The topic link starts the hall with no "picActive" extra, so it must load from topic and
		// aid alone; it then lists the scored picture first, with "55分".
		row.findViewById(R.id.mylist_item_topic_click).performClick();
		Intent byTopic = Drive.next(page);
		assertEquals(null, byTopic.getSerializableExtra("picActive"));
		SecFragmentsActivity topic = open(SecFragmentsActivity.class, byTopic);
		ListView hall = (ListView) topic.findViewById(R.id.listview);
		Drive.until(() -> hall.getAdapter() != null && rows(hall) == 2);
		assertEquals("话题" + tag, Drive.text(topic, R.id.my_textViewMiddle));
		View first = row(hall, 0);
		assertEquals("被我打过分" + tag, ((TextView) first.findViewById(R.id.mylist_item_desc)).getText().toString());
		assertEquals("55分", ((TextView) first.findViewById(R.id.pic_detail_score_total)).getText().toString());

		row.findViewById(R.id.mylist_item_iv).performClick();
		DeseOneActivity one = open(DeseOneActivity.class, Drive.next(page));
		Drive.until(() -> Drive.text(one, R.id.description_text).length() > 0);
		View scoreButton = one.findViewById(R.id.bottom_pop_longscore_rl);
		// Down at event time 0 and up at 500 make a 500 ms hold on the score button; the app
		// answers that it was already scored.
		scoreButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Drive.step();
		scoreButton.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 1, 1, 0));
		Drive.step();
		assertEquals("已经给她打过分了", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * After an upload (the upload screens' RESULT_OK, as the system hands it back) the topic shows its pictures
	 * by time; the title says so, and one tap on it leads back to the rank hall.
	 */
	@Test
	public void afterAnUploadTheTitleSwitchLeadsBackToTheRankHall() throws Exception {
		String tag = "传" + System.nanoTime() % 1000000000L;
		Drive.newTopic(Drive.register(), "话题" + tag, "上传以后再切回排行" + tag, "24");
		SecFragmentsActivity sec = Drive.topic("话题" + tag).get();
		// The upload bar opens two dialogs in turn; positive on the first and negative on the
		// second lead to the camera intent asserted below.
		sec.findViewById(R.id.rank_hall_bottom).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.step();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Drive.step();
		Intent camera = Drive.next(sec);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Both screens' results come back as RESULT_OK with no data; after them the title offers
		// "按热度", so the pictures are shown by time.
		shadowOf(sec).receiveResult(camera, Activity.RESULT_OK, null);
		Intent select = Drive.next(sec);
		assertEquals(SelectPicActivity.class.getName(), select.getComponent().getClassName());
		shadowOf(sec).receiveResult(select, Activity.RESULT_OK, null);
		Drive.step();
		assertEquals("按热度", Drive.text(sec, R.id.actionbar_iv_right_more_tv));

		// One tap puts RankHallFragment back in frame_lf and sets the title to "按时间".
		sec.findViewById(R.id.updatephoto).performClick();
		Drive.step();
		assertTrue(sec.getSupportFragmentManager().findFragmentById(R.id.frame_lf) instanceof RankHallFragment);
		assertEquals("按时间", Drive.text(sec, R.id.actionbar_iv_right_more_tv));
	}

	/** A topic past its end: its picture has no comments yet, and the viewer shows its period, not a countdown. */
	@Test
	public void anExpiredPictureShowsItsPeriodAndAnEmptyCommentList() throws Exception {
		String[] owner = Drive.register();
		String tag = "期" + System.nanoTime() % 1000000000L;
		// The end date, three days back, in BASIC_ISO_DATE form: eight digits, year, month and
		// day.
		String ended = LocalDate.now().minusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE);
		int aid = Drive.newTopic(owner, "话题" + tag, "一个已经结束的话题" + tag, ended);
		Drive.upload(owner, aid, "过期的照片", PLACE);

		SecFragmentsActivity sec = Drive.topic("话题" + tag).get();
		View row = row((ListView) sec.findViewById(R.id.listview), 0);
		row.findViewById(R.id.mylist_item_desc_open).performClick();
		ListView comments = (ListView) row.findViewById(R.id.list_desc);
		Drive.until(() -> comments.getAdapter() != null);
		// No comments: the open list is empty and neither page button shows.
		assertEquals(0, comments.getAdapter().getCount());
		assertEquals(View.GONE, row.findViewById(R.id.button_down).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.button_up).getVisibility());

		row.findViewById(R.id.mylist_item_iv).performClick();
		DeseForRankActivity viewer = open(DeseForRankActivity.class, Drive.next(sec));
		Drive.until(() -> Drive.text(viewer, R.id.description_text).length() > 0);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.text_isexpred).getVisibility());
		// The expired label reads "第<aid>期" with the topic's aid, and the countdown is hidden.
		assertEquals("第" + aid + "期", Drive.text(viewer, R.id.text_isexpred));
		assertEquals(View.GONE, viewer.findViewById(R.id.pic_detail_remain_time_digital).getVisibility());
	}

	// ---- reading the screens ----------------------------------------------------------------

	/** The page in view, once the pager has come to rest. */
	private static View currentPage(ImageShowViewPager pager) {
		// A one-element array lets the lambda keep the page it finds; while the pager is between
		// pages no child's left edge matches the scroll offset, so the wait goes on.
		View[] page = new View[1];
		Drive.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					page[0] = pager.getChildAt(i);
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** The shown row of the picture at that index (0: the first picture). */
	private static View row(ListView list, int index) {
		// One header and index 1 give position 2; after setSelection the row sits at position
		// minus the first visible position, for example 2-2 = child 0.
		int position = list.getHeaderViewsCount() + index;
		Drive.until(() -> list.getAdapter() != null && rows(list) > index);
		list.setSelection(position);
		Drive.step();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Picture rows of a list, without its header and footer. */
	private static int rows(ListView list) {
		// With one header and one footer, an adapter count of 12 gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Moves the rows by dy pixels, as a finger would (positive: towards the end), then lets the list lay out. */
	private static void scroll(ListView list, int dy) {
		list.scrollListBy(dy);
		Drive.step();
	}

	// ---- driving the screens ---------------------------------------------------------------

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Steps once before returning, so callers can look up the new screen's views.
		T activity = Drive.open(type, intent);
		Drive.step();
		return activity;
	}
}
