/*
 * Launches the main activity under Robolectric against the stub server and waits until its
 * progress bar is gone and the calendar view is shown. It then lets the app run three more
 * seconds, prints every shown non-empty text, and saves a PNG of the whole window to
 * target/screen.png.
 */
package com.galvetor.jfr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Starts the app as Android would, against the stub shop server: `mvn test -Dtest=StartApp`. */
public class StartApp extends ShopTestBase {
	@Test
	public void start() throws Exception {
		final JfrMainActivity main = Robolectric.buildActivity(JfrMainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.progressBar1).getVisibility() == View.GONE
						&& main.findViewById(R.id.imv_calendar).isShown();
			}
		});
		// A fixed three-second pause run through waitFor, so the main looper keeps idling and late
		// replies still reach the screen before the snapshot.
		long settle = System.currentTimeMillis() + 3000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > settle;
			}
		});
		View root = main.getWindow().getDecorView();
		printTexts(root);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/screen.png");
	}

	/**
	 * Depth-first walk that returns at the first view not shown, so a hidden group's children are
	 * never visited.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
