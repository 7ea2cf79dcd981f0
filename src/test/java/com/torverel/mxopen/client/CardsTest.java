/*
 * End-to-end Robolectric checks of the card screens: binding a card by typed or scanned IMEI, the
 * card hub, editing a card with photo and home place, ringing, and the service's periodic refresh.
 * Each test makes a fresh account with newNumber, sets up cards on the fake server with bindCard
 * and reads the stored result back through server(). logIn must come first, because the home
 * screen is found through the LemiApp history and the current card through LemiApp.getCurChild().
 * Two private helpers reach into private fields by reflection, so renaming those fields breaks the
 * tests at run time.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.bindCard;
import static com.torverel.mxopen.client.AppDriver.choosePhoto;
import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.giveBack;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.nextStarted;
import static com.torverel.mxopen.client.AppDriver.runStartedService;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.tapRow;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForDialog;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.ManageActivity;
import cc.leme.jf.client.ui.MySchoolActivity;
import cc.leme.jf.client.ui.ShopActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.service.LemiService;
import com.torverel.mxopen.client.ui.AlarmActivity;
import com.torverel.mxopen.client.ui.DeputyActivity;
import com.torverel.mxopen.client.ui.IMEIHelpActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.ModifyDeputyActivity;
import com.torverel.mxopen.client.ui.RingActivity;
import com.torverel.mxopen.client.ui.SOSOLocationActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CardsTest {

	/**
	 * Casts the view to TextView, so an id that names another view type throws ClassCastException
	 * instead of failing an assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The home screen is looked up in the LemiApp history under the key "MySchoolActivity", so
	 * this returns null until logIn has opened that screen.
	 */
	private static MySchoolActivity home() {
		return (MySchoolActivity) LemiApp.getInstance().getHistory().get("MySchoolActivity");
	}

	@Test
	public void bindACardAndTheHomeListsIt() throws Exception {
		String number = newNumber();
		logIn(number);
		// The service started by the login has to run before the home list fills; with no card
		// bound, the row shows no_card_bound.
		runStartedService();
		assertEquals(home().getString(R.string.no_card_bound), text(home(), R.id.tv_cur_child));
		DeputyActivity deputy = Robolectric.buildActivity(DeputyActivity.class).setup().get();
		// The bind screen fills the SOS phone with the logged-in account number.
		assertEquals(number, text(deputy, R.id.phone_sos));
		tap(deputy, R.id.tv_imeihelp);
		follow(IMEIHelpActivity.class);
		type(deputy, R.id.imei, "860000000000123");
		type(deputy, R.id.deputy_number, "13800001234");
		tap(deputy, R.id.deputy_add);
		waitForToast(deputy.getString(R.string.bind_stucard_successfully));
		// Binding answers asynchronously, so the test waits until the home row contains "ID: ",
		// which only appears once a card is listed.
		waitUntil("the home to list the card", () -> text(home(), R.id.tv_cur_child).contains("ID: "));
		String tid = LemiApp.getInstance().getCurChild().getTid();
		// The server keeps the typed deputy number as "tmobile" and the owning account number as
		// "key0".
		assertEquals("13800001234", server().card(tid).getString("tmobile"));
		assertEquals(number, server().card(tid).getString("key0"));
		assertEquals(1, ((ListView) home().findViewById(R.id.lv_children)).getAdapter().getCount());

		// A second bind screen is built only to check that the buy link leads to the shop.
		DeputyActivity again = Robolectric.buildActivity(DeputyActivity.class).setup().get();
		tap(again, R.id.tv_buy);
		follow(ShopActivity.class);
	}

	@Test
	public void bindRefusesABadNumberAndABadImei() throws Exception {
		logIn(newNumber());
		DeputyActivity deputy = Robolectric.buildActivity(DeputyActivity.class).setup().get();
		type(deputy, R.id.imei, "860000000000123");
		// With a valid IMEI, this deputy number is rejected with the format dialog. The next two
		// attempts reject a 15-character IMEI starting "87" and a 14-character one starting "86",
		// both with the same IMEI dialog.
		type(deputy, R.id.deputy_number, "2380000123");
		tap(deputy, R.id.deputy_add);
		waitForDialog(deputy.getString(R.string.stucard_phone_number_format_error));
		type(deputy, R.id.deputy_number, "13800001234");
		type(deputy, R.id.imei, "870000000000123");
		tap(deputy, R.id.deputy_add);
		waitForDialog(deputy.getString(R.string.please_enter_imei_86_15));
		type(deputy, R.id.imei, "86000000000012");
		tap(deputy, R.id.deputy_add);
		waitForDialog(deputy.getString(R.string.please_enter_imei_86_15));
	}

	/** Shows the camera a frame with a QR code of the text, as the card's label would. */
	private static void showCode(CaptureActivity capture, String text) throws Exception {
		// Reads CaptureActivity's private "camera" field by reflection, so it fails at run time if
		// that field is renamed.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR matrix is square, sized to the shorter preview side minus 40, so it fits inside
		// the frame; for example, a 640×480 preview gives a 440×440 matrix.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(size.width, size.height) - 40,
				Math.min(size.width, size.height) - 40);
		// Uses a 4:2:0 YUV buffer: width×height luminance bytes plus half as many chroma bytes.
		// For 640×480 that is 307200 + 153600 = 460800 bytes. Only the luminance plane is written,
		// and the chroma stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// The code is drawn from the top-left corner; pixels outside the matrix, and light
				// modules, are 255, and dark modules are 0.
				boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		// The result-code assertion right after this call relies on the capture screen having
		// decoded the frame and set its result by the time the callback returns.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scanningTheImeiFillsItAndAnotherCodeIsRefused() throws Exception {
		logIn(newNumber());
		DeputyActivity deputy = Robolectric.buildActivity(DeputyActivity.class).setup().get();
		tap(deputy, R.id.iv_scan);
		CaptureActivity capture = follow(CaptureActivity.class);
		showCode(capture, "860000000000999");
		// The capture screen reports a decoded code with result code 111.
		assertEquals(111, shadowOf(capture).getResultCode());
		giveBack(deputy, capture);
		assertEquals("860000000000999", text(deputy, R.id.imei));

		tap(deputy, R.id.iv_scan);
		CaptureActivity second = follow(CaptureActivity.class);
		// A code that is not an IMEI is refused with imei_error, and the IMEI scanned earlier
		// stays in the field.
		showCode(second, "http://www.shop.example/");
		giveBack(deputy, second);
		waitForToast(deputy.getString(R.string.imei_error));
		assertEquals("860000000000999", text(deputy, R.id.imei));
	}

	@Test
	public void cardHubShowsTheCardAndOpensItsScreens() throws Exception {
		String number = newNumber();
		// The card is bound on the server before logging in, so the login response already
		// contains it.
		String tid = bindCard(number);
		logIn(number);
		tap(home(), R.id.btn_manage);
		ManageActivity hub = follow(ManageActivity.class);
		assertEquals("ID: " + tid, text(hub, R.id.tv_id));
		tap(hub, R.id.alarm);
		Intent alarm = nextStarted();
		assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
		// The hub passes the current card's tid to the alarm screen as the "tid" extra.
		assertEquals(tid, alarm.getStringExtra("tid"));
		tap(hub, R.id.ring);
		assertEquals(RingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cardHubWithoutACardShowsThePlaceholderThatTheChecksKnow() throws Exception {
		logIn(newNumber());
		ManageActivity empty = Robolectric.buildActivity(ManageActivity.class).setup().get();
		assertEquals(empty.getString(R.string.not_bind_stucard), text(empty, R.id.student_manager));
		assertEquals("", text(empty, R.id.tv_id));
		// With no card, the current card is a placeholder whose tid is "-9999". Tapping location
		// then starts no activity, which the assertNull below checks.
		assertEquals("-9999", LemiApp.getInstance().getCurChild().getTid());
		tap(home(), R.id.btn_location);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void editACardWithPhotoAndHomePlace() throws Exception {
		String number = newNumber();
		String tid = bindCard(number);
		logIn(number);
		runStartedService();
		// Waits until LemiService.allTask is empty, meaning the tasks queued by the login have
		// been taken from the queue before the edit starts.
		waitUntil("the login's photo fetch to start", LemiService.allTask::isEmpty);
		tap(home(), R.id.btn_manage);
		ManageActivity hub = follow(ManageActivity.class);
		tap(hub, R.id.modifydepute);
		ModifyDeputyActivity edit = follow(ModifyDeputyActivity.class);
		// The edit screen loads the card asynchronously; the test waits for its phone to appear
		// before typing, so later loading cannot overwrite the input.
		waitUntil("the card", () -> text(edit, R.id.deputy_phone).equals("13800000002"));

		type(edit, R.id.deputy_name, "小明");
		choosePhoto(edit);

		tap(edit, R.id.btn_deputy_home);
		Intent pick = nextStarted();
		assertEquals(SOSOLocationActivity.class.getName(), pick.getComponent().getClassName());
		// Plays the place picker's answer: a location text plus x and y coordinates passed as
		// strings.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("location", "广州市天河区一号")
				.putExtra("x", "113.3").putExtra("y", "23.1"));
		assertEquals("广州市天河区一号", text(edit, R.id.btn_deputy_home));

		tap(edit, R.id.save);
		// Save finishes the screen only after the server has answered, so the server reads below
		// see the new values.
		waitUntil("the save", edit::isFinishing);
		assertEquals("小明", server().card(tid).getString("nickname"));
		assertEquals("广州市天河区一号", server().card(tid).getString("homeaddress"));
		String photo = server().card(tid).getString("photourl");
		// The uploaded photo gets a URL on the file host whose file name starts with "t_".
		assertTrue(photo, photo.startsWith("http://files.example/files/t_"));
		giveBack(hub, edit);
		assertEquals("小明", text(hub, R.id.student_manager));
		assertEquals(photo, LemiApp.getInstance().getCurChild().getPhotourl());
		AppDriver.waitForPicture((ImageView) hub.findViewById(R.id.iv_photo));

		tap(hub, R.id.modifydepute);
		ModifyDeputyActivity again = follow(ModifyDeputyActivity.class);
		waitUntil("the card", () -> text(again, R.id.btn_deputy_home).equals("广州市天河区一号"));
		tap(again, R.id.btn_deputy_home);
		assertEquals("113.3", nextStarted().getStringExtra("x"));
		type(again, R.id.deputy_class, "三年二班");
		// a new photo that cannot be uploaded leaves the card's photo as it was
		choosePhoto(again);
		// withoutHttp makes the photo upload fail inside the block. The save still finishes, the
		// card keeps its old photo URL, and the class and home coordinates are stored.
		AppDriver.withoutHttp(() -> {
			tap(again, R.id.save);
			waitUntil("the second save", again::isFinishing);
		});
		assertEquals(photo, server().card(tid).getString("photourl"));
		assertEquals(photo, LemiApp.getInstance().getCurChild().getPhotourl());
		assertEquals("三年二班", server().card(tid).getString("class"));
		assertEquals("113.3", server().card(tid).getString("homeX"));
		assertEquals("23.1", server().card(tid).getString("homeY"));

		// the next background refresh fetches the photo, and the home's row shows it when the user is back
		refreshInBackground();
		// The refresh saves the card's photo as <tid>.jpg under PHOTO_PATH.
		File fetched = new File(LemiApp.getInstance().getPHOTO_PATH(), tid + ".jpg");
		waitUntil("the card's photo", fetched::exists);
		tap(hub, R.id.back);
		// Resumes the home screen by hand so it rebuilds its list after the photo has been
		// fetched.
		new Instrumentation().callActivityOnResume(home());
		ListView cards = home().findViewById(R.id.lv_children);
		AppDriver.waitForPicture((ImageView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.child_photo));
	}

	/** Runs the service's periodic refresh now, as its timer does every ten minutes. */
	private static void refreshInBackground() throws Exception {
		// Creates a service instance and runs its private mTimerTask directly instead of waiting
		// for the timer; this depends on that field's name.
		ServiceController<LemiService> service = Robolectric.buildService(LemiService.class).create();
		Field timer = LemiService.class.getDeclaredField("mTimerTask");
		timer.setAccessible(true);
		((TimerTask) timer.get(service.get())).run();
	}

	@Test
	public void ringAsksTheCardToCallTheUserBack() throws Exception {
		String number = newNumber();
		String tid = bindCard(number);
		logIn(number);
		RingActivity ring = Robolectric.buildActivity(RingActivity.class).setup().get();
		tap(ring, R.id.btn_ring);
		waitUntil("the answer", () -> text(ring, R.id.tv_result).equals(ring.getString(R.string.ring_sent)));
		// The server records ring requests per card, and the first entry is the account number
		// that asked.
		assertEquals(number, server().rings(tid).getString(0));
	}

	@Test
	public void backgroundRefreshKeepsTheChosenCardCurrent() throws Exception {
		String number = newNumber();
		bindCard(number);
		String second = bindCard(number);
		logIn(number);
		ListView cards = home().findViewById(R.id.lv_children);
		assertEquals(2, cards.getAdapter().getCount());
		// Choosing row 1 makes the second card current. The refresh below must keep that card
		// current rather than falling back to the first one, while picking up its new nickname
		// from the server.
		tapRow(cards, 1);
		assertEquals(second, LemiApp.getInstance().getCurChild().getTid());
		server().card(second).put("nickname", "新名字");

		refreshInBackground();
		waitUntil("the refreshed card", () -> "新名字".equals(LemiApp.getInstance().getCurChild().getNickname()));
		assertEquals(second, LemiApp.getInstance().getCurChild().getTid());
		assertTrue(text(home(), R.id.tv_cur_child).startsWith("新名字"));
	}
}
