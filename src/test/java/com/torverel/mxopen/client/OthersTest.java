/*
 * Robolectric tests for smaller screens and stores: the class list and adding a class, the invite
 * screen's group QR code, the app detail page, the calendar picker, and the local message and city
 * database. Each test first reaches a logged-in account or the login screen through AppDriver,
 * then builds the screen it checks with its own starting intent and asserts on views, results or
 * stored rows.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.bindCard;
import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.giveBack;
import static com.torverel.mxopen.client.AppDriver.launchToLogin;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.tapRow;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForDialog;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jf.component.calender.MxCalender;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.ClassBean;
import com.norneren.client.service.MessageBean;
import com.norneren.client.service.MessageInfo;
import com.torverel.mxopen.client.ui.AboutActivity;
import com.torverel.mxopen.client.ui.AddClassActivity;
import com.torverel.mxopen.client.ui.AppDetailActivity;
import com.torverel.mxopen.client.ui.ClassesActivity;
import com.torverel.mxopen.client.ui.InviteActivity;
import com.torverel.mxopen.client.ui.LemiActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OthersTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void classesAreListedAddedAndChosen() throws Exception {
		String number = newNumber();
		bindCard(number);
		logIn(number);
		// The school id is built from the account number, so each run starts with a school that
		// has no classes. The title then asks for a class to be added to that school.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ClassesActivity.class)
				.putExtra("sid", "S" + number).putExtra("sname", "实验小学");
		ClassesActivity classes = Robolectric.buildActivity(ClassesActivity.class, start).setup().get();
		waitUntil("the empty list", () -> text(classes, R.id.classes_title).equals(classes.getString(R.string.please_add_class_to) + "实验小学"));

		tap(classes, R.id.class_add);
		AddClassActivity add = follow(AddClassActivity.class);
		// An empty class name gives only a toast, and the next line checks that no dialog came up.
		tap(add, R.id.class_save);
		waitForToast(add.getString(R.string.enter_class_name_hint));
		AppDriver.assertNoDialogShown();
		type(add, R.id.class_add_name, "三年级二班");
		tap(add, R.id.class_save);
		waitForDialog(add.getString(R.string.class_add_successfully));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the add screen to close", add::isFinishing);
		// After the success dialog is confirmed and the add screen closes, giveBack hands its
		// result to the list, which changes its title to ask for a choice.
		giveBack(classes, add);
		assertEquals(classes.getString(R.string.please_select_class), text(classes, R.id.classes_title));

		ListView list = classes.findViewById(R.id.province_listview);
		tapRow(list, 0);
		// Tapping a row returns code 5 with the class name as clname and its id as clid.
		assertEquals(5, shadowOf(classes).getResultCode());
		assertEquals("三年级二班", shadowOf(classes).getResultIntent().getStringExtra("clname"));

		// opened again, the class comes from the server
		ClassesActivity again = Robolectric.buildActivity(ClassesActivity.class, start).setup().get();
		waitUntil("the saved class", () -> ((ListView) again.findViewById(R.id.province_listview)).getAdapter().getCount() == 1);
		assertEquals(shadowOf(classes).getResultIntent().getStringExtra("clid"),
				((ClassBean) ((ListView) again.findViewById(R.id.province_listview)).getAdapter().getItem(0)).getId());
	}

	@Test
	public void inviteShowsTheGroupAndItsCode() throws Exception {
		launchToLogin();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
				.putExtra("groupid", "G1001").putExtra("groupname", "三年级二班");
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, start).setup().get();
		assertEquals(invite.getString(R.string.group_number) + "G1001", text(invite, R.id.tv_classid));
		assertEquals(invite.getString(R.string.group_name) + "三年级二班", text(invite, R.id.tv_classname));
		// Reads the pixels of the QR code shown on the invite screen and decodes them with ZXing.
		// The content is the group id and name joined by @. The cast fails if the image is not a
		// BitmapDrawable.
		Bitmap code = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_classbarcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("G1001@三年级二班", decoded);
	}

	@Test
	public void appDetailsShowTheirExtras() throws Exception {
		launchToLogin();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
				.putExtra("title", "识字乐园").putExtra("appsize", "12M").putExtra("downloadcount", "300")
				.putExtra("content", "认字游戏").putExtra("appversion", "2.1").putExtra("apprequire", "Android 4.0")
				.putExtra("company", "某公司");
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, start).setup().get();
		assertEquals("识字乐园", text(detail, R.id.tv_title));
		assertEquals("12M", text(detail, R.id.tv_size));
		assertEquals(detail.getString(R.string.download_time_m) + "300", text(detail, R.id.tv_counts));
		assertEquals(detail.getString(R.string.software_version) + "2.1", text(detail, R.id.tv_appversion));
		assertEquals(detail.getString(R.string.software_auther) + "某公司", text(detail, R.id.tv_company));
	}

	@Test
	public void calendarReturnsThePickedDate() throws Exception {
		launchToLogin();
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// startCalender is not public on LemiActivity, so it is called through reflection on an
		// AboutActivity instance.
		Method start = LemiActivity.class.getDeclaredMethod("startCalender", Context.class);
		start.setAccessible(true);
		start.invoke(screen, screen);
		IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		// The calendar is opened for a result with request code 365, and the test builds it from
		// that same intent.
		assertEquals(365, opened.requestCode);
		MxCalender calendar = Robolectric.buildActivity(MxCalender.class, opened.intent).setup().get();
		((DatePicker) calendar.findViewById(R.id.calender_picker)).updateDate(2016, 8, 1);
		tap(calendar, R.id.calender_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
		assertEquals("2016-09-01", shadowOf(calendar).getResultIntent().getStringExtra("date"));
	}

	/**
	 * Builds a text message in room1. The time's last digit is the id, so only a one-digit id
	 * gives a valid time: id 2 ends in :02.
	 */
	private static MessageInfo message(String id, String body) {
		MessageInfo m = new MessageInfo();
		m.setMsgid(id);
		m.setMtype("0");
		m.setRoomid("room1");
		m.setFid("13900000000");
		m.setFnick("王老师");
		m.setBody(body);
		m.setMime("text");
		m.setMtime("2016-09-01 08:00:0" + id);
		return m;
	}

	@Test
	public void messageStoreKeepsFindsAndReadsMessagesAndCities() throws Exception {
		launchToLogin();
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// hasMessage matches by id and room. Its four-argument form also matches the mime type and
		// time.
		assertFalse(db.hasMessage("1", "room1"));
		db.saveMessage(message("1", "明天春游"));
		db.saveMessage(message("2", "记得带水"));
		assertTrue(db.hasMessage("1", "room1"));
		assertTrue(db.hasMessage("2", "room1", "text", "2016-09-01 08:00:02"));
		assertFalse(db.hasMessage("2", "room2"));

		// With a limit of 1, only the second saved message comes back.
		List<MessageInfo> read = db.queryMessages("room1", 1);
		assertEquals(1, read.size());
		assertEquals("记得带水", read.get(0).getBody());
		MessageInfo first = db.queryMessages("room1", 5).get(0);
		first.setEx1("http://www.media-host.example/a.jpg");
		// The changed ex1 is written back to the stored message and read back from a new query.
		db.modefyOneMessage(first);
		assertEquals("http://www.media-host.example/a.jpg", db.queryMessages("room1", 5).get(0).getEx1());

		// MessageBean is kept through storeMessage and found with isExistsMessage, separately from
		// the MessageInfo calls above.
		MessageBean old = new MessageBean();
		old.setMessageId("m7");
		old.setRoomid("room1");
		old.setText("你好");
		assertFalse(db.isExistsMessage("m7", "room1"));
		db.storeMessage(old);
		assertTrue(db.isExistsMessage("m7", "room1"));

		// City rows are looked up by parent id and by their own id. An unknown id gives null.
		assertEquals("广州市", db.queryCityByPid("2").get(0).getFname());
		assertEquals("湖北省", db.queryCityById("3").getFname());
		assertNull(db.queryCityById("999"));
		db.closeDB();
	}
}
