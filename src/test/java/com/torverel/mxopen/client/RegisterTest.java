/*
 * Robolectric tests that walk through registration and password reset by typing into and tapping
 * the real screens, then check what the server recorded and where the login screen ends up. Each
 * test starts on the login screen with a fresh phone number, and the verification code is read
 * back from the SMS the server stored for that number. Screens are followed in the order the app
 * opens them and handed back in reverse with giveBack, so each earlier screen gets its result. One
 * test feeds each step input it must refuse before moving on.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.giveBack;
import static com.torverel.mxopen.client.AppDriver.nextStarted;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.launchToLogin;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.MySchoolActivity;

import com.torverel.mxopen.client.ui.AgreementActivity;
import com.torverel.mxopen.client.ui.CityActivity;
import com.torverel.mxopen.client.ui.DistrictActivity;
import com.torverel.mxopen.client.ui.FindPasswordActivity;
import com.torverel.mxopen.client.ui.ForgetPasswordActivity;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.torverel.mxopen.client.ui.ProvinceActivity;
import com.torverel.mxopen.client.ui.Register1Activity;
import com.torverel.mxopen.client.ui.Register2Activity;
import com.torverel.mxopen.client.ui.Register3Activity;
import com.torverel.mxopen.client.ui.Register4Activity;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RegisterTest {
	/**
	 * Static, so it counts on across all tests in the run; each setUp takes the next value, so two
	 * tests in the same millisecond still get different numbers.
	 */
	private static int next = 100;
	private String number;
	private LoginActivity login;

	@Before
	public void setUp() {
		// Builds an 11-digit number from "137", the last five digits of the clock in milliseconds
		// and three digits of the counter: at 123456789 ms with next = 100 this gives
		// "13756789100". Once next passes 999 the number grows to twelve digits.
		number = String.format("137%05d%03d", System.currentTimeMillis() % 100000, next++);
		login = launchToLogin();
	}

	/** Reads the code the gateway sent to the number, as the user reads the SMS. */
	private String smsCode() {
		// The SMS is sent in the background, so the read waits until at least one message for this
		// number exists.
		waitUntil("the SMS", () -> !server().smsTo(number).isEmpty());
		List<String> sms = server().smsTo(number);
		// Takes the newest message and keeps only its digits, so "Your code is 482913." gives
		// "482913"; any other digits in the message would be joined on as well.
		return sms.get(sms.size() - 1).replaceAll("\\D", "");
	}

	private Register2Activity enterCode() {
		// Waiting for the send-success toast first makes sure the SMS that gets read was sent for
		// this screen's request.
		Register2Activity code = follow(Register2Activity.class);
		waitForToast(code.getString(R.string.vcode_send_successfully));
		type(code, R.id.et_code, smsCode());
		tap(code, R.id.btn_next);
		return code;
	}

	/**
	 * Follows a list picker opened from `from`, waits until it has more than `row` rows because
	 * they load in the background, clicks that row and returns the picker's result to `from`.
	 * Every picker is expected to use the province_listview id; the picker is returned so a caller
	 * can read its result.
	 */
	private <T extends Activity> T pick(Activity from, Class<T> cls, int row) {
		T picker = follow(cls);
		ListView list = picker.findViewById(R.id.province_listview);
		waitUntil("the rows", () -> list.getAdapter().getCount() > row);
		shadowOf(list).performItemClick(row);
		giveBack(from, picker);
		return picker;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		tap(login, R.id.login_register);
		Register1Activity r1 = follow(Register1Activity.class);
		tap(r1, R.id.tv_agreement_link);
		AgreementActivity agreement = follow(AgreementActivity.class);
		// The agreement opens from a page bundled in the app's assets rather than from the
		// network.
		assertEquals("file:///android_asset/agreement.htm", shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
		type(r1, R.id.et_mobile, number);
		// The agreement box must be ticked before next is accepted; the last test shows the
		// refusal when it is not.
		tap(r1, R.id.cb_agreement);
		tap(r1, R.id.btn_next);

		Register2Activity r2 = enterCode();
		Register3Activity r3 = follow(Register3Activity.class);
		type(r3, R.id.et_password, "secret9");
		tap(r3, R.id.btn_next);
		Register4Activity r4 = follow(Register4Activity.class);
		// The success toast is read straight after following, as the latest toast.
		assertEquals(r4.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());

		// photo from the gallery, cropped
		tap(r4, R.id.newphoto);
		// Item 0 of the photo dialog is the gallery choice, which is why an ACTION_PICK intent is
		// expected next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = nextStarted();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Answering the pick with an image URI makes the screen ask for a crop, which is then
		// answered with a 147 by 147 bitmap in the "data" extra.
		shadowOf(r4).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(147, 147, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(r4).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// city: province, then city
		tap(r4, R.id.et_address);
		// Province row 1 and then its city row 0 must lead to the city name asserted just below.
		pick(r4, ProvinceActivity.class, 1);
		pick(r4, CityActivity.class, 0);
		assertEquals("广州市", ((Button) r4.findViewById(R.id.et_address)).getText().toString());

		type(r4, R.id.et_name, "王小明");
		tap(r4, R.id.btn_next);
		// Register4 finishing marks the registration as accepted; the results are then handed back
		// screen by screen down to the login screen.
		waitUntil("registration to finish", r4::isFinishing);
		giveBack(r3, r4);
		giveBack(r2, r3);
		giveBack(r1, r2);
		giveBack(login, r1);

		// The login screen is filled with the new number and goes on to the home screen, whose
		// "resp" extra holds the server's JSON for the account.
		assertEquals(number, ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		MySchoolActivity home = follow(MySchoolActivity.class);
		JSONObject resp = new JSONObject(home.getIntent().getStringExtra("resp"));
		assertEquals("王小明", resp.getString("uname"));
		assertEquals("广州市", resp.getString("address"));
		String photo = resp.getString("cphotourl");
		assertTrue(photo, photo.startsWith("http://files.example/files/"));
		// The photo URL must point at an uploaded file that is not empty.
		assertTrue(new URL(photo).openConnection().getContentLength() > 0);
	}

	@Test
	public void forgottenPasswordIsResetThenLogsIn() throws Exception {
		// The account has to exist already, or the reset flow would not reach the code step.
		AppDriver.createAccount(number);

		tap(login, R.id.forget_password);
		ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
		type(forget, R.id.et_mobile, number);
		tap(forget, R.id.btn_next);
		Register2Activity code = enterCode();
		FindPasswordActivity find = follow(FindPasswordActivity.class);
		type(find, R.id.et_password, "newpass");
		tap(find, R.id.btn_next);
		waitUntil("the new password to be saved", find::isFinishing);
		giveBack(code, find);
		giveBack(forget, code);
		giveBack(login, forget);

		MySchoolActivity home = follow(MySchoolActivity.class);
		// Logging in after the reset yields the account whose cid is this number.
		assertEquals(number, new JSONObject(home.getIntent().getStringExtra("resp")).getString("cid"));
	}

	@Test
	public void districtPickerReturnsTheDistrictOfTheCity() {
		// The district picker is started directly with a city id and request code 3, without going
		// through registration.
		Intent intent = new Intent(login, DistrictActivity.class).putExtra("cid", "201");
		login.startActivityForResult(intent, 3);
		DistrictActivity district = pick(login, DistrictActivity.class, 0);
		// The picker sets 3 as its result code rather than RESULT_OK and returns the chosen
		// district's name in "dname".
		assertEquals(3, shadowOf(district).getResultCode());
		assertEquals("天河区", shadowOf(district).getResultIntent().getStringExtra("dname"));
	}

	@Test
	public void eachStepRefusesWhatItCannotTake() throws Exception {
		tap(login, R.id.login_register);
		Register1Activity r1 = follow(Register1Activity.class);
		// A seven-digit number is refused with the enter-phone toast, before the agreement is
		// checked.
		type(r1, R.id.et_mobile, "1380000");
		tap(r1, R.id.btn_next);
		waitForToast(r1.getString(R.string.enter_phone_number));
		type(r1, R.id.et_mobile, number);
		tap(r1, R.id.btn_next);
		// With a valid number but the box still unticked, the agreement toast comes next.
		waitForToast(r1.getString(R.string.please_read_and_agree_agreement));
		tap(r1, R.id.cb_agreement);
		// with no network the code is not sent, and the user is told so
		AppDriver.withoutHttp(() -> {
			tap(r1, R.id.btn_next);
			Register2Activity unsent = follow(Register2Activity.class);
			waitForToast(unsent.getString(R.string.vcode_send_failed));
			assertEquals(View.INVISIBLE, unsent.findViewById(R.id.pb_refresh).getVisibility());
		});
		tap(r1, R.id.btn_next);

		Register2Activity r2 = follow(Register2Activity.class);
		waitForToast(r2.getString(R.string.vcode_send_successfully));
		String code = smsCode();
		// Picks a wrong code that cannot equal the real one, whatever the real one is.
		type(r2, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		tap(r2, R.id.btn_next);
		waitForToast(r2.getString(R.string.vcode_error));
		type(r2, R.id.et_code, code);
		tap(r2, R.id.btn_next);

		Register3Activity r3 = follow(Register3Activity.class);
		// Five characters falls below the minimum of six.
		type(r3, R.id.et_password, "12345");
		tap(r3, R.id.btn_next);
		waitForToast(r3.getString(R.string.please_enter_at_least_6));
		type(r3, R.id.et_password, "123456");
		tap(r3, R.id.btn_next);
		Register4Activity r4 = follow(Register4Activity.class);
		// Tapping next on Register3 a second time, after the account was created, is refused
		// because the number now exists.
		tap(r3, R.id.btn_next);
		waitForToast(r3.getString(R.string.account_already_exist));

		// A name made only of a space counts as empty, and the refusal comes as a dialog, not a
		// toast.
		type(r4, R.id.et_name, " ");
		tap(r4, R.id.btn_next);
		assertEquals("请输入您的名字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
