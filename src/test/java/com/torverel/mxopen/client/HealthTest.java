/*
 * Robolectric checks of the health screen and its Bluetooth band. They cover search, connecting
 * and live readings, the enable-Bluetooth request, step upload by the service, and the rank list.
 * setUp binds a card, logs in, grants the Bluetooth permissions and registers two bonded bands on
 * an enabled default adapter. BleTool.setBand gives the band at MAC its readings and goal.
 * connectFirst then picks the first row of the latest search dialog and waits for the live step
 * count.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.bindCard;
import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.nextStarted;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.MyHealthActivity;
import cc.leme.jf.client.ui.SportActivity;

import com.ixreno.entity.ShowData;
import com.ixreno.tools.BleTool;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.LemiService;
import com.norneren.client.service.handle.RefreshHealthHandle;
import com.torverel.mxopen.client.ui.LemiApp;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HealthTest {
	/**
	 * Only this band gets readings from BleTool.setBand; the second bonded device is only listed
	 * in the search.
	 */
	private static final String MAC = "AA:BB:CC:DD:EE:01";
	private String tid;

	@Before
	public void setUp() throws Exception {
		String number = newNumber();
		tid = bindCard(number);
		logIn(number);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothDevice band = ShadowBluetoothDevice.newInstance(MAC);
		shadowOf(band).setName("Band-1");
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
		shadowOf(other).setName("Band-2");
		// The LinkedHashSet keeps Band-1 first, so row 0 of the search dialog is the band that has
		// readings.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(band, other)));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void searchBindConnectAndShowLiveSteps() {
		ShowData readings = new ShowData();
		readings.steps = 2500;
		readings.calories = 12345;
		readings.distance = 150;
		readings.activityTime = 125;
		BleTool.setBand(MAC, readings, 10000);
		MyHealthActivity health = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
		tap(health, R.id.btn_synchis);
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lv_health);
		// Each search row shows the device name, then "\r\n", then its address.
		assertEquals("Band-1\r\n" + MAC, ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.devicename)).getText().toString());
		assertEquals(2, found.getAdapter().getCount());
		connectFirst(health);
		AppDriver.assertNoDialogShown();
		// The values follow from the readings. A 2500-step count against a 10000 goal shows as 25;
		// calories 12345 as 123.45; distance 150 as 1.50; activity time 125 as 02:05, that is 2
		// hours 5 minutes.
		assertEquals("25", text(health, R.id.todayrate));
		assertEquals("123.45", text(health, R.id.caroe));
		assertEquals("1.50", text(health, R.id.distance));
		assertEquals("02:05", text(health, R.id.sporttime));
		assertEquals("2500", DBparam.getParam(health, "steps", "0"));
		// The connected band's MAC is stored under the current cid followed by "blemac", and the
		// step count under "steps".
		assertEquals(MAC, DBparam.getParam(health, LemiApp.getInstance().getCid() + "blemac", null));
		assertEquals(R.drawable.bluetooth_pressed, shadowOf(((ImageView) health.findViewById(R.id.bluetoothflag)).getDrawable()).getCreatedFromResId());
	}

	/** Picks the first band the search found and waits for its live steps. */
	private static void connectFirst(MyHealthActivity health) {
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lv_health);
		// Clicks the row through the ListView so the screen's item listener runs, as a user's tap
		// would.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		waitUntil("the live steps", () -> text(health, R.id.nowsteps).equals("2500"));
	}

	@Test
	public void aBandWithoutAGoalKeepsTheLastGoal() {
		ShowData readings = new ShowData();
		readings.steps = 2500;
		// With a goal of 0 from the band, 2500 steps still show as 25, so a goal of 10000 stays in
		// use.
		BleTool.setBand(MAC, readings, 0);
		MyHealthActivity health = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
		tap(health, R.id.btn_synchis);
		connectFirst(health);
		assertEquals("25", text(health, R.id.todayrate));
	}

	@Test
	public void connectingWithoutABoundBandAsksToBindOne() {
		MyHealthActivity health = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
		// With no band stored for this account, starting asks the user to bind one.
		tap(health, R.id.btn_start);
		waitForToast(health.getString(R.string.please_bind_device));
	}

	@Test
	public void bluetoothOffIsAskedForAndARefusalIsTold() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MyHealthActivity health = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
		// Building the screen with Bluetooth off sends ACTION_REQUEST_ENABLE. A cancelled answer
		// gives the failed toast, and an OK answer gives the success toast.
		Intent ask = nextStarted();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(health).receiveResult(ask, Activity.RESULT_CANCELED, null);
		waitForToast(health.getString(R.string.open_bluetooth_failed));
		shadowOf(health).receiveResult(ask, Activity.RESULT_OK, null);
		waitForToast(health.getString(R.string.open_bluetooth_successfully));
	}

	@Test
	public void serviceUploadsTheStepsAndTheRankShowsWhereTheCardStands() throws Exception {
		// another family's card has uploaded more steps
		String other = newNumber();
		String otherTid = bindCard(other);
		// Another account's card uploads 999999 steps, so the rank list holds more than this card.
		AppDriver.send(new JSONObject().put("cmd", "57").put("action", "2").put("tid", otherTid).put("cid", other).put("steps", "999999"));

		// Steps are saved before the service is created and RefreshHealthHandle is queued; the
		// handle uploads the stored value to the server under this card's tid.
		DBparam.saveParam(RuntimeEnvironment.getApplication(), "steps", "3000");
		Robolectric.buildService(LemiService.class).create();
		LemiService.newTask(new RefreshHealthHandle(RuntimeEnvironment.getApplication()));
		waitUntil("the upload", () -> server().health(tid) != null);
		assertEquals("3000", server().health(tid).getString("steps"));

		MyHealthActivity health = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
		tap(health, R.id.Rank);
		SportActivity sport = follow(SportActivity.class);
		waitUntil("the rank", () -> !text(sport, R.id.tv_my_rank).isEmpty());
		ListView list = sport.findViewById(R.id.lv_rank);
		// Finds the 1-based position of the row with 3000 steps; if no row matches, mine stays 0
		// and the assertion compares against a rank of 0.
		int mine = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("3000".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("steps"))) {
				mine = i + 1;
			}
		}
		assertEquals(String.format(sport.getString(R.string.my_rank), mine), text(sport, R.id.tv_my_rank));
	}
}
