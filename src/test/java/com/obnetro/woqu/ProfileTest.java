/*
 * Drives the user's own profile. The header shows the id and the fan and follow counts, and a
 * typed nickname is saved when the profile is left. A new avatar taken by camera or picked from
 * the album goes through a crop step, is uploaded and is shown. Camera, album and crop never run.
 * The test reads each intent the activity starts for a result, writes the picture files itself and
 * answers with receiveResult. Avatars are checked by colour: each picture is painted one solid
 * colour, and the middle pixel of what the back end serves and what the views show is compared.
 * Native graphics mode makes bitmaps keep and decode real pixels, which getPixel relies on.
 */
package com.obnetro.woqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.obnetro.woqu.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile, reached from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	@Test
	public void profileShowsMeAndSavesNicknameAndAvatar() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String me = BaseApplication.strUid;
		String[] fan = Drive.register();
		// A second account following this user makes the fan count 1, while the follow count stays
		// 0.
		Drive.as(fan, "/tutu/addconcern?cuid=" + me);

		main.findViewById(R.id.mytrue).performClick();
		Intent toProfile = Drive.next(main);
		MyInfoActivity profile = Drive.open(MyInfoActivity.class, toProfile);
		// The id line is found among all texts on the screen rather than by view id.
		assertTrue(Drive.texts(profile.getWindow().getDecorView()).contains("沃趣号：" + me));
		assertEquals("1个人", Drive.text(profile, R.id.myinfo_head_myfuns_tv));
		assertEquals("0个人", Drive.text(profile, R.id.myinfo_head_myconcern_tv));

		// The nickname typed here is checked on the back end only after the profile is left below.
		String nick = "小沃" + System.nanoTime() % 100000;
		profile.findViewById(R.id.myinfo_myname_bt).performClick();
		((EditText) profile.findViewById(R.id.myinfo_myname_tv)).setText(nick);

		profile.findViewById(R.id.myinfo_mypic_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 拍照
		Drive.settle();
		// backing out of the camera crops nothing
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Drive.settle();
		ShadowActivity.IntentForResult last = shadowOf(profile).peekNextStartedActivityForResult();
		assertFalse(last != null && "com.android.camera.action.CROP".equals(last.intent.getAction()));

		profile.findViewById(R.id.myinfo_mypic_iv).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 拍照
		Drive.settle();
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file, and the test writes a 640-by-640 red picture
		// there as a camera would.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Drive.write(shot, Drive.bitmap(640, 640, Color.RED));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Drive.settle();
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent's outputX sets the side of the square bitmap the test hands back, scaled
		// down from the shot.
		int side = crop.getIntExtra("outputX", 0);
		Bitmap cut = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(shot.getPath()), side, side, true);
		// The shot is deleted before the crop answers, leaving the result's data extra as the
		// picture the test supplies.
		shot.delete();
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		Drive.settle();
		// Both the uploaded avatar and the profile's image view must be red.
		assertEquals(Color.RED, avatarPixel(me));
		assertEquals(Color.RED, pixel((ImageView) profile.findViewById(R.id.myinfo_mypic_iv)));

		// Leaving the profile saves the nickname and finishes the activity.
		profile.onBackPressed();
		Drive.settle();
		assertTrue(profile.isFinishing());
		JSONObject info = Drive.api("/tutu/listuserinfo?uids=" + me).getJSONObject("data").getJSONObject(me);
		assertEquals(nick, info.getString("nick"));
		// Robolectric does not pass a finished activity's result back to its caller, so the test
		// delivers the profile's result code and intent to the main screen itself.
		shadowOf(main).receiveResult(toProfile, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		Drive.settle();
		assertEquals("昵称：" + nick, Drive.text(main, R.id.myid_left));
		// From that result, the main screen shows the new nickname and the red avatar.
		assertEquals(Color.RED, pixel((ImageView) main.findViewById(R.id.mytrue)));
	}

	@Test
	public void anAvatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		String me = BaseApplication.strUid;
		// The album picture lives under the app's external files directory, and Gallery reports
		// that path for any media query.
		File picked = new File(main.getExternalFilesDir(null), "DCIM/blue.jpg");
		Drive.write(picked, Drive.bitmap(300, 300, Color.BLUE));
		Gallery.path = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		main.findViewById(R.id.mytrue).performClick();
		MyInfoActivity profile = Drive.open(MyInfoActivity.class, Drive.next(main));

		profile.findViewById(R.id.myinfo_mypic_iv).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 相册
		Drive.settle();
		Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
		Drive.settle();
		assertSame(choose, ShadowAlertDialog.getLatestAlertDialog()); // no "not a valid picture" alert
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The crop is asked for the picked uri itself, not a file path.
		assertEquals(chosen, crop.getData());
		int side = crop.getIntExtra("outputX", 0);
		Bitmap cut = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Gallery.path), side, side, true);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		Drive.settle();
		assertEquals(Color.BLUE, avatarPixel(me));

		// a crop handed back as a file of its own
		profile.findViewById(R.id.myinfo_mypic_iv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 相册
		Drive.settle();
		album = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(chosen));
		Drive.settle();
		crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		File cropped = new File(main.getExternalFilesDir(null), "DCIM/cropped.jpg");
		Drive.write(cropped, Drive.bitmap(side, side, Color.GREEN));
		// This crop answers with a file uri and no data extra, so the green file must become the
		// avatar in place of the blue album picture.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
		Drive.settle();
		assertEquals(Color.GREEN, avatarPixel(me));
	}

	@Test
	public void aTallAvatarShowsRoundFromItsLowerSquare() throws Exception {
		// The avatar file, 100 wide and 150 tall, is planted before the app starts, at the path it
		// reads on start-up.
		Drive.write(new File(Environment.getExternalStorageDirectory(), "ZhenXGet/ImagesUse/myPic.png"),
				Drive.bitmap(100, 150, Color.RED));
		ImageShowFragmentActivity main = Drive.startApp();
		Bitmap drawer = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.mytrue)).getDrawable()).getBitmap();
		// The whole picture is red, so reading (50, 100), the centre of its lower 100-by-100
		// square in file coordinates, shows that the bitmap came from this file and is at least
		// that large.
		assertEquals(Color.RED, drawer.getPixel(50, 100));
		main.findViewById(R.id.mytrue).performClick();
		MyInfoActivity profile = Drive.open(MyInfoActivity.class, Drive.next(main));
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.myinfo_mypic_iv)).getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(50, 100));
	}

	@Test
	public void anEmptyNicknameIsRefusedOnBack() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		main.findViewById(R.id.mytrue).performClick();
		MyInfoActivity profile = Drive.open(MyInfoActivity.class, Drive.next(main));
		((EditText) profile.findViewById(R.id.myinfo_myname_tv)).setText("  ");
		profile.onBackPressed();
		Drive.settle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the screen open, and the back end keeps the empty nickname the new
		// account started with.
		assertFalse(profile.isFinishing());
		String me = BaseApplication.strUid;
		assertEquals("", Drive.api("/tutu/listuserinfo?uids=" + me).getJSONObject("data").getJSONObject(me).getString("nick"));
	}

	/** The colour at the middle of the bitmap an ImageView shows. */
	private static int pixel(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Integer division picks the centre, so a 100-by-150 bitmap is read at (50, 75).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The colour at the middle of the avatar the stand-in serves for a user. */
	private static int avatarPixel(String uid) throws Exception {
		// The avatar field holds a URL, and the whole reply body is read into memory and decoded
		// before it is sampled.
		JSONObject info = Drive.api("/tutu/listuserinfo?uids=" + uid).getJSONObject("data").getJSONObject(uid);
		try (InputStream in = new URL(info.getString("avatar")).openStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			Bitmap b = BitmapFactory.decodeByteArray(body.toByteArray(), 0, body.size());
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
	}

	/** A stand-in for the system's media store: every picture it is asked about lives at one path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Robolectric creates the provider itself, so the picture path is handed over through this
		 * static field, which must be set before the app queries.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever uri, projection or selection is asked for, the answer is one row with a
			// single DATA column holding path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns no uri, and delete and update touch no
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
