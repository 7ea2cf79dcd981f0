/*
 * Form for binding a card: the user enters a deputy mobile number, a 15-character IMEI typed or
 * scanned, and five key numbers that start as the app's cid and can be replaced from a picked
 * contact. Submitting validates the fields, then SendDataTask runs doModify off the main thread,
 * which posts a cmd "15" request synchronously and sends the raw reply through the Handler hand.
 * On the main thread doResult shows a toast, refreshes the children list on success, and the
 * screen is then left. currEdit carries the pressed contact button into onActivityResult.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.ui.ShopActivity;

import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.LemiService;
import com.norneren.client.service.handle.RefreshChildrenHandle;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class DeputyActivity extends LemiActivity {

    /**
     * Index of the contact button last pressed, 0 to 5; it indexes the target-field array in
     * onActivityResult, which lists fields in the same order as the buttons.
     */
    private int currEdit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deputy);
        setBackEvent();
        setAddEvent();
        setGuestureEvent(this, R.id.parentframe);
        setContactsButtonEvent();
        initMobile();
        setHelpEvent();
        setBuyEvent();
        setScanEvent();
    }

    //设置扫描按钮
    private void setScanEvent() {
        // The scan screen uses request code 100, but its result is recognised by result code 111.
        View btn = findViewById(R.id.iv_scan);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToast(DeputyActivity.this, getString(R.string.running), Toast.LENGTH_SHORT);
                Intent intent = new Intent(DeputyActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 100);

            }
        });
    }

    //设置购买监听
    private void setBuyEvent() {
        TextView btn = (TextView) findViewById(R.id.tv_buy);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop opens and this screen closes.
                startActivity(DeputyActivity.this, ShopActivity.class);
                finish();
            }
        });

    }

    //设置看不到二维码的监听
    private void setHelpEvent() {
        TextView btn = (TextView) findViewById(R.id.tv_imeihelp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DeputyActivity.this, IMEIHelpActivity.class);
            }
        });
    }

    //初始化部分手机号
    private void initMobile() {
        // Each of the five key fields starts with the app's cid when it is available.
        int[] edits = {R.id.phone_sos, R.id.phone_father,
                R.id.phone_mother, R.id.phone_home, R.id.phone_school};
        if (getApp() != null && getApp().getCid() != null) {
            for (int i : edits) {
                setEditText(i, getApp().getCid());
            }
        }
    }

    //设置常用号码的监听
    private void setContactsButtonEvent() {
        // Order matters: position i picks the field at the same position in onActivityResult, so
        // soskeyc fills phone_sos, key1c phone_father, key3c phone_mother, key2c phone_home, key4c
        // phone_school and contact the deputy number.
        int[] btns = {R.id.iv_soskeyc, R.id.iv_key1c, R.id.iv_key3c, R.id.iv_key2c, R.id.iv_key4c,
                R.id.contact
        };

        for (int i = 0; i < btns.length; i++) {
            final int currno = i;
            ImageView btn = (ImageView) findViewById(btns[currno]);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered here because the pick result arrives later in onActivityResult.
                    currEdit = currno;
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("vnd.android.cursor.dir/contact");
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            });

        }
    }

    //设置扫描结果处理
    private void doScanResult(String contents) {
        // Accepts only text of exactly 15 characters starting with "86"; 14 characters or another
        // prefix shows an error and leaves the field unchanged.
        if (contents == null || contents.length() != 15 || !contents.startsWith("86")) {//86开头
            showToast(getApplicationContext(), getString(R.string.imei_error));
        } else {
            setItemText(R.id.imei, contents);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan result is detected by result code 111 whatever the request code; if it has no
        // content it falls through to the contact handling below.
        if (resultCode == 111) {//扫一扫
            String contents = data.getStringExtra("content");
            if (contents != null) {
                doScanResult(contents);
                return;
            }
        }

        switch (requestCode) {
            case 0:
                // A contact was picked. Here we will just display it
                // to the user.
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // The activity manages this cursor's lifecycle, so it is not closed here,
                    // unlike the phones cursor below.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String hasPhone = c.getString(c.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

                        String phoneNumber = null;
                        // Only a "1" flag counts as having a phone number; the text is turned into
                        // "true" or "false" and parsed back.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            hasPhone = "true";
                        } else {
                            hasPhone = "false";
                        }
                        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        if (Boolean.parseBoolean(hasPhone)) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contactId}, null);
                            // Only the first number of the contact is taken; the loop breaks after
                            // one row.
                            while (phones.moveToNext()) {
                                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                break;
                            }
                            phones.close();
                        }
                        // Dashes and spaces are stripped, e.g. "12-34 56" becomes "123456"; the
                        // check needs the first one past position 0.
                        if (null != phoneNumber && phoneNumber.indexOf("-") > 0) {
                            phoneNumber = phoneNumber.replaceAll("-", "");
                        }
                        if (null != phoneNumber && phoneNumber.indexOf(" ") > 0) {
                            phoneNumber = phoneNumber.replaceAll(" ", "");
                        }
                        // Same order as the contact buttons; with no number found, the chosen
                        // field is set to null.
                        int[] btns = {R.id.phone_sos, R.id.phone_father,
                                R.id.phone_mother, R.id.phone_home, R.id.phone_school,
                                R.id.deputy_number};
                        int editid = btns[currEdit];
                        setEditText(editid, phoneNumber);
                    }
                }
                break;
        }
    }

    //设置添加代人卡
    private void setAddEvent() {
        // Checks the mobile format first, then the IMEI, then the network; progress is shown
        // before the task and cleared in doResult.
        Button add = (Button) findViewById(R.id.deputy_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = getEditText(R.id.deputy_number);
                if (!Util.checkMobile(value)) {
                    showDialogOne(DeputyActivity.this,
                            getString(R.string.prompt_message),
                            getString(R.string.stucard_phone_number_format_error));
                    return;
                }
                String imei = getEditText(R.id.imei);
                if (Util.isBlank(imei) || imei.length() != 15 || !imei.startsWith("86")) {
                    showDialogOne(DeputyActivity.this,
                            getString(R.string.prompt_message), getString(R.string.please_enter_imei_86_15));
                    return;
                }
                if (checkNetState()) {
                    showProgress(true);
                    new SendDataTask(DeputyActivity.this, "2").execute();
                }
            }
        });
    }

    //提交逻辑
    private void doModify() {
        // Runs on the background thread. The reply text, or null if sending threw, goes in a
        // message with what 3 for hand.
        Message mess = hand.obtainMessage();
        mess.what = 3;

        JsonRequest req = new JsonRequest();
        req.put("cmd", "15");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("imei", getEditText(R.id.imei));
        req.put("tmobile", getEditText(R.id.deputy_number));
        req.put("key0", getEditText(R.id.phone_sos));//sos key
        req.put("key1", getEditText(R.id.phone_father));//key1
        // key2 is read from the home field and key3 from the mother field, matching the key2c and
        // key3c contact buttons rather than the on-screen order.
        req.put("key2", getEditText(R.id.phone_home));   //key2
        req.put("key3", getEditText(R.id.phone_mother));//key3
        req.put("key4", getEditText(R.id.phone_school));//key4
        String content = null;
        try {
            content = sendRequestToServer(this, req);
        } catch (Exception e) {
            LogUtil.d("lemi", "domodify", e);
        }
        mess.obj = content;
        // hand was created on the main thread, so doResult runs there.
        hand.sendMessage(mess);
    }

    //处理返回结果
    private void doResult(Message msg) {
        // A null reply, a non-"0" code or an unparsable reply all show the failure toast; success
        // starts a RefreshChildrenHandle task through LemiService.
        showProgress(false);
        if (msg != null) {
            if (msg.obj == null) {
                showToast(this, getString(R.string.bind_stucard_failed));
            } else {

                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    if ("0".equals(json.getString("code"))) {
                        showToast(this, getString(R.string.bind_stucard_successfully));
                        RefreshChildrenHandle rph = new RefreshChildrenHandle();
                        LemiService.newTask(rph);
                    } else {
                        showToast(this, getString(R.string.bind_stucard_failed));
                    }
                } catch (Exception ex) {
                    LogUtil.d("lemi", "deputy add", ex);
                    showToast(this, getString(R.string.bind_stucard_failed));
                }
            }
        }
    }

    /**
     * Background task for the submit; the context argument is not kept.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {

        private String opertype;

        public SendDataTask(Context context, String opertype) {
            this.opertype = opertype;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... senddata) {
            // The network is checked again here; doModify runs only when it is available.
            if (!Util.isNetWorkAvailable(DeputyActivity.this)) {
                showDialogOne(DeputyActivity.this
                        , getString(R.string.network_anomaly)
                        , getString(R.string.disconnect_network_check));

            } else {
                try {
                    doModify();
                } catch (Exception ex) {
                    LogUtil.d("callout", "send", ex);
                }
            }
            return null;
        }
    }

    /**
     * Every message is handled alike regardless of its what value; after doResult it calls
     * onBackPressed, so the screen closes after either outcome.
     */
    private Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                doResult(msg);
                onBackPressed();
            } catch (Exception ex) {
                LogUtil.d("qqt", "login act handle", ex);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Analytics session calls are paired with the one in onPause, and each resume also counts
        // a page event.
        MobclickAgent.onEvent(this, UmengEventKey.my_card);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
