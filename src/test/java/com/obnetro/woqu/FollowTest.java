package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetro.woqu.base.BaseApplication;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My followers and followings, and another user's page. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	@Test
	public void followingsUnfollowAndFollowAgainFromARow() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String[] star = Drive.register();
		String nick = "星" + System.nanoTime() % 100000;
		Drive.as(star, "/tutu/report?plat=2&nick=" + Drive.enc(nick));
		Drive.api("/tutu/addconcern?cuid=" + star[0]);

		MyInfoActivity profile = Drive.profile(main);
		assertEquals("1个人", ((TextView) profile.findViewById(R.id.myinfo_head_myconcern_tv)).getText().toString());
		profile.findViewById(R.id.myinfo_head_myconcern_ll).performClick();
		NormalFragmentTitleActivity list = Drive.open(NormalFragmentTitleActivity.class, Drive.next(profile));
		View row = row(list, 0);
		assertEquals(List.of("返回", "我的关注", nick, "取消关注"), Drive.texts(list.getWindow().getDecorView()));

		row.findViewById(R.id.myinfo_concern_tv).performClick();
		Drive.settle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("关注", ((TextView) row.findViewById(R.id.myinfo_concern_tv)).getText().toString());
		assertEquals(0, Drive.api("/tutu/listconcern").getJSONArray("data").length());

		row.findViewById(R.id.myinfo_concern_tv).performClick();
		Drive.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(star[0], Drive.api("/tutu/listconcern").getJSONArray("data").getJSONObject(0).getString("cuid"));
	}

	@Test
	public void aFollowerRowOpensTheirPageWithTheirPicturesAndFollow() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String me = BaseApplication.strUid;
		String[] fan = Drive.register();
		String nick = "粉" + System.nanoTime() % 100000;
		Drive.as(fan, "/tutu/report?plat=2&nick=" + Drive.enc(nick));
		Drive.as(fan, "/tutu/addconcern?cuid=" + me);
		String desc = "他的照片" + System.nanoTime();
		Drive.upload(fan, 0, "另一张照片", "");
		String pic = Drive.upload(fan, 0, desc, "");
		for (int i = 1; i <= 11; i++) {
			Drive.as(fan, "/tutu/review?picid=" + pic + "&content=" + Drive.enc("评论" + i));
		}

		MyInfoActivity profile = Drive.profile(main);
		profile.findViewById(R.id.myinfo_head_myfuns_ll).performClick();
		NormalFragmentTitleActivity fans = Drive.open(NormalFragmentTitleActivity.class, Drive.next(profile));
		row(fans, 0);
		assertEquals(List.of("返回", "我的粉丝", nick), Drive.texts(fans.getWindow().getDecorView()));
		ListView l = (ListView) fans.findViewById(R.id.listview);
		shadowOf(l).performItemClick(0);
		Intent toGuest = Drive.next(fans);
		assertEquals(fan[0], toGuest.getStringExtra("uid"));

		NormalFragmentTitleActivity guest = Drive.open(NormalFragmentTitleActivity.class, toGuest);
		View picRow = row(guest, 1);
		List<String> shown = Drive.texts(guest.getWindow().getDecorView());
		assertEquals(List.of("返回", nick, nick, "2张照片", "关注"), shown.subList(0, 5));
		assertTrue(shown.contains(desc));

		// its comments page by five, and the other row's opened in between leave this row's page as it was
		picRow.findViewById(R.id.mylist_item_desc_open).performClick();
		ListView comments = (ListView) picRow.findViewById(R.id.list_desc);
		Drive.until(() -> comments.getAdapter() != null);
		picRow.findViewById(R.id.button_down).performClick();
		Drive.until(() -> Drive.commentTexts(comments).get(0).equals(nick + ":评论6"));
		ListView pics = (ListView) guest.findViewById(R.id.listview_guest_info);
		pics.getAdapter().getView(pics.getHeaderViewsCount() + 1, null, pics)
				.findViewById(R.id.mylist_item_desc_open).performClick();
		Drive.step();
		picRow.findViewById(R.id.button_down).performClick();
		Drive.until(() -> comments.getAdapter().getCount() == 1);
		assertEquals(nick + ":评论1", Drive.commentTexts(comments).get(0));

		TextView follow = (TextView) guest.findViewById(R.id.myinfo_concern_tv);
		follow.performClick();
		Drive.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("取消关注", follow.getText().toString());
		JSONArray mine = Drive.api("/tutu/listconcern").getJSONArray("data");
		assertEquals(fan[0], mine.getJSONObject(0).getString("cuid"));
		follow.performClick();
		Drive.settle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("关注", follow.getText().toString());
		assertEquals(0, Drive.api("/tutu/listconcern").getJSONArray("data").length());
	}

	/** The shown row at a list position, after the list has laid out. */
	private static View row(NormalFragmentTitleActivity a, int position) {
		Drive.wait(100);
		ListView l = (ListView) a.findViewById(a.findViewById(R.id.listview) != null ? R.id.listview : R.id.listview_guest_info);
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}
}
