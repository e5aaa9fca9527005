/*
 * Tests for uploading a photo into a topic: the reminder with the agreement tick, the camera or
 * album choice, SelectPicActivity, the crop, UpdatePicActivity, and the "my pictures" list with
 * its red dot. Started activities are not run on their own here, so each hop takes the intent just
 * started from Drive.next, opens its target with Drive.open, and hands results back with
 * receiveResult, from the innermost screen outward. Album picks come from rows that mediaFile
 * inserts into the media store. Native graphics mode makes bitmaps decode and scale with real
 * pixels, which the 200 × 300 size check depends on.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obnetro.woqu.entity.PicActive;
import com.obnetro.woqu.entity.TuTuMyPic;
import com.obnetro.woqu.fragment.DeseFragment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Uploading a photo into a topic, and my pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPhotoTest {

	@Test
	public void cameraPhotoFromTheRankHallLandsInTheTopic() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		// openOpenTopic returns the aid of a topic with no end date, so its pictures can be scored
		// and the upload lands in a topic that is still open.
		int aid = openOpenTopic(main);
		SecFragmentsActivity hall = Drive.open(SecFragmentsActivity.class, Drive.next(main));

		hall.findViewById(R.id.rank_hall_bottom).performClick();
		// The agreement is ticked and the reminder's negative button is pressed. In the source
		// dialog that follows, the negative button chooses the camera, because the positive one is
		// the album.
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) remind.findViewById(R.id.isAgree)).setChecked(true);
		click(remind, DialogInterface.BUTTON_NEGATIVE);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent camera = Drive.next(hall);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Like a camera app, the test writes a real 60 × 90 picture to the EXTRA_OUTPUT path
		// before reporting RESULT_OK.
		Drive.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
				Drive.bitmap(60, 90, Color.rgb(200, 120, 40)));
		shadowOf(hall).receiveResult(camera, Activity.RESULT_OK, null);

		String desc = "hall camera " + System.nanoTime();
		// Once the camera result arrives, the hall starts SelectPicActivity, and that starts
		// UpdatePicActivity.
		Intent select = Drive.next(hall);
		SelectPicActivity selectPic = Drive.open(SelectPicActivity.class, select);
		Intent update = Drive.next(selectPic);
		UpdatePicActivity updatePic = Drive.open(UpdatePicActivity.class, update);
		((EditText) updatePic.findViewById(R.id.update_desc_et)).setText(desc);
		updatePic.findViewById(R.id.title_right_rl).performClick();
		Drive.settle();
		assertEquals("图片成功上传", ShadowToast.getTextOfLatestToast());
		// Results go back from the inside out (UpdatePic to SelectPic, then SelectPic to the
		// hall), each carrying the code its finished activity set.
		shadowOf(selectPic).receiveResult(update, shadowOf(updatePic).getResultCode(), null);
		shadowOf(hall).receiveResult(select, shadowOf(selectPic).getResultCode(), null);
		// the by-time viewer (its comment list scrolls itself for ever, so the looper is not idled here)
		hall.getSupportFragmentManager().executePendingTransactions();
		assertTrue(hall.getSupportFragmentManager().findFragmentById(R.id.frame_lf) instanceof DeseFragment);
		// sort=2 is expected to list the newest upload first, so index 0 must hold this run's
		// description.
		JSONArray pics = Drive.api("/jsona.php?mod=tutu&act=list&sort=2&page=0&pagesize=10&aid=" + aid)
				.getJSONObject("data").getJSONArray("pic_list");
		assertEquals(desc, pics.getJSONObject(0).getString("description"));
	}

	@Test
	public void agreementPictureFileAndDescriptionRules() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		// the reminder: its agreement text opens the document; "确定" without the tick goes no further
		popUpUpload(main);
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		// The agreement text, R.id.memo, starts DocumentActivity.
		remind.findViewById(R.id.memo).performClick();
		assertEquals(DocumentActivity.class.getName(), Drive.next(main).getComponent().getClassName());
		click(remind, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		// The reminder stays the latest dialog, which shows that pressing it without the tick
		// opened no further dialog.
		assertSame(remind, ShadowAlertDialog.getLatestAlertDialog());
		// "不再提醒" goes on to the upload; the next time there is no reminder
		popUpUpload(main);
		// After "不再提醒", the next popUpUpload shows the source dialog straight away, and
		// pickFromAlbum presses its positive button.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		String name = "p" + System.nanoTime();
		Intent select = pickFromAlbum(main, mediaFile(name + ".png", "image/png"));
		// The chosen picture's path is handed on in the "path" extra, which still contains the
		// file name given to mediaFile.
		assertTrue(select.getStringExtra("path").contains("/" + name));
		// a file that is not a picture is refused and nothing is handed on (to SelectPicActivity, or to the crop)
		popUpUpload(main);
		// With the reminder turned off, the latest dialog is now the upload dialog itself, whose
		// title ends in two spaces.
		assertEquals("上传图片  ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Uri notes = mediaFile("notes" + System.nanoTime() + ".txt", "text/plain");
		Intent after = pickFromAlbum(main, notes);
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// pickFromAlbum returns null when no activity was started after the album result.
		assertNull(after);
		// so is a picture that the media store no longer holds
		popUpUpload(main);
		// Id 999999 has no row in the media store, so the picked URI points at nothing.
		assertNull(pickFromAlbum(main, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999)));
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The same refusal is checked on the "晒照" path: the menu's popup, MyAllPhotoActivity, and
		// its empty-list upload button.
		main.findViewById(R.id.imageview_me_newdown).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_sangzhao).performClick();
		MyAllPhotoActivity mine = Drive.open(MyAllPhotoActivity.class, Drive.next(main));
		mine.findViewById(R.id.my_photo_empty_up).performClick();
		assertNull(pickFromAlbum(mine, notes));

		// the description: empty, then over 200 characters, is not sent
		SelectPicActivity selectPic = Drive.open(SelectPicActivity.class, select);
		UpdatePicActivity updatePic = Drive.open(UpdatePicActivity.class, Drive.next(selectPic));
		View send = updatePic.findViewById(R.id.title_right_rl);
		send.performClick();
		assertEquals("别逗了，写点东西吧", ShadowToast.getTextOfLatestToast());
		EditText text = (EditText) updatePic.findViewById(R.id.update_desc_et);
		// new char[201] is 201 NUL characters, each replaced by 字: one over the 200 limit.
		text.setText(new String(new char[201]).replace('\0', '字'));
		send.performClick();
		assertEquals("写的太多啦", ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the screen.
		assertFalse(updatePic.isFinishing());
		// cancelling the progress dialog does not report a finished upload
		text.setText("cancelled " + System.nanoTime());
		send.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		// Main-looper tasks are run one at a time until the screen finishes, instead of idling
		// everything. This loop never ends if the screen does not finish.
		while (!updatePic.isFinishing()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertNotEquals(Activity.RESULT_OK, shadowOf(updatePic).getResultCode());
		// Drains whatever work the cancelled upload left queued before the test ends.
		Drive.settle();
	}

	@Test
	public void myPicturesUploadFromTheEmptyListOpenOneAndClearTheDot() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		int aid = openOpenTopic(main);
		Drive.open(SecFragmentsActivity.class, Drive.next(main));

		// "晒照": the empty list offers the upload, which lands in the current topic
		String desc = "my first " + System.nanoTime();
		uploadFromTheEmptyList(main, desc);
		// The first entry of allmypic is taken as the upload just made.
		JSONObject mine = Drive.api("/tutu/allmypic?plat=2").getJSONArray("data").getJSONObject(0);
		assertEquals(desc, mine.getString("description"));
		assertEquals("" + aid, mine.getString("aid"));
		InputStream in = new URL(mine.getString("pic_url")).openStream();
		Bitmap sent = BitmapFactory.decodeStream(in);
		in.close();
		// The 60 × 90 album picture is scaled in uploadFromTheEmptyList to the crop intent's
		// outputX × outputY, so these sizes show that the crop asked for 200 × 300 and the screen
		// sent that bitmap.
		assertEquals(200, sent.getWidth());
		assertEquals(300, sent.getHeight());

		// someone scores it: the next start shows the dot; "我参与的" lists it, pull to refresh, open it
		scoreAsAnotherUser(mine.getString("pic_id"));
		main = Drive.startApp();
		View dot = main.findViewById(R.id.dot_title);
		assertEquals(View.VISIBLE, dot.getVisibility());
		main.findViewById(R.id.imageview_menu).performClick();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer item 0 is "我参与的".
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		MyAllPhotoActivity list = Drive.open(MyAllPhotoActivity.class, Drive.next(main));
		ListView pics = (ListView) list.findViewById(R.id.activity_myallphoto_list);
		pull(pics);
		Drive.settle();
		// The list's header rows are subtracted, so exactly one picture must be listed after the
		// refresh.
		assertEquals(1, pics.getAdapter().getCount() - pics.getHeaderViewsCount());
		// Position 1, because position 0 is the header.
		pics.performItemClick(pics.getChildAt(1), 1, 0);
		Intent one = Drive.next(list);
		assertEquals(DeseOneActivity.class.getName(), one.getComponent().getClassName());
		assertEquals(mine.getString("pic_id"), ((TuTuMyPic) one.getSerializableExtra("tutupic")).getPic_id());

		// with the list empty again, an upload from "晒照" clears the dot
		Drive.api("/tutu/del?picid=" + mine.getString("pic_id"));
		uploadFromTheEmptyList(main, "my second " + System.nanoTime());
		// dot belongs to the second start's main screen, which receives the result at the end of
		// uploadFromTheEmptyList.
		assertEquals(View.GONE, dot.getVisibility());
	}

	/** Taps the first topic of the main screen's list that has no end date (its pictures can be scored). */
	private static int openOpenTopic(ImageShowFragmentActivity main) {
		ListView topics = (ListView) main.findViewById(R.id.listview);
		int k = 0;
		// Walks the loaded topics until one has an empty end date, so one such topic must already
		// be loaded.
		while (!((PicActive) topics.getItemAtPosition(k)).getEdate().isEmpty()) {
			k++;
		}
		// The row view is built through the adapter, so the click works even when the row is off
		// screen.
		topics.performItemClick(topics.getAdapter().getView(k, null, topics), k, 0);
		return ((PicActive) topics.getItemAtPosition(k)).getAid();
	}

	/** The main screen's pop-up, "上传照片". */
	private static void popUpUpload(ImageShowFragmentActivity main) {
		Drive.popUp(main).getContentView().findViewById(R.id.pop_photo).performClick();
		// Idling lets the dialog that the click opens be shown before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "相册" in the upload dialog, then the album hands back the chosen item of the media store. */
	private static Intent pickFromAlbum(Activity activity, Uri picked) {
		// The positive button of the source dialog is the album.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent album = Drive.next(activity);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Answers the ACTION_PICK as an album app would, with the picked media-store URI as the
		// data.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		// Null when the result led to no new activity.
		return Drive.next(activity);
	}

	/** "晒照" from the main screen's pop-up, the album, the crop, the upload, and the results back. */
	private static void uploadFromTheEmptyList(ImageShowFragmentActivity main, String desc) throws Exception {
		// "晒照" in the main screen's popup opens MyAllPhotoActivity.
		Drive.popUp(main).getContentView().findViewById(R.id.pop_sangzhao).performClick();
		Intent open = Drive.next(main);
		MyAllPhotoActivity mine = Drive.open(MyAllPhotoActivity.class, open);
		View empty = mine.findViewById(R.id.my_photo_empty_up);
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		Uri picked = mediaFile("p" + System.nanoTime() + ".png", "image/png");
		Intent crop = pickFromAlbum(mine, picked);
		// the crop answers with the cropped picture as "data"
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		InputStream in = mine.getContentResolver().openInputStream(crop.getData());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), crop.getIntExtra("outputX", 0),
				crop.getIntExtra("outputY", 0), true);
		in.close();
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Handling the crop result must leave no dialog still showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Intent update = Drive.next(mine);
		UpdatePicActivity updatePic = Drive.open(UpdatePicActivity.class, update);
		((EditText) updatePic.findViewById(R.id.update_desc_et)).setText(desc);
		updatePic.findViewById(R.id.title_right_rl).performClick();
		Drive.settle();
		shadowOf(mine).receiveResult(update, shadowOf(updatePic).getResultCode(), null);
		// After a successful upload, the list screen closes itself, and its result code is passed
		// on to the main screen.
		assertTrue(mine.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(mine).getResultCode(), null);
		Drive.settle();
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(View list) {
		// All three events share the down time t and are 50 ms apart. The finger starts at y = 5,
		// near the top, and moves 200 dp down, e.g. 200 px at density 1 or 400 px at density 2.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float far = 200 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, far, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, far, 0));
	}

	/** A second user of the stand-in scores the picture. */
	private static void scoreAsAnotherUser(String picId) throws Exception {
		// Drive.register gives a new user. That user gives a score of 80, and errno 0 means it was
		// accepted.
		JSONObject done = Drive.as(Drive.register(), "/jsona.php?mod=tutu&act=comment&score=80&picid=" + picId);
		assertEquals(0, done.getInt("errno"));
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the press runs the dismissal and whatever the button started, so the next
		// getLatestAlertDialog or Drive.next sees it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file the phone's media store keeps: a small real PNG, or text. */
	private static Uri mediaFile(String name, String mime) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		// Image MIME types go to the images table and anything else to the external files table.
		Uri uri = resolver.insert(mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Files.getContentUri("external"), row);
		OutputStream out = resolver.openOutputStream(uri);
		// Even a text/plain row gets PNG bytes, so only its MIME type and table set it apart from
		// a picture.
		Drive.bitmap(60, 90, Color.rgb(40, 120, 200)).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return uri;
	}
}
