/*
 * Builds the test phone first, then launches ActivityMain and brings it to the visible state, so
 * the window has a real size before anything reads it. Every shown TextView in the window is
 * printed by a recursive walk of the view tree, and the window is then drawn into a bitmap saved
 * as a PNG.
 */
package com.lordavia.magicbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the launcher does: prints the main screen's texts
 * and writes target/main-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Gives each run a fresh root for the storage card, which is deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void start() throws Exception {
		TestPhone.setUp(folder.getRoot());
		// visible() attaches the window so the decor view is laid out; createBitmap below throws
		// if width or height is zero.
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// At w360dp-h640dp-xhdpi (density 2.0) this is about 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or the stream throws.
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private void printTexts(View view) {
		// isShown() is false when the view or any ancestor is hidden, so hidden texts are skipped
		// while the walk still descends into their children.
		if (view instanceof TextView && view.isShown())
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
