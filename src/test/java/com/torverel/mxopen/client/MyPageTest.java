/*
 * Robolectric tests for the account side of the app: the my page with daily sign-in, profile
 * editing, changing the password with an SMS code, logging out from two places, the about screen
 * with its update offer, and sharing. Helpers set up a logged-in account through AppDriver and
 * record its number in a field, which code() and login() read later. So home(), or a direct
 * assignment, has to run before either of them. After each test, tearDown publishes the default
 * version again, undoing the newer version that the about test publishes.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.bindCard;
import static com.torverel.mxopen.client.AppDriver.choosePhoto;
import static com.torverel.mxopen.client.AppDriver.createAccount;
import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.giveBack;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.nextStarted;
import static com.torverel.mxopen.client.AppDriver.send;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.tapRow;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForDialog;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.MoreActivity;
import cc.leme.jf.client.ui.MoreSettingActivity;
import cc.leme.jf.client.ui.MySchoolActivity;
import cc.leme.jf.client.ui.OfflineActivity;
import cc.leme.jf.client.ui.ParentsInteractionActivity;

import com.sea_monster.common.Md5;
import com.torverel.mxopen.client.ui.AboutActivity;
import com.torverel.mxopen.client.ui.AgreementActivity;
import com.torverel.mxopen.client.ui.ChangPasswordActivity;
import com.torverel.mxopen.client.ui.CityActivity;
import com.torverel.mxopen.client.ui.DeputyActivity;
import com.torverel.mxopen.client.ui.DisclaimerActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.torverel.mxopen.client.ui.MyActivity;
import com.torverel.mxopen.client.ui.ProvinceActivity;
import com.torverel.mxopen.client.ui.SendToFriendActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MyPageTest {
	/**
	 * Account number of the running test: set by home() or directly, and read by code() and
	 * login().
	 */
	private String number;

	@After
	public void tearDown() throws Exception {
		// Runs after every test whether it passed or not, so the next test sees the default
		// version again.
		server().publishVersion("2015-11-26", "", "http://www.app.example/download/client.apk");
	}

	private MySchoolActivity home() throws Exception {
		// Each call makes a new account with a bound card and replaces number, so code() and
		// login() always refer to the last account made.
		number = newNumber();
		bindCard(number);
		return logIn(number);
	}

	private MoreActivity myPage() throws Exception {
		MySchoolActivity home = home();
		tap(home, R.id.btn_more);
		return follow(MoreActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// Presses the positive button of the dialog shown most recently. It fails with a
		// NullPointerException if no dialog has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myPageShowsTheAccountAndSignsInOnceADay() throws Exception {
		MoreActivity more = myPage();
		assertEquals(number, text(more, R.id.mymobile));
		// The first sign-in succeeds. The second, through the other sign-in view, is refused as
		// already done that day.
		tap(more, R.id.btn_sign_in);
		waitForDialog(more.getString(R.string.signin_successfully));
		tap(more, R.id.my_signin_tv);
		waitForDialog(more.getString(R.string.signin_already));
		tap(more, R.id.addcard);
		follow(DeputyActivity.class);
		tap(more, R.id.more_sendToFriend);
		follow(SendToFriendActivity.class);
	}

	@Test
	public void logOutFromTheMyPageClosesTheHomeAndTurnsAutoLoginOff() throws Exception {
		MoreActivity more = myPage();
		// The home screen is taken from history before logging out, so the test can check
		// afterwards that logging out finished it.
		MySchoolActivity home = (MySchoolActivity) LemiApp.getInstance().getHistory().get("MySchoolActivity");
		tap(more, R.id.more_logout);
		confirm();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertFalse(LemiApp.isLogin);
		// The default passed to getBoolean is true, so this passes only if log out actually wrote
		// false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).getBoolean("isAutoLogin", true));
	}

	/** Picks the address 武汉市 on the profile through the province and city lists. */
	private static void pickWuhan(MyActivity my) {
		tap(my, R.id.et_address);
		ProvinceActivity province = follow(ProvinceActivity.class);
		// Both the province and city screens load their rows asynchronously and use the same list
		// id. Each waits for rows before tapping.
		waitUntil("the provinces", () -> ((ListView) province.findViewById(R.id.province_listview)).getAdapter().getCount() > 0);
		tapRow((ListView) province.findViewById(R.id.province_listview), 2);
		// giveBack passes the picked row back to the profile screen, which then opens the next
		// picker or shows the city.
		giveBack(my, province);
		CityActivity city = follow(CityActivity.class);
		waitUntil("the cities", () -> ((ListView) city.findViewById(R.id.province_listview)).getAdapter().getCount() > 0);
		tapRow((ListView) city.findViewById(R.id.province_listview), 0);
		giveBack(my, city);
		assertEquals("武汉市", ((Button) my.findViewById(R.id.et_address)).getText().toString());
	}

	@Test
	public void editTheProfileWithPhotoAddressAndRoleBeforeACardIsBound() throws Exception {
		number = newNumber();
		// No card is bound here, to show the profile can be edited before a card exists.
		tap(logIn(number), R.id.btn_more);
		MoreActivity more = follow(MoreActivity.class);
		tap(more, R.id.my_edit);
		MyActivity my = follow(MyActivity.class);
		assertNotNull(((ImageView) my.findViewById(R.id.barcode)).getDrawable());

		type(my, R.id.uname, "王老师");
		tap(my, R.id.radioTeacher);
		choosePhoto(my);
		pickWuhan(my);

		tap(my, R.id.save);
		waitUntil("the save", my::isFinishing);
		JSONObject account = server().account(number);
		assertEquals("王老师", account.getString("uname"));
		// Tapping radioTeacher is stored on the server as ctype 2.
		assertEquals("2", account.getString("ctype"));
		assertEquals("武汉市", account.getString("address"));
		assertTrue(account.getString("cphotourl").startsWith("http://files.example/files/c_"));
		giveBack(more, my);
		assertEquals("王老师", text(more, R.id.myname));
		AppDriver.waitForPicture((ImageView) more.findViewById(R.id.myphoto));

		// a new photo that cannot be uploaded leaves the profile's photo as it was
		String photo = account.getString("cphotourl");
		tap(more, R.id.my_edit);
		MyActivity again = follow(MyActivity.class);
		choosePhoto(again);
		// With HTTP cut off, the save still closes the screen, but the server keeps the photo the
		// first save uploaded.
		AppDriver.withoutHttp(() -> {
			tap(again, R.id.save);
			waitUntil("the second save", again::isFinishing);
		});
		assertEquals(photo, server().account(number).getString("cphotourl"));
	}

	@Test
	public void profileRefusesABlankNameOrAddress() throws Exception {
		home();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// A name of a single space is refused just like an empty one.
		type(my, R.id.uname, " ");
		tap(my, R.id.save);
		waitForDialog(my.getString(R.string.enter_name_hint));
		type(my, R.id.uname, "王老师");
		((Button) my.findViewById(R.id.et_address)).setText("");
		tap(my, R.id.save);
		waitForDialog(my.getString(R.string.enter_address_hint));
	}

	private ChangPasswordActivity changePassword() throws Exception {
		home();
		MoreSettingActivity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		// Visits the offline screen from settings first, then opens password change from the same
		// settings screen.
		tap(settings, R.id.offline);
		follow(OfflineActivity.class);
		tap(settings, R.id.change_pwd);
		ChangPasswordActivity change = follow(ChangPasswordActivity.class);
		tap(change, R.id.btn_getCode);
		// Returns only after the toast confirms the code was sent, so code() finds the SMS.
		waitForToast(change.getString(R.string.vcode_send_successfully));
		return change;
	}

	private String code() {
		// Takes the last SMS to the account and keeps only its digits. A message whose only digits
		// are the code yields just the code. It throws if no SMS was sent.
		List<String> sms = server().smsTo(number);
		return sms.get(sms.size() - 1).replaceAll("\\D", "");
	}

	private String login(String password) throws Exception {
		// Logs in straight to the server with the MD5 of the password and returns the result code.
		// The tests expect 0 for the current password and 1002 for one that has been replaced.
		return send(new JSONObject().put("cmd", "1").put("action", "1").put("tid", "0").put("cid", number)
				.put("mm", Md5.encode(password))).getString("code");
	}

	@Test
	public void changePasswordWithTheSmsCode() throws Exception {
		ChangPasswordActivity change = changePassword();
		type(change, R.id.chang_code, code());
		type(change, R.id.chang_new, "newpass1");
		type(change, R.id.chang_confirm, "newpass1");
		tap(change, R.id.chang_save);
		waitForToast(change.getString(R.string.chage_password_successfully));
		// secret1 is the password accounts are created with, as the login at the end of the
		// log-out test shows.
		assertEquals("1002", login("secret1"));
		assertEquals("0", login("newpass1"));
	}

	@Test
	public void changePasswordRefusesAWrongCodeAndMismatchedPasswords() throws Exception {
		ChangPasswordActivity change = changePassword();
		// Picks whichever of two codes differs from the real one, so the code is always wrong.
		type(change, R.id.chang_code, code().equals("000000") ? "111111" : "000000");
		type(change, R.id.chang_new, "newpass1");
		type(change, R.id.chang_confirm, "newpass1");
		tap(change, R.id.chang_save);
		waitForToast(change.getString(R.string.vcode_error));
		type(change, R.id.chang_code, code());
		// The code is now right, but the confirmation differs from the new password, so the save
		// is refused as a mismatch.
		type(change, R.id.chang_confirm, "newpass2");
		tap(change, R.id.chang_save);
		waitForToast(change.getString(R.string.chang_dismatch));
		// Neither refused save changed the password.
		assertEquals("0", login("secret1"));
	}

	@Test
	public void logOutFromSettingsLeavesNothingOfTheAccountToTheNext() throws Exception {
		MoreActivity more = myPage();
		tap(more, R.id.my_edit);
		MyActivity my = follow(MyActivity.class);
		pickWuhan(my);
		// The picked address is dropped by going back without saving. The last check shows none of
		// it reaches the next account.
		tap(my, R.id.back);
		giveBack(more, my);
		tap(more, R.id.more_setting);
		MoreSettingActivity settings = follow(MoreSettingActivity.class);
		tap(settings, R.id.logout);
		confirm();
		LoginActivity login = follow(LoginActivity.class);
		assertTrue(more.isFinishing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).getBoolean("isAutoLogin", true));

		String other = newNumber();
		createAccount(other);
		type(login, R.id.login_username, other);
		type(login, R.id.login_password, "secret1");
		tap(login, R.id.login_login);
		MySchoolActivity home = follow(MySchoolActivity.class);
		// The second account has no card bound, and its profile address is empty.
		assertEquals(home.getString(R.string.no_card_bound), text(home, R.id.tv_cur_child));
		tap(home, R.id.btn_more);
		tap(follow(MoreActivity.class), R.id.my_edit);
		assertEquals("", text(follow(MyActivity.class), R.id.et_address));
	}

	@Test
	public void aboutShowsTheVersionOffersTheUpdateAndOpensThePages() throws Exception {
		home();
		server().publishVersion("2016-03-01", "修复问题", "http://www.app.example/download/client.apk");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.version) + "1.0", text(about, R.id.version_name));
		// The update check runs asynchronously. The dialog counts only once its message is the
		// note just published.
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修复问题".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button turns the update down. The dialog closes while the about screen
		// stays open.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the dialog to close", () -> !update.isShowing());
		assertFalse(about.isFinishing());
		tap(about, R.id.about_protocal);
		follow(AgreementActivity.class);
		tap(about, R.id.about_disclaimer);
		DisclaimerActivity disclaimer = follow(DisclaimerActivity.class);
		// The disclaimer page is loaded from the app's assets.
		assertEquals("file:///android_asset/disclaimer.htm", shadowOf((WebView) disclaimer.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void shareAndTheParentsPage() throws Exception {
		MySchoolActivity home = home();
		tap(home, R.id.btn_parents);
		follow(ParentsInteractionActivity.class);
		SendToFriendActivity share = Robolectric.buildActivity(SendToFriendActivity.class).setup().get();
		tap(share, R.id.btn_share);
		// Sharing starts a chooser that wraps an ACTION_SEND intent carrying the share text.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(share.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
