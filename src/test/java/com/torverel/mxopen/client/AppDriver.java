/*
 * Test helpers that run the app under Robolectric against StubServer. startPhone resets
 * process-wide state and brings the server up before the application object exists. launchToLogin
 * and logIn walk the real launch flow, and send talks to the server directly to prepare or inspect
 * accounts and cards. The UI helpers end by idling the main looper. waitUntil advances that looper
 * in 10 ms steps while real worker threads such as network calls finish, so replies land before
 * assertions. startPhone, directly or through launchToLogin or logIn, must run before anything
 * touches the application.
 */
package com.torverel.mxopen.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import cc.leme.jf.client.ui.MySchoolActivity;

import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.LemiService;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.torverel.mxopen.client.ui.LogoActivity;

import de.greenrobot.event.EventBus;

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
		// Comes first so the server is up before any code of the app can send a request.
		server();
		// each test is a new process of the app: no subscribers or queued tasks of earlier ones
		try {
			// With the static field null, EventBus.getDefault() builds a new bus on its next call.
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		LemiService.allTask.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A static field, so a login from an earlier test would otherwise carry over.
		LemiApp.isLogin = false;
		// With the lazy application, this call is what makes Robolectric create the app, after all
		// the resets above.
		RuntimeEnvironment.getApplication();
	}

	/** Starts the app as a returning user does (past the guide) and follows it to the login screen. */
	public static LoginActivity launchToLogin() {
		startPhone();
		// commit() writes synchronously, so the flag is stored before LogoActivity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		// setup() runs the activity through create, start and resume; follow then waits for the
		// screen it starts next.
		Robolectric.buildActivity(LogoActivity.class).setup();
		return follow(LoginActivity.class);
	}

	/** Makes the account (password secret1) with the request Register3Activity sends; answers its code. */
	public static String createAccount(String number) throws Exception {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "13");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("mobile", number);
		req.put("cid", number);
		req.put("pwd", "secret1");
		return send(req.getJsonObject()).getString("code");
	}

	/** Makes the account if it is new, logs in with it and returns the home. */
	public static MySchoolActivity logIn(String number) throws Exception {
		LoginActivity login = launchToLogin();
		// The returned code is ignored, so a number that already has an account still logs in.
		createAccount(number);
		type(login, R.id.login_username, number);
		type(login, R.id.login_password, "secret1");
		// The login reply comes over the network, so follow waits for the home screen rather than
		// expecting it right after the tap.
		tap(login, R.id.login_login);
		return follow(MySchoolActivity.class);
	}

	/** Creates the service that the app started at launch (LemiService), as Android does. */
	public static void runStartedService() {
		// Takes the first queued service intent, the one the app started at launch.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(LemiService.class, started).create();
	}

	/** Makes the account if it is new and binds a card to it, with the requests the app sends; returns the card's tid. */
	public static String bindCard(String number) throws Exception {
		createAccount(number);
		// Binds the card with fixed IMEI and numbers and returns the server's tid for it. The
		// card's own number and key0/key1 are the values CardSettingsTest later reads back.
		return send(new JSONObject().put("cmd", "15").put("action", "2").put("tid", "0").put("cid", number)
				.put("imei", "860000000000002").put("tmobile", "13800000002").put("key0", "13900000000")
				.put("key1", "13900000001")).getString("tid");
	}

	/** A new 11-digit number for each call in this run. */
	public static String newNumber() {
		// For example, a clock ending in 123456 ms with counter 7 gives "15" + "123456" + "007" =
		// "15123456007", which is 11 digits. The counter makes two calls in the same millisecond
		// differ; the two parts wrap at 1,000,000 ms and 1,000 calls.
		return String.format("15%06d%03d", System.currentTimeMillis() % 1000000, numbers++ % 1000);
	}

	/**
	 * Static, so it keeps counting across all tests in the JVM.
	 */
	private static int numbers;

	/** Taps a row of a list or grid as the user does. */
	public static void tapRow(AdapterView<?> list, int position) {
		// getChildAt takes an index among the rows on screen, so the first visible position is
		// subtracted; a row scrolled off screen gives a null view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger over a view, from one height to another. */
	public static void drag(View view, float fromY, float toY) {
		// All events share down time t: one down, five moves 10 ms apart that split the distance
		// evenly, and an up at t+60. For example, fromY 100 and toY 400 give moves at 160, 220,
		// 280, 340 and 400.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the steps with the phone off the network for plain HTTP: runs reach the stand-in
	 * through the JVM's proxy setting, which meanwhile points at a port where nothing listens.
	 */
	public static void withoutHttp(Runnable steps) {
		// finally sets port 80 back even when a step fails, so later runs reach the server again.
		System.setProperty("http.proxyPort", "9");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", "80");
		}
	}

	/** Picks a photo from the gallery on a screen with a photo button, and crops it. */
	public static void choosePhoto(Activity a) {
		tap(a, R.id.newphoto);
		// Chooses item 0 of the latest alert dialog. The two results then answer the picker and
		// the crop, in the order the screen starts them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// The crop answer carries a 147 by 147 bitmap in the "data" extra.
		shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(147, 147, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Wraps StubServer.start's checked exceptions, so callers need not declare them.
	 */
	public static StubServer server() {
		try {
			return StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run until the condition holds, for at most 20 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline is 20,000 ms of wall-clock time. Each pass advances the looper's clock 10
		// ms and sleeps 10 ms of real time, so worker threads can post their replies.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A last idle runs any tasks already due, so work queued with the condition's change is
		// done before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next screen the app starts, and returns its intent. */
	public static Intent nextStarted() {
		// The one-element array keeps the intent the lambda took, since getNextStartedActivity
		// removes it from the queue.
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
		// Building from the app's own intent keeps its extras, as a real start would.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	public static void giveBack(Activity from, Activity done) {
		// isFinishing turns true once finish() is called, so a screen that only set a result but
		// stayed open fails here.
		if (!done.isFinishing()) {
			fail(done.getClass().getSimpleName() + " did not finish");
		}
		// The started screen's own intent goes back as the request, with the code and intent it
		// set.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until an image view shows a loaded picture rather than a resource, so that no image
	 * decoding of this test runs on into the next one.
	 */
	public static void waitForPicture(ImageView view) {
		// getCreatedFromResId is -1 for a drawable not made from a resource, so a placeholder from
		// resources does not count.
		waitUntil("the picture", () -> view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
	}

	public static void waitForDialog(String message) {
		// String.valueOf makes a CharSequence message comparable with the String, and a null
		// message reads "null".
		waitUntil("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** Fails if a dialog or progress is still on the screen. */
	public static void assertNoDialogShown() {
		// The shown list also holds dialogs that were later dismissed, so isShowing decides for
		// each one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				fail("a dialog is still shown");
			}
		}
	}

	public static void waitForToast(String text) {
		// Only the latest toast is compared, so a later toast with other text hides an earlier
		// match.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity a, int id, String text) {
		TextView view = a.findViewById(id);
		// Focus is set both on the view and in the shadow, so code that reads the current focus
		// finds this field.
		view.requestFocus();
		shadowOf(a).setCurrentFocus(view);
		view.setText(text);
	}

	public static void tap(Activity a, int id) {
		View view = a.findViewById(id);
		// performClick runs the listener at once; the idle then runs what it posted.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one JSON command to the stand-in the way the app's JsonRequest does. */
	public static JSONObject send(JSONObject request) throws Exception {
		server();
		// The host is reached through the JVM's HTTP proxy setting, so this call also fails inside
		// withoutHttp.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://server.example/jsonclient").openConnection();
		// With output enabled, the connection is sent as a POST once the body is written.
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only the start of input, so next() returns the whole body;
			// an empty body throws NoSuchElementException.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}
}
