package com.obnetro.woqu.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	/**
	 * Writes the bitmap as PNG to dirPath/photoName.png, creating the directory first. An
	 * existing file of that name is replaced.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String dirPath, String photoName) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(dir, photoName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
