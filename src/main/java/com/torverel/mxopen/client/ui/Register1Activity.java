/*
 * First registration step: checks the mobile number and the agreement checkbox, then opens
 * Register2Activity with request code 100. When a later step ends with result code 100, it passes
 * the returned password and the typed mobile back to its own caller, also with code 100, and
 * finishes. This lets the whole chain of register screens close in one pass. It also reports
 * resume, pause and a register event to Umeng analytics.
 */
package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

public class Register1Activity extends LemiActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		
		setBackEvent();
		initView();
	}
	
	private void initView(){
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.tv_agreement_link).setOnClickListener(this);
		// Checkbox clicks reach onClick but match no case; its state is only read in doNext.
		findViewById(R.id.cb_agreement).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		Class<?> cls=null;
		switch(view.getId()){
		case R.id.btn_next:
			doNext();
			break;
		case R.id.tv_agreement_link:
			cls=AgreementActivity.class;
		}
		// Only the agreement link sets cls, so the next button never starts a second screen here.
		if(cls!=null){
			Intent i=new Intent(this,cls);
			startActivity(i);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}
	
	private void doNext(){
		String mobile=getItemText(R.id.et_mobile);
		// Only the length is checked: exactly 11 characters, with no test for digits.
		if(mobile==null||mobile.length()!=11){
			showToast(this,getString(R.string.enter_phone_number));
			return;
		}
		CheckBox cb=(CheckBox) findViewById(R.id.cb_agreement);
		if(!cb.isChecked()){
			showToast(this,getString(R.string.please_read_and_agree_agreement));
			return;
		}
		Intent i = new Intent(this, Register2Activity.class);
		i.putExtra("mobile", mobile);
		startActivityForResult(i, 100);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		// The branch depends on the result code alone. The mobile is read again from the field
		// rather than taken from the returned data.
		if(resultCode==100){
			Intent i=new Intent();
			i.putExtra("password", data.getStringExtra("password"));
			i.putExtra("mobile", getItemText(R.id.et_mobile));
			setResult(100,i);
			finish();
		}
	}

	@Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
        // Logged on every resume, not only when the screen is first created.
        MobclickAgent.onEvent(this, UmengEventKey.register);
    }  
       
    @Override  
    protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);
    }  
}
