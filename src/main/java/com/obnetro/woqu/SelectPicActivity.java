package com.obnetro.woqu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.obnetro.woqu.util.ImageTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把选好的照片做成上传文件：读入 "path" 指向的图片，或裁剪返回的 Uri / "data" 图片，
 * 居中裁成 2:3 竖图，写到 ZhenXGet/ImagesUse/tutuCut.png，再交给 UpdatePicActivity 上传；
 * 上传成功则返回 RESULT_OK，否则返回 RESULT_CANCELED。
 */
public class SelectPicActivity extends Activity {
	private static final int REQUEST_UPLOAD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap bitmap = loadPicture(getIntent());
		if (bitmap == null) {
			Toast.makeText(this, "无法读取这张图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ImageTools.savePhotoToSDCard(cropToPortrait(bitmap),
				Environment.getExternalStorageDirectory() + "/ZhenXGet/ImagesUse", "tutuCut");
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
		Uri uri = path != null ? Uri.fromFile(new File(path)) : intent.getData();
		Bitmap bitmap = null;
		if (uri != null) {
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap != null || path != null ? bitmap : (Bitmap) intent.getParcelableExtra("data");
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
}
