/*
 * Launches the app's launcher activity under Robolectric with native graphics, renders its window
 * into a PNG under target and prints the texts a user could see. The launch intent comes from the
 * package manager for the app's package. Its component class is loaded by name and built through
 * setup. TestSupport.settle then lets queued main-looper work run before the decor view is drawn,
 * and printTexts walks that same view tree depth first.
 */
package com.evvozo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric with the real
 * MyApplication, writes its window to target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage returns null when no launcher activity is declared for this
		// package, and reading its component below would then throw.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evvozo.angleclass");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		TestSupport.settle();
		View root = activity.getWindow().getDecorView();
		// The decor view has a size only after setup has laid it out; createBitmap throws on a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + ", window written to " + png.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with all its children, so hidden pages
		// print nothing; empty TextViews are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
