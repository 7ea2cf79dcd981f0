/*
 * End-to-end tests of the card settings screens. Each test gets a new number with a card bound to
 * it and a logged-in app. It then opens a screen directly and waits for its data to load from
 * StubServer. It drives the screen as a user would and checks both what is shown and, through
 * card(), what the server stored. List screens end with an add footer that rows() leaves out of
 * its count. Added rows come back from the add screen's result through giveBack.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.bindCard;
import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.giveBack;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.nextStarted;
import static com.torverel.mxopen.client.AppDriver.send;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForDialog;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torverel.mxopen.client.ui.AddCallinActivity;
import com.torverel.mxopen.client.ui.AddClassmodeActivity;
import com.torverel.mxopen.client.ui.AddClockActivity;
import com.torverel.mxopen.client.ui.AlarmActivity;
import com.torverel.mxopen.client.ui.CallinSettingsActivity;
import com.torverel.mxopen.client.ui.CalloutSettingsActivity;
import com.torverel.mxopen.client.ui.ClassmodeActivity;
import com.torverel.mxopen.client.ui.GPSToggleActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.SleepToggleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CardSettingsTest {
	/**
	 * The card bound in setUp; card() queries the server with it.
	 */
	private String tid;

	@Before
	public void setUp() throws Exception {
		String number = newNumber();
		// bindCard talks only to the server, before the app exists; logIn then starts the app, and
		// its own account creation is ignored for this existing number.
		tid = bindCard(number);
		logIn(number);
	}

	private <T extends Activity> T open(Class<T> cls) {
		// Starts the screen with an empty intent, so no extras are passed.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject card(String cmd) throws Exception {
		// Sends an action 1 request for the setting group cmd, as the logged-in cid, and returns
		// the server's raw reply.
		return send(new JSONObject().put("cmd", cmd).put("action", "1").put("tid", tid).put("cid", LemiApp.getInstance().getCid()));
	}

	/** The rows of a settings list, the add footer left out, once the list has loaded. */
	private static ListView rows(Activity a, int count) {
		ListView list = a.findViewById(R.id.listview);
		// The count includes the add footer, so count rows means getCount() == count + 1; an empty
		// list holds only the footer.
		waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == count);
		return list;
	}

	private static void tick(ListView list, int row) {
		// Clicks the row with a view built by the adapter and id equal to its position; the tests
		// below use this to mark a row before deleting.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void keyNumbersAreReadTypedPickedFromContactsAndSaved() throws Exception {
		// Registers PhoneContacts under the contacts authority, so the contact picked below
		// resolves to 13500001111.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		CalloutSettingsActivity callout = open(CalloutSettingsActivity.class);
		// The sos field shows key0 from bindCard, so this text proves the load finished.
		waitUntil("the numbers", () -> text(callout, R.id.phone_sos).equals("13900000000"));
		assertEquals("13900000001", text(callout, R.id.phone_father));

		type(callout, R.id.phone_home, "13900000002");
		tap(callout, R.id.iv_key3c);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result goes straight to the screen, with PhoneContacts.CONTACT as the chosen
		// contact's URI.
		shadowOf(callout).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneContacts.CONTACT));
		assertEquals("13500001111", text(callout, R.id.phone_mother));

		tap(callout, R.id.callout_save);
		// The screen finishes only after the save reply, so the server is read once the save is
		// done.
		waitUntil("the save", callout::isFinishing);
		// In the first body entry, key2 is the typed number, key3 the picked one, and key1 is
		// unchanged from bindCard.
		JSONObject keys = card("2").getJSONArray("body").getJSONObject(0);
		assertEquals("13500001111", keys.getString("key3"));
		assertEquals("13900000002", keys.getString("key2"));
		assertEquals("13900000001", keys.getString("key1"));
	}

	@Test
	public void keyNumbersRefuseARepeatedNumberAndTheCardsOwn() {
		CalloutSettingsActivity callout = open(CalloutSettingsActivity.class);
		waitUntil("the numbers", () -> text(callout, R.id.phone_sos).equals("13900000000"));
		// 13900000001 is already key1, so saving it a second time is refused with the same-number
		// dialog.
		type(callout, R.id.phone_school, "13900000001");
		tap(callout, R.id.callout_save);
		waitForDialog(callout.getString(R.string.system_number_same));
		// 13800000002 is the card's own number from bindCard, which is refused with another
		// message.
		type(callout, R.id.phone_school, "13800000002");
		tap(callout, R.id.callout_save);
		waitForDialog(callout.getString(R.string.system_number_record_10));
		// Neither refusal finishes the screen.
		assertFalse(callout.isFinishing());
	}

	@Test
	public void allowedCallersAreAddedAndDeleted() {
		CallinSettingsActivity callin = open(CallinSettingsActivity.class);
		ListView list = rows(callin, 0);
		// With no row ticked, delete only shows the prompt.
		tap(callin, R.id.del);
		waitForDialog(callin.getString(R.string.please_select_del_number));

		// On an empty list, position 0 is the footer holding the add button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
		AddCallinActivity add = follow(AddCallinActivity.class);
		// A value with a letter is refused with a toast, and the screen stays for a second try.
		type(add, R.id.et_mobile, "12a45");
		tap(add, R.id.save);
		waitForToast(add.getString(R.string.please_enter_right_number));
		type(add, R.id.et_mobile, "13711112222");
		tap(add, R.id.save);
		// giveBack checks that the add screen finished and hands its result code 1 with newMobile
		// to the list.
		giveBack(callin, add);
		rows(callin, 1);
		assertEquals("13711112222", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mobile)).getText().toString());

		// Ticking the only row and deleting empties the list again, leaving just the footer.
		tick(list, 0);
		tap(callin, R.id.del);
		rows(callin, 0);
	}

	@Test
	public void alarmsAreAddedAndDeleted() {
		AlarmActivity alarms = open(AlarmActivity.class);
		ListView list = rows(alarms, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
		AddClockActivity add = follow(AddClockActivity.class);
		tap(add, R.id.et_week);
		// Chooses item 1 of the week dialog; the new row must then show the label asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The time is whatever the add screen shows by default, read before saving to compare with
		// the row.
		String time = text(add, R.id.et_time);
		tap(add, R.id.save);
		giveBack(alarms, add);
		rows(alarms, 1);
		assertEquals("周一", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_week)).getText().toString());
		assertEquals(time, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.datetime)).getText().toString());
		tick(list, 0);
		tap(alarms, R.id.del);
		rows(alarms, 0);
	}

	/**
	 * Opens the time picker for a field, sets hour and minute, and confirms; no looper idle
	 * follows.
	 */
	private static void setTime(Activity a, int field, int hour, int minute) {
		tap(a, field);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void classModeTakesAPeriodEndingAfterItStarts() {
		ClassmodeActivity classes = open(ClassmodeActivity.class);
		ListView list = rows(classes, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
		AddClassmodeActivity add = follow(AddClassmodeActivity.class);
		// A start of 11:30 with an end of 08:00 puts the end first, so saving is refused with the
		// dialog below.
		setTime(add, R.id.et_time, 11, 30);
		setTime(add, R.id.et_time2, 8, 0);
		tap(add, R.id.save);
		waitForDialog("结束日期要大于开始日期哦！");
		assertFalse(add.isFinishing());
		// Swapping to 08:00 and 11:30 gives a valid period, so the save goes through.
		setTime(add, R.id.et_time, 8, 0);
		setTime(add, R.id.et_time2, 11, 30);
		tap(add, R.id.save);
		giveBack(classes, add);
		rows(classes, 1);
		// Times are shown zero-padded and joined by a hyphen; for example 8 and 0 become "08:00".
		// The days default to the string asserted next.
		assertEquals("08:00-11:30", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.datetime)).getText().toString());
		assertEquals(classes.getString(R.string.addcallin_montofri), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_week)).getText().toString());
		tick(list, 0);
		tap(classes, R.id.del);
		rows(classes, 0);
	}

	private static int icon(Activity a, int id) {
		// The resource id the drawable was made from, compared against the switch images.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void gpsModeFollowsTheCard() throws Exception {
		GPSToggleActivity gps = open(GPSToggleActivity.class);
		// The status tag carries the mode: "0" before the tap goes with switch_on, and "1" after
		// it goes with switch_off and the server's gpstype.
		waitUntil("the mode", () -> "0".equals(gps.findViewById(R.id.gps_status).getTag()));
		assertEquals(R.drawable.switch_on, icon(gps, R.id.gps_status));
		tap(gps, R.id.gps_status);
		waitUntil("the new mode", () -> "1".equals(gps.findViewById(R.id.gps_status).getTag()));
		assertEquals(R.drawable.switch_off, icon(gps, R.id.gps_status));
		// Reads the server's copy, so the test shows the tap reached the server and not only the
		// screen.
		assertEquals("1", card("4").getString("gpstype"));
	}

	@Test
	public void sleepIsSwitchedAndShownAgain() {
		SleepToggleActivity sleep = open(SleepToggleActivity.class);
		waitUntil("the state", () -> text(sleep, R.id.manager_status).equals(sleep.getString(R.string.sleep_state_awaken)));
		tap(sleep, R.id.iv_status);
		waitUntil("sleeping", () -> text(sleep, R.id.manager_status).equals(sleep.getString(R.string.sleep_state_dormancy)));
		assertEquals(R.drawable.switch_off, icon(sleep, R.id.iv_status));
		// A second instance shares no fields with the first, so showing the dormant state means
		// the change was stored beyond the screen.
		SleepToggleActivity again = open(SleepToggleActivity.class);
		waitUntil("the saved state", () -> text(again, R.id.manager_status).equals(again.getString(R.string.sleep_state_dormancy)));
	}
}
