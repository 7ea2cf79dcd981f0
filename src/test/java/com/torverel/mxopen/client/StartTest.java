/*
 * Robolectric tests of what the app does at start: the guide on the first run and login after
 * that, the ad logo opening its page in a browser, and the update dialog for a newer published
 * version. setUp brings the phone up before each test. tearDown republishes the baseline version
 * after each one, so a newer version published by one test cannot bring up the update dialog in
 * the next.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.nextStarted;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.startPhone;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.LemeMainGuideActivity;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.torverel.mxopen.client.ui.LogoActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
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
public class StartTest {

	@Before
	public void setUp() {
		startPhone();
	}

	@After
	public void tearDown() throws Exception {
		// Puts back the baseline version with empty notes, so the next test sees no newer version.
		server().publishVersion("2015-11-26", "", "http://www.app.example/download/client.apk");
	}

	@Test
	public void firstRunShowsTheGuideThenLaterRunsOpenLogin() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		LemeMainGuideActivity guide = follow(LemeMainGuideActivity.class);
		// Three taps on next get through the guide and on to login.
		tap(guide, R.id.guide_next);
		tap(guide, R.id.guide_next);
		tap(guide, R.id.guide_next);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// On the second launch the guide is skipped and login opens directly, because the first
		// run is remembered.
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void adLogoIsShownAndOpensItsPage() {
		// this phone has a browser, but not the stock one that the logo asks for first
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/index.html")), browser);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The ad rows arrive in the background, and the picture must be loaded before the click
		// means anything.
		waitUntil("the ad", () -> logo.rows != null && !logo.rows.isEmpty());
		ImageView iv = logo.findViewById(R.id.iv_logo);
		AppDriver.waitForPicture(iv);
		iv.performClick();
		Intent page = nextStarted();
		// The first intent started may not be the view intent, so one more is taken in that case.
		if (!Intent.ACTION_VIEW.equals(page.getAction())) {
			page = nextStarted();
		}
		assertEquals("http://www.shop.example/index.html", page.getDataString());
	}

	@Test
	public void newerVersionOffersTheDownloadOrGoesOnLater() throws Exception {
		server().publishVersion("2016-03-01", "新版本说明", "http://www.app.example/download/client.apk");
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本说明", shadowOf(dialog).getMessage().toString());
		// Accepting downloads the package to the temp file and starts an install intent, so that
		// file must not be empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(Util.getTempFileName()).length() > 0);

		// The next launch asks again, and choosing later goes on to the guide.
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitUntil("the second dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		follow(LemeMainGuideActivity.class);

		// a download that fails goes on as "later" does
		server().publishVersion("2016-03-02", "新版本说明", "http://www.app.example/download/missing.apk");
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitUntil("the third dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != second);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the failed download the app shows the failure toast and then opens login, just as
		// later does.
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.soft_update_failed));
		follow(LoginActivity.class);
	}
}
