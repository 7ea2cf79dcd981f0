/*
 * Robolectric checks of logging in. They cover opening the home screen with the account and its
 * card, the no-card text, refused logins, and what the splash screen does on the next start with
 * and without a remembered password. setUp starts the phone, makes a new number and creates its
 * account, expecting the answer "0". The local logIn types into a given login screen, unlike the
 * shared helper, so tests can try several inputs on the same screen. Later starts are imitated by
 * resetting LemiApp.isLogin before building the screens again.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.nextStarted;
import static com.torverel.mxopen.client.AppDriver.startPhone;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.leme.jf.client.ui.MySchoolActivity;

import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.torverel.mxopen.client.ui.LogoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoginTest {
	private String number;

	@Before
	public void setUp() throws Exception {
		startPhone();
		number = AppDriver.newNumber();
		assertEquals("0", AppDriver.createAccount(number));
	}

	private LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		tap(login, R.id.login_login);
	}

	@Test
	public void logInOpensTheHomeWithTheAccountAndItsCard() throws Exception {
		String tid = AppDriver.bindCard(number);

		logIn(loginScreen(), number, "secret1");
		MySchoolActivity home = follow(MySchoolActivity.class);
		// The login response is handed to the home screen as the "resp" extra, and it contains the
		// bound card's tid.
		assertTrue(home.getIntent().getStringExtra("resp").contains(tid));
		assertEquals(tid, LemiApp.getInstance().getCurChild().getTid());
		assertEquals(number, LemiApp.getInstance().getMy().getId());
		assertTrue(((TextView) home.findViewById(R.id.tv_cur_child)).getText().toString().contains(tid));
		assertTrue(LemiApp.isLogin);
		// The home screen registers itself in the LemiApp history under "MySchoolActivity", which
		// the other tests use to find it.
		assertSame(home, LemiApp.getInstance().getHistory().get("MySchoolActivity"));
	}

	@Test
	public void homeSaysWhenNoCardIsBound() {
		logIn(loginScreen(), number, "secret1");
		MySchoolActivity home = follow(MySchoolActivity.class);
		assertEquals(home.getString(R.string.no_card_bound), ((TextView) home.findViewById(R.id.tv_cur_child)).getText().toString());
	}

	@Test
	public void emptyFieldsWrongPasswordAndUnknownAccountAreRefused() {
		LoginActivity login = loginScreen();
		// An empty password, a wrong password and an unknown account are each refused with their
		// own toast, and no screen is started.
		logIn(login, number, "");
		waitForToast(login.getString(R.string.name_and_password_no_empty));
		logIn(login, number, "wrong-password");
		waitForToast(login.getString(R.string.password_error));
		logIn(login, "13000000000", "secret1");
		waitForToast(login.getString(R.string.login_failed));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedLoginLogsInByItselfOnTheNextStart() {
		LoginActivity login = loginScreen();
		((CheckBox) login.findViewById(R.id.login_remember_password)).setChecked(true);
		logIn(login, number, "secret1");
		follow(MySchoolActivity.class);

		// a new start of the app's process: the login screen fills itself in, and the splash
		// logs in without the user
		LemiApp.isLogin = false;
		LoginActivity again = loginScreen();
		assertEquals(number, ((TextView) again.findViewById(R.id.login_username)).getText().toString());
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent home = nextStarted();
		// The splash may start other screens first, so the loop skips intents until it reaches the
		// home screen.
		while (!MySchoolActivity.class.getName().equals(home.getComponent().getClassName())) {
			home = nextStarted();
		}
		assertTrue(home.getStringExtra("resp").contains(number));
	}

	@Test
	public void notRememberedLoginGoesBackToTheLoginScreen() {
		logIn(loginScreen(), number, "secret1");
		follow(MySchoolActivity.class);
		LemiApp.isLogin = false;
		SharedPreferences first = LemiApp.getInstance().getSharedPreferences("first_pref", 0);
		// Sets "isFirstIn" to false in "first_pref" before the splash runs; without a remembered
		// password, the splash then opens the login screen.
		first.edit().putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
