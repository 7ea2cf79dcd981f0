/*
 * Shows the disclaimer text from a bundled HTML asset in a WebView under the disclaimer title,
 * with back and swipe handling, and reports each visit to the analytics service.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

public class DisclaimerActivity extends LemiActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.about_disclaimer);

		setBackEvent();
		setAgreementEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.webview);
	}

	private void setAgreementEvent() {
		try {
			WebView webview = (WebView) findViewById(R.id.webview);
			// If loading throws, the error is only logged and the page stays empty.
			webview.loadUrl("file:///android_asset/disclaimer.htm");
		} catch (Exception ex) {
			LogUtil.d("mx", ex);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.register_disclaimer); //免责声明
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
