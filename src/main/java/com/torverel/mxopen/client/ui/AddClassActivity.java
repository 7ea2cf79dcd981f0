package com.torverel.mxopen.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;

import org.json.JSONObject;

/**
 * Lets the user name a new class and creates it on the server for the current child's tid. A click
 * on save reads the name, shows progress and runs AddClassTask, whose background thread calls
 * addClasses. addClasses sends the request synchronously and posts the reply string, or null, to
 * handler, which runs doResult on the main thread to hide progress and report the outcome. cname
 * and sid are shared fields, set before the task starts.
 */
public class AddClassActivity extends LemiActivity {
    private String cname,sid;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage and doResult
     * run there and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doResult(msg);
		}
	};
	
    class AddClassTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			addClasses(getApp().getCurChild().getTid(),sid,
					cname);
			return null;
		}
	}
    private void doResult(Message msg) {
		hideProgress();
		if(msg != null && msg.what == 1) {
			if(msg.obj == null) {
				showDialogOneWithClose(this, getString(R.string.prompt_message), getString(R.string.class_add_failed));
			} else {
				try {
					JSONObject jo = new JSONObject((String)msg.obj);
					// Code "1022" closes the screen with no dialog and no result. Code "0" returns
					// result code 1 with the new classid as cid plus cname. Any other code, a null
					// reply or unparsable JSON shows the failure dialog.
					if("1022".equals(jo.getString("code"))){
						finish();
						overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
					} else if("0".equals(jo.getString("code"))) {
						Intent i = new Intent(this, ClassesActivity.class);
						String cid = jo.optString("classid");
						i.putExtra("cid", cid);
						i.putExtra("cname", cname);
						setResult(1, i);
						showDialogOneWithClose(this, getString(R.string.prompt_message), getString(R.string.class_add_successfully));
					} else {
						showDialogOneWithClose(this, getString(R.string.prompt_message), getString(R.string.class_add_failed));
					}
				} catch (Exception ex) {
					LogUtil.d("lemi", "add class", ex);
					showDialogOneWithClose(this, getString(R.string.prompt_message), getString(R.string.class_add_failed));
				}
			}
		}
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_class);
        sid = getIntent().getStringExtra("sid");
        setBackEvent();
        setAddEvent();
        setGuestureEvent(this, R.id.parentframe);
    }
	
	private void setAddEvent(){
		final Button add = (Button)findViewById(R.id.class_save);
		if(add != null ){
			add.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					final EditText nameTxt = (EditText) findViewById(R.id.class_add_name);
					cname = nameTxt.getText().toString();
					// Blank names never reach the server; the toast is the only feedback, and no
					// progress dialog is opened.
					if(Util.isBlank(cname)){
						Util.toast(R.string.enter_class_name_hint);
					} else { 
						showProgress(AddClassActivity.this, getString(R.string.class_creating));
						new AddClassTask().execute();
					}				
				}
			});
		}
	}
	
	private void addClasses(String tid, String sid, String cname) {
		JsonRequest req=new JsonRequest();
		req.put("cmd", "25");
		req.put("action", "2");
		req.put("tid", tid);
		req.put("cid", getApp().getCid());
		req.put("sid",sid);
		req.put("cname",cname);
		String content=null;
		try {
			content=sendRequestToServer(this,req);
		} catch (Exception e) {
			LogUtil.d("lemi","addClasses",e);
		}
		// Posts what=1 whether or not the send threw, so doResult still runs and dismisses the
		// progress dialog, with null content leading to the failure dialog.
		Message mess=handler.obtainMessage();
		mess.what=1;
		mess.obj=content;
		handler.sendMessage(mess);	
	}
}
