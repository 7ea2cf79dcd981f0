package com.torverel.mxopen.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.torverel.mxopen.client.ui.LogoActivity;

import server.StubServer;

/** Starts the server stand-in and drives the app as a user would, waiting for its replies. */
public final class AppDriver {
	private AppDriver() {
	}

	/**
	 * Sets the phone up as a phone is (external storage mounted), starts the stand-in, then lets
	 * Android create the app. Test classes load the app lazily so that this comes first.
	 */
	public static void startPhone() {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LemiApp.isLogin = false;
		RuntimeEnvironment.getApplication();
	}

	/** Starts the app as a returning user does (past the guide) and follows it to the login screen. */
	public static LoginActivity launchToLogin() {
		startPhone();
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(LogoActivity.class).setup();
		return follow(LoginActivity.class);
	}

	public static StubServer server() {
		try {
			return StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run until the condition holds, for at most 20 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next screen the app starts, and returns its intent. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitUntil("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next screen and opens it as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but the app opened " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	public static void giveBack(Activity from, Activity done) {
		if (!done.isFinishing()) {
			fail(done.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity a, int id, String text) {
		TextView view = a.findViewById(id);
		view.requestFocus();
		shadowOf(a).setCurrentFocus(view);
		view.setText(text);
	}

	public static void tap(Activity a, int id) {
		View view = a.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one JSON command to the stand-in the way the app's JsonRequest does. */
	public static JSONObject send(JSONObject request) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://server.example/jsonclient").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}
}
