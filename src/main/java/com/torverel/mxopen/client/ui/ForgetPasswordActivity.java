/*
 * Collects a mobile number for password recovery and hands it to Register2Activity in
 * find-password mode. When that screen returns result code 100, the new password and the number
 * are passed back to the caller with the same code and this screen closes. Each resume also logs
 * the forgot analytics event.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

public class ForgetPasswordActivity extends LemiActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		setBackEvent();
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:// 下一步
			doNext();
			break;
		default:
			break;
		}
	}

	private void doNext() {
		String mobile = getItemText(R.id.et_mobile);
		// Only the length is checked: exactly 11 characters passes, so a 10-character entry shows
		// the hint toast and nothing is launched.
		if (mobile != null && mobile.length() == 11) {
			Intent i = new Intent(this, Register2Activity.class);
			i.putExtra("mobile", mobile);
			i.putExtra("findpassword", true);
			startActivityForResult(i, 100);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		} else {
			showToast(this, getString(R.string.enter_number_hint));
		}
	}
	// 重设了密码，然后返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code decides here, not the request code. The mobile sent back is re-read from
		// the input field, not taken from the reply.
		if (resultCode == 100) {
			Intent i = new Intent();
			i.putExtra("password", data.getStringExtra("password"));
			i.putExtra("mobile", getItemText(R.id.et_mobile));
			this.setResult(100, i);
			this.finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.forgot);

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
