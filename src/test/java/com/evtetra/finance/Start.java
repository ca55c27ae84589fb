/*
 * Runs the app from its launcher as a user would and records each screen on the way: welcome, the
 * screen it leads to, an optional start-button press, and home once its finance list has rows. For
 * every screen, show prints each visible non-empty text and draws the view tree at 720x1280 into a
 * PNG. The PNG's name begins with a running two-digit number.
 */
package com.evtetra.finance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtetra.finance.activity.WelcomeActivity;
import com.evtetra.finance.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stub server, then the launcher followed to the home screen as a
 * user would, printing what each screen shows and saving a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Counts the saved screens; e.g. the third screen saved, if it is HomeActivity, becomes
	 * 03-HomeActivity.png.
	 */
	private int screens;

	@Test
	public void run() throws Exception {
		System.out.println("stub server on " + System.getProperty("finance.url") + " (" + TestSupport.server + ")");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(welcome);
		// Runs three seconds of the welcome screen's queued main-looper work before following it
		// to the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		Activity next = TestSupport.follow(welcome);
		show(next);
		// When the followed screen has a start button, it is pressed and the screen it opens is
		// followed as well.
		if (next.findViewById(R.id.start) != null) {
			next.findViewById(R.id.start).performClick();
			next = TestSupport.follow(next);
		}
		final Activity home = next;
		// Home counts as ready once its finance list has at least one child view.
		TestSupport.waitFor(() -> ((ViewGroup) home.findViewById(R.id.finance_list)).getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show(home);
	}

	private void show(Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The counter is bumped before formatting, so numbering starts at 01.
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	private void print(View view) {
		// A view that is not visible leaves its whole subtree out of the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
