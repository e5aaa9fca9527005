package com.obnetro.woqu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把选好的照片做成上传文件：读入 "path" 指向的图片，或裁剪返回的 Uri / "data" 图片，缩到不超过 1280 像素，
 * 居中裁成 2:3 竖图，写到 ZhenXGet/ImagesUse/tutuCut.png，再交给 UpdatePicActivity 上传；
 * 上传成功则返回 RESULT_OK，否则返回 RESULT_CANCELED。
 */
public class SelectPicActivity extends Activity {
	private static final int MAX_SIZE = 1280;
	private static final int REQUEST_UPLOAD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap bitmap = loadPicture(getIntent());
		if (bitmap == null || !saveUploadFile(cropToPortrait(bitmap))) {
			Toast.makeText(this, "无法读取这张图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		startActivityForResult(new Intent(this, UpdatePicActivity.class), REQUEST_UPLOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UPLOAD) {
			setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}

	/** 先看 "path"，再看裁剪结果的 Uri，最后看 "data" 图片 */
	private Bitmap loadPicture(Intent intent) {
		String path = intent.getStringExtra("path");
		if (path != null) {
			return decodeFile(path);
		}
		Bitmap bitmap = null;
		Uri uri = intent.getData();
		if (uri != null) {
			if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
				bitmap = decodeFile(uri.getPath());
			} else {
				bitmap = decodeContent(uri);
			}
		}
		if (bitmap == null) {
			bitmap = intent.getParcelableExtra("data");
		}
		return bitmap;
	}

	private Bitmap decodeFile(final String path) {
		return decode(new StreamOpener() {
			@Override
			public InputStream open() throws IOException {
				return new FileInputStream(path);
			}
		});
	}

	private Bitmap decodeContent(final Uri uri) {
		return decode(new StreamOpener() {
			@Override
			public InputStream open() throws IOException {
				return getContentResolver().openInputStream(uri);
			}
		});
	}

	private interface StreamOpener {
		InputStream open() throws IOException;
	}

	/** 先读尺寸定缩小倍数，再解码 */
	private Bitmap decode(StreamOpener opener) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = opener.open();
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = getSampleSize(options);
			options.inJustDecodeBounds = false;
			in = opener.open();
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/** 2 的幂次缩小，直到长边不超过 MAX_SIZE */
	private int getSampleSize(BitmapFactory.Options options) {
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longSide / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/** 居中裁成 宽:高 = 2:3 */
	private Bitmap cropToPortrait(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = width * 3 / 2;
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = Math.max(1, height * 2 / 3);
		}
		return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth,
				cropHeight);
	}

	/** 写出 UpdatePicActivity 上传的文件 */
	private boolean saveUploadFile(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/ZhenXGet/ImagesUse");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "tutuCut.png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
