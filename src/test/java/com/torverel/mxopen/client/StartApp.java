/*
 * Each screen is settled by idling the main looper in short rounds with real sleeps, so delayed
 * work and replies from background threads can reach it before it is captured. After the capture,
 * the application's next started activity intent, if it names a component, is turned into the next
 * screen with that same intent. The walk stops at the first screen that starts no such activity,
 * and files are numbered in visit order.
 */
package com.torverel.mxopen.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverel.mxopen.client.ui.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The start: runs the app under Robolectric with the server stand-in up, from LogoActivity through
 * the screens the app itself opens, printing each screen's texts and saving it as a PNG in target/.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.startPhone();
		Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
		int n = 1;
		while (screen != null) {
			// 300 rounds of idling plus a 10 ms sleep give each screen about 3 seconds for
			// background results to be posted and run.
			for (int i = 0; i < 300; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			show(screen, n++);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Cleared first, so an intent with no component, such as an implicit view or install
			// intent, ends the walk.
			screen = null;
			if (next != null && next.getComponent() != null) {
				// The class is loaded by name from the intent, so the screen is built with that
				// intent and its extras.
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(cls, next).setup().get();
			}
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
		// A view that was never laid out has a width or height of 0, which createBitmap refuses,
		// so both are kept at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The visit number keeps files in order and apart when the same activity is shown twice;
		// the target directory has to exist already.
		File png = new File("target", n + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png.getPath());
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text comes first; the hint is used only when the text is empty, so an empty input
			// still shows what it asks for.
			if (t != null && t.length() > 0) {
				texts.append(" [").append(t).append(']');
			} else if (hint != null) {
				texts.append(" [").append(hint).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
