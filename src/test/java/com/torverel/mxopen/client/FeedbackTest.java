/*
 * Robolectric checks of help and feedback: the help page, feedback threads and their newest-first
 * order, pull-to-refresh, replies inside a thread, message date formatting, and refusing blank
 * feedback. setUp logs in a fresh account before every test. threads opens the thread list and
 * waits for its adapter, and sendFeedback goes through FeedbackActivity and hands its result back
 * to the list. Each adapter holds a header and a footer row around the content, which is why
 * counts are the number of items plus two and rowText shifts positions by one.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.drag;
import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.giveBack;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.tapRow;
import static com.torverel.mxopen.client.AppDriver.type;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.ui.AdviceActivity;
import cc.leme.jf.client.ui.AdviceReplyActivity;

import com.norneren.client.util.Util;
import com.torverel.mxopen.client.ui.FeedbackActivity;
import com.torverel.mxopen.client.ui.HelpActivity;
import com.torverel.mxopen.client.ui.LemiApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FeedbackTest {

	@Before
	public void setUp() throws Exception {
		logIn(newNumber());
	}

	private static ListView list(android.app.Activity a) {
		return a.findViewById(R.id.listview);
	}

	/** The texts of the list's rows, the header and footer left out. */
	private static String rowText(ListView list, int row, int id) {
		// Row 0 maps to adapter position 1 because position 0 is the header; views are built fresh
		// with a null convertView.
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(id)).getText().toString();
	}

	private AdviceActivity threads() {
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		// The adapter is set only after the threads have loaded, so it is null right after setup.
		waitUntil("the threads", () -> list(advice).getAdapter() != null);
		return advice;
	}

	private void sendFeedback(AdviceActivity advice, String text) {
		tap(advice, R.id.btn_new);
		FeedbackActivity feedback = follow(FeedbackActivity.class);
		type(feedback, R.id.et_content, text);
		tap(feedback, R.id.btn_send);
		// The feedback screen finishes only once sending succeeds; giveBack then returns its
		// result to the thread list.
		waitUntil("the feedback to be sent", feedback::isFinishing);
		giveBack(advice, feedback);
	}

	@Test
	public void helpShowsItsPageAndOpensFeedback() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Help loads a page bundled in the app's assets.
		assertEquals("file:///android_asset/help.htm", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		tap(help, R.id.btn_feedback);
		follow(FeedbackActivity.class);
	}

	@Test
	public void feedbackStartsAThreadThatTheListShowsNewestFirst() throws Exception {
		AdviceActivity advice = threads();
		assertEquals(advice.getString(R.string.your_advice_is_our_progressive_power),
				((TextView) advice.findViewById(R.id.empty_text)).getText().toString());
		sendFeedback(advice, "定位不准");
		// One thread gives 3 adapter rows (header, thread, footer), and two threads give 4.
		waitUntil("the new thread", () -> list(advice).getAdapter().getCount() == 3);
		sendFeedback(advice, "希望增加计步");
		waitUntil("the second thread", () -> list(advice).getAdapter().getCount() == 4);
		assertEquals("希望增加计步", rowText(list(advice), 0, R.id.tv_content));
		assertEquals("定位不准", rowText(list(advice), 1, R.id.tv_content));

		// a thread sent from elsewhere shows after pulling the list down
		AppDriver.send(new JSONObject().put("cmd", "9").put("action", "2").put("tid", "0")
				.put("cid", LemiApp.getInstance().getCid()).put("content", "网页上提的问题"));
		// The list only picks up the new thread after being pulled down; the count then reaches 5
		// and the new thread is first.
		drag(list(advice), 5, 300);
		waitUntil("the refreshed list", () -> list(advice).getAdapter().getCount() == 5);
		assertEquals("网页上提的问题", rowText(list(advice), 0, R.id.tv_content));
	}

	@Test
	public void threadShowsTheServiceReplyAndTakesTheUsersReply() throws Exception {
		AdviceActivity advice = threads();
		sendFeedback(advice, "手环连不上");
		waitUntil("the thread", () -> list(advice).getAdapter().getCount() == 3);
		// Takes the newest thread's id from the activity's rows maps and adds a service reply to
		// it on the server.
		server().replyAsService(advice.rows.get(0).get("id"), "请先打开蓝牙");
		tapRow(list(advice), 1);
		AdviceReplyActivity thread = follow(AdviceReplyActivity.class);
		// Four rows are the header, the user's message, the service reply and the footer.
		waitUntil("the messages", () -> list(thread).getAdapter() != null && list(thread).getAdapter().getCount() == 4);
		assertEquals("手环连不上", rowText(list(thread), 0, R.id.tv_content));
		assertEquals("请先打开蓝牙", rowText(list(thread), 1, R.id.tv_content));
		// tv_accesstype tells where a message came from: get_from_web for the service reply and
		// get_from_client for the user's own.
		assertEquals(thread.getString(R.string.get_from_web), rowText(list(thread), 1, R.id.tv_accesstype));

		// A whitespace-only reply is not sent, so the progress bar stays invisible.
		type(thread, R.id.chat_text, "   ");
		tap(thread, R.id.chat_send);
		assertEquals(View.INVISIBLE, thread.findViewById(R.id.pb_refresh).getVisibility());
		type(thread, R.id.chat_text, "好的，谢谢");
		assertEquals(View.VISIBLE, thread.findViewById(R.id.chat_send).getVisibility());
		tap(thread, R.id.chat_send);
		waitUntil("the reply in the thread", () -> list(thread).getAdapter().getCount() == 5);
		assertEquals("好的，谢谢", rowText(list(thread), 2, R.id.tv_content));
		assertEquals(thread.getString(R.string.get_from_client), rowText(list(thread), 2, R.id.tv_accesstype));
	}

	@Test
	public void aMessageFromTheSameDayOfAnEarlierMonthShowsItsDate() {
		// Builds a timestamp one month back at 10 o'clock, keeping the current minutes.
		// Util.strToDate with 0 must render it as month-day and time rather than shortening it,
		// even though the day of the month equals today's.
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		monthAgo.set(Calendar.HOUR_OF_DAY, 10);
		String opertime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(monthAgo.getTime());
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(monthAgo.getTime()), Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm"));
	}

	@Test
	public void blankFeedbackIsRefused() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.et_content, "  ");
		tap(feedback, R.id.btn_send);
		waitForToast(feedback.getString(R.string.please_enter_feedback));
		// A refused blank message leaves the screen open and sets no result.
		assertFalse(feedback.isFinishing());
		assertNull(shadowOf(feedback).getResultIntent());
	}
}
