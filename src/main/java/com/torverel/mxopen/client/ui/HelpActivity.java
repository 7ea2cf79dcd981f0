/*
 * Shows a bundled HTML help page in a WebView and offers a feedback button that opens
 * FeedbackActivity with a right-to-left slide. Gesture handling is attached to both the parent
 * frame and the WebView, and each resume logs the help analytics event.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description:帮助
 * @file HelpActivity.java
 */
public class HelpActivity extends LemiActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setBackEvent();
		setFeedbackEvent();
		loadHelp();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.webview);
	}

	/**
	 * @Description:设置反馈事件
	 * @return void
	 */
	private void setFeedbackEvent() {
		Button feedback = (Button) findViewById(R.id.btn_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
				// This is the same forward slide animation the password recovery screen uses.
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}
		});
	}
	/**
	 * @Description:加载帮助说明
	 * @return void
	 */
	private void loadHelp() {
		try {
			WebView web = (WebView) findViewById(R.id.webview);
			// The page is read from the app's assets folder, so no network is needed; any failure
			// while finding or loading the view is only logged.
			web.loadUrl("file:///android_asset/help.htm");
		} catch (Exception ex) {
			LogUtil.d("mx", ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my_problem);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
