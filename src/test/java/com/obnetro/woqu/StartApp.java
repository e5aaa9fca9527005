/*
 * Launches the main screen through Drive.startApp on a fixed 360x640dp xhdpi screen with native
 * graphics, waits a second, and prints every text found under the window's decor view. It then
 * draws that view into a bitmap of its own size and saves it as a PNG.
 */
package com.obnetro.woqu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric, not part of the test run: mvn test -Dtest=StartApp.
 * It prints the texts of the screen reached and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ImageShowFragmentActivity main = Drive.startApp();
		Drive.wait(1000);
		View root = main.getWindow().getDecorView();
		System.out.println("Screen reached: " + main.getClass().getSimpleName());
		for (String text : Drive.texts(root)) {
			System.out.println("  " + text);
		}
		// The bitmap takes the decor view's laid-out size, so the screen must be measured by now;
		// a zero width or height makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
