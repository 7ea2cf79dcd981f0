/*
 * Second step: makes a verification code on the device, sends it by SMS through an HTTP gateway in
 * the background, and compares the user's entry with it. onCreate shows progress and starts
 * SendDataTask. doTask runs on the worker thread, stores the code in authCode, calls the gateway
 * and posts what 1 or 2 to hand. hand clears the progress and shows the outcome on the main
 * thread. A matching code opens FindPasswordActivity or Register3Activity, depending on the
 * "findpassword" extra, and forwards the mobile.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Register2Activity extends LemiActivity implements View.OnClickListener {

	/**
	 * Written on the worker thread and read in doNext. While it is null, every entry is rejected
	 * as wrong.
	 */
	private String authCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		
		setBackEvent();
		
		initView();
		
		showProgress(true);
		new SendDataTask().execute();
	}
	
	private void initView(){
		findViewById(R.id.btn_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_next:
			doNext();
			break;
		}
	}
	
	private void doNext(){
		String code=getItemText(R.id.et_code);
		// The entry must be exactly 6 characters before it is compared.
		if(code==null||code.length()!=6){
			showToast(this,getString(R.string.enter_vcode));
			return;
		}
		if(authCode==null||!authCode.equals(code)){
			showToast(this,getString(R.string.vcode_error));
			return;
		}
		Intent i=null;
		// Defaults to false, so without the extra the normal registration path is taken.
		boolean findpwd=getIntent().getBooleanExtra("findpassword", false);
		if(findpwd){
			i=new Intent(this,FindPasswordActivity.class);
		}else{
			i = new Intent(this, Register3Activity.class);
		}
		i.putExtra("mobile", getIntent().getStringExtra("mobile"));
		startActivityForResult(i, 100);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	private void doTask() throws UnsupportedEncodingException{
		// Assigned before the send, so it is set whatever the gateway answers.
		authCode=Util.getAuthCode();
		// sends the generated code to the entered number by SMS
		String url = String.format("http://203.0.113.10:8180/Service.asmx/SendMessage?Id=YOUR_SMS_ID&Name=YOUR_SMS_ACCOUNT&Psw=YOUR_SMS_PASSWORD_1%sYOUR_SMS_PASSWORD_2&Message=验证码:%s&Phone=%s&Timestamp=0","%20",authCode, URLEncoder.encode(getIntent().getStringExtra("mobile"), "UTF-8"));
		String str=Util.getStringFromNetInterface(url);
		// The reply text is wrapped as a stream because getStateFromNetInterface reads an
		// InputStream.
		InputStream is=new ByteArrayInputStream(str.getBytes());
		Message mess = hand.obtainMessage();
		int state=Util.getStateFromNetInterface(is);
		// A state of 1 maps to what 1; any other value maps to what 2, the failure toast.
		if(state==1){
			mess.what = 1;
			LogUtil.v("ddd", "sucess");
		}else{
			mess.what = 2;
		}
		hand.sendMessage(mess);
	}
	
	private void doResult(Message msg){
		showProgress(false);
		// Progress is cleared in every case, but a toast appears only when checkNetState passes.
		if(checkNetState()){
			if(msg.what == 1){
				showToast(this, getString(R.string.vcode_send_successfully));
			}else{
				showToast(this, getString(R.string.vcode_send_failed));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		// Forwards the password from the later step so each register screen can unwind in turn.
		if(resultCode==100){
			Intent i=new Intent();
			i.putExtra("password", data.getStringExtra("password"));
			setResult(100,i);
			finish();
		}
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch views.
	 */
	private Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				doResult(msg);
			} catch (Exception ex) {
				LogUtil.d("mx", "announce handle",ex);
			}
		}
	};
	
	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try{
				doTask();
			}catch(Exception ex){
				LogUtil.d("login", "send",ex);
				// Posting 2 on any exception makes sure the progress indicator is still dismissed.
				hand.sendEmptyMessage(2);
			}
			return null;
		}

	}
}
