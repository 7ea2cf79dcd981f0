/*
 * Lets the user set a new password after typing back a code that this screen generated and sent
 * through the server. Tapping the get-code button stores a new code from Util.getAuthCode in
 * authCode and posts it, addressed by the account's cid. The save button then checks the typed
 * code against authCode and the two password fields against each other, and only then posts the
 * change request. A "0" reply code shows a toast and leaves the screen, and any other reply or a
 * network error shows a dialog. A checkbox switches both fields between masked and visible text,
 * and each field's clear icon shows only while it holds non-blank text.
 */
package com.torverel.mxopen.client.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norneren.client.MyRequest;
import com.norneren.client.VolleyInterface;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ChangPasswordActivity extends LemiActivity implements OnClickListener {
	/**
	 * Used both as the log tag and as the request tag passed to MyRequest.
	 */
	private String TAG = "ChangPasswordActivity";
	private EditText mNewPassword, mConfirmPassword;
	/**
	 * Holds the code from the most recent get-code tap and is null until the first one, so only
	 * the latest code can pass the save check.
	 */
	private String authCode;
	private Button mGetCode;
	private ImageView mDeleteNewPassword, mDeleteConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changpassword);
		setBackEvent();
		setSaveEvent();
		// setShowPwdEvent must run before setDeleteEvent because it assigns mNewPassword and
		// mConfirmPassword, which setDeleteEvent attaches watchers to; swapping them throws a
		// NullPointerException.
		setShowPwdEvent();
		setGetCodeEvent();
		setDeleteEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.mainframe);
	}

	/**
	 * 保存数据
	 */
	private void setSaveEvent() {
		Button save = (Button) findViewById(R.id.chang_save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = getItemText(R.id.chang_code);
				if (code == null || code.length() == 0) {
					Util.toast(R.string.enter_vcode);
					return;
				}
				// Fails when no code was requested yet, when the typed code differs, or when the
				// stored code is shorter than six characters; a typed "12345" matching a stored
				// "12345" still fails on length.
				if (authCode == null || !authCode.equals(code) || authCode.length()<6) {
					Util.toast(R.string.vcode_error);
					return;
				}
				String newPw = getEditText(R.id.chang_new);
				String confirmPw = getEditText(R.id.chang_confirm);
				// Checks run in order (code, blank new, blank confirm, mismatch), so only the
				// first failing check's message appears.
				if (Util.isBlank(newPw)) {
					Util.toast(R.string.chang_new_empty);
					return;
				}
				if (Util.isBlank(confirmPw)) {
					Util.toast(R.string.chang_confirm_empty);
					return;
				}
				if (!newPw.equals(confirmPw)) {
					Util.toast(R.string.chang_dismatch);
					return;
				}
				// Nothing is sent when checkNetState returns false.
				if (checkNetState()) {
					saveData();
				}
			}
		});
	}
	
	/**
	 * 将数据上传到服务器
	 */
	private void saveData() {
		// Both the success and the error listener hide the progress indicator, so every outcome of
		// the request ends it.
		showProgress(true);
		// Given a non-null JSON body, Volley's JsonObjectRequest sends a POST, and its listeners
		// are called on the main thread.
		JSONObject jo = doSave().getJsonObject();
		JsonObjectRequest req = new JsonObjectRequest(
				"https://server.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
						showDialogOne(ChangPasswordActivity.this, getString(R.string.prompt_message), getString(R.string.chage_password_failed));
					}
				});
		// The request starts only once it is added to the app's queue.
		getApp().addToRequestQueue(req);
	}

	/**
	 * 构建修改密码的请求
	 */
	public JsonRequest doSave() {
		String newPwd = getEditText(R.id.chang_new);
		JsonRequest jo = new JsonRequest();
		jo.put("cmd", "8");
		jo.put("action", "3");
		jo.put("tid", "0");
		jo.put("cid", getApp().getCid());
		jo.put("pwd", newPwd);
		jo.put("newPwd", newPwd);
		return jo;
	}

	/**
	 * 状态返回处理
	 * @param jo
	 */
	private void doResult(JSONObject jo) {
		try {
			// A reply without "code" throws here and is only logged, so no toast or dialog appears
			// and the screen stays open.
			String code = jo.getString("code");
			if ("0".equals(code)) {
				Toast.makeText(this, R.string.chage_password_successfully, Toast.LENGTH_LONG).show();
				// Leaves the screen only after a successful change.
				onBackPressed();
			} else {
				showDialogOne(this, getString(R.string.prompt_message), getString(R.string.chage_password_failed));
			}
		} catch (Exception e) {
			LogUtil.d("lemi", "change pwd", e);
		}
	}

	/**
	 * 设置编辑框的密码可见
	 */
	private void setShowPwdEvent() {
		// Declared final so the listener below can read its checked state, which has already
		// toggled by the time onClick runs.
		final CheckBox showpwd = (CheckBox) findViewById(R.id.chang_show);
		mNewPassword = (EditText) findViewById(R.id.chang_new);
		mConfirmPassword = (EditText) findViewById(R.id.chang_confirm);
		showpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showpwd.isChecked()) {
					mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	/**
	 * The activity itself handles this click; see onClick.
	 */
	private void setGetCodeEvent() {
		mGetCode = (Button) findViewById(R.id.btn_getCode);
		mGetCode.setOnClickListener(this);
	}

	private void setDeleteEvent() {
		mDeleteNewPassword = (ImageView) findViewById(R.id.iv_delete1);
		mDeleteConfirm = (ImageView) findViewById(R.id.iv_delete2);
		mDeleteNewPassword.setOnClickListener(this);
		mDeleteConfirm.setOnClickListener(this);
		
		mNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so a field of only spaces keeps the icon hidden; INVISIBLE
				// rather than GONE keeps the icon's space so the layout does not shift.
				if (mNewPassword.getText().toString().trim().length() > 0) {
					mDeleteNewPassword.setVisibility(View.VISIBLE);
				} else {
					mDeleteNewPassword.setVisibility(View.INVISIBLE);
				}
			}
		});
		mConfirmPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (mConfirmPassword.getText().toString().trim().length() > 0) {
					mDeleteConfirm.setVisibility(View.VISIBLE);
				} else {
					mDeleteConfirm.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getCode:
			doSendTask();
			break;
		case R.id.iv_delete1:
			// Clearing the text fires afterTextChanged, which hides this icon again.
			mNewPassword.setText("");
			break;
		case R.id.iv_delete2:
			mConfirmPassword.setText("");
			break;
		default:
			break;
		}   
	}

	private void doSendTask() {
		// Every tap replaces the stored code, even when the send later fails, so an earlier code
		// no longer passes.
		authCode = Util.getAuthCode();
		// The code is appended to the vcode_m string through the trailing %s.
		String content = String.format(getString(R.string.vcode_m) + "%s", authCode);
		JSONObject jo = doQuery(content).getJsonObject();

		// Both callbacks only show a toast; authCode is set whatever the outcome.
		MyRequest.requestPost("http://server.example/jsonclient", jo, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				Util.toast(R.string.vcode_send_successfully);
			}

			@Override
			public void onMyError(VolleyError error) {
				Util.toast(R.string.vcode_send_failed);
			}
		});
	}

	/**
	 * The "mobile" field carries the same cid value as "cid".
	 */
	private JsonRequest doQuery(String content) {
		JsonRequest jo = new JsonRequest();
		jo.put("cmd", "111");
		jo.put("action", "1");
		jo.put("tid", "0");
		jo.put("cid", getApp().getCid());
		jo.put("mobile", getApp().getCid());
		jo.put("content", content);
		return jo;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below, and logs the change-password event on every resume,
		// including returns from other screens.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my_changePassword);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
