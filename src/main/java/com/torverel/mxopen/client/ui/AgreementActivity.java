/*
 * Shows the agreement text from a bundled HTML asset in a WebView, with back and gesture handling,
 * and reports resume, pause and a screen event to Umeng analytics.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

public class AgreementActivity extends LemiActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		setBackEvent();
		setAgreementEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.webview);
	}

	private void setAgreementEvent() {
		try {
			WebView webview = (WebView) findViewById(R.id.webview);
			webview.loadUrl("file:///android_asset/agreement.htm");
		} catch (Exception ex) {
			LogUtil.d("mx", ex);
		}
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEvent(this, UmengEventKey.register_agreement);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
