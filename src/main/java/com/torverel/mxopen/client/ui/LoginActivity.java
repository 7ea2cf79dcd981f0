/*
 * Runs the manual login screen. Username and password are sent to the JSON endpoint through the
 * app's Volley queue, with the password MD5-encoded. On a success code, doResult stores the
 * session in LemiApp and LoginCache and saves the password under a per-user key. onLoginSuccess
 * then records or clears the remembered credentials and the auto-login flag, and opens
 * MySchoolActivity. initPassword reads those remembered values back on the next start. Register
 * and forgot-password screens can return credentials through onActivityResult, which fills the
 * fields in and logs in at once.
 */
package com.torverel.mxopen.client.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.leme.jf.client.ui.MySchoolActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.sea_monster.common.Md5;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

public class LoginActivity extends LemiActivity {
    private String TAG = "LoginActivity";
    private String mytoken = null;
    private String mUserName = null;
    private String mPassword = null;
    /**
     * This is the same preferences file LogoActivity reads, so the isAutoLogin flag written here
     * decides whether the next app start logs in without this screen.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private static int LOGIN_SUCCESS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        LogUtil.d(TAG, "oncreate");
        initPassword();
        setLoginEvent();
        setRegisterEvent();
        setForgetPasswordEvent();
    }

    private void setForgetPasswordEvent() {
        TextView forget = (TextView) this.findViewById(R.id.forget_password);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // Request code 100 is not checked on return; onActivityResult reacts only to a
                // result code of 100.
                startActivityForResult(intent, 100);
                LoginActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    private void initPassword() {
        // The fields are pre-filled only when the stored "spd" flag is exactly "1". An absent flag
        // (null default) or "0" leaves the fields empty and the box unchecked.
        if ("1".equals(DBparam.getParam(this, "spd", null))) {
            this.setItemText(R.id.login_username, DBparam.getParam(this, "un", ""));
            this.setItemText(R.id.login_password, DBparam.getParam(this, "mm", ""));
            this.setCheckbox(R.id.login_remember_password, true);
        } else {
            this.setCheckbox(R.id.login_remember_password, false);
        }

    }

    private void setLoginEvent() {
        Button login = (Button) this.findViewById(R.id.login_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String name = this.getEditText(R.id.login_username);
        String pwd = this.getEditText(R.id.login_password);
        // Either field being empty stops the request, so no progress dialog is left waiting for a
        // callback.
        if (name == null || name.length() == 0 || pwd == null || pwd.length() == 0) {
            Util.toast(R.string.name_and_password_no_empty);
        } else {
            // This progress dialog is hidden in both the success and the error callback of
            // login(name, pwd).
            this.showProgress(this, getString(R.string.loginning));
            login(name, pwd);
        }
    }

    private void setRegisterEvent() {
        View register = this.findViewById(R.id.login_register);
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, Register1Activity.class);
                startActivityForResult(intent, 100);
                LoginActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    // 点退出时触发
    @Override
    public void onBackPressed() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().logout();
        }
        // After the RongIM logout, back kills the whole process, so the app exits instead of
        // returning to a previous screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * The credentials are copied into mUserName and mPassword only when a response arrives.
     * doResult reads those fields, so they must be set before it is called.
     */
    private void login(final String userName, final String password) {
        JSONObject request = doLogin(userName, password).getJsonObject();
        LogUtil.d(TAG, "login request");
        JsonObjectRequest req = new JsonObjectRequest("http://api.service.example/jsonclient", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                LoginActivity.this.hideProgress();
                mUserName = userName;
                mPassword = password;
                // The JSONObject is turned into a string and then parsed again in doResult.
                LoginActivity.this.doResult(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginActivity.this.hideProgress();
                LoginActivity.this.showToast(LoginActivity.this.getApplicationContext(),
                        LoginActivity.this.getString(R.string.login_failed));
                LogUtil.d(TAG, error);
            }
        });
        this.getApp().addToRequestQueue(req);
    }

    private JsonRequest doLogin(String userName, String password) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "1");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", userName);
        // The username is sent as "cid" and the password as its MD5 encoding; the plain password
        // never goes into the request body.
        req.put("mm", Md5.encode(password));
        return req;
    }

    public void onLoginSuccess(String response) {

        // These values are read again from the input fields rather than from mUserName and
        // mPassword, so they reflect whatever the fields hold when the response arrives.
        this.getApp().setCid(this.getEditText(R.id.login_username));
        this.getApp().setPassword(this.getEditText(R.id.login_password));
        // Credentials are remembered only when getCheckbox returns "1". Otherwise the stored name
        // and password are blanked and "spd" is set to "0", which unchecks the box in initPassword
        // and turns auto-login off.
        if ("1".equals(this.getCheckbox(R.id.login_remember_password))) {
            saveLoginInfo(this.getApp().getCid(), this.getItemText(R.id.login_password), "1",
                    true);
        } else {
            saveLoginInfo("", "", "0", false);
        }


        Intent intent = new Intent(this, MySchoolActivity.class);
        intent.putExtra("resp", response);
        this.startActivityByIntent(intent);
    }

    /**
     * un, mm and spd go through DBparam, while isAutoLogin goes into the first_pref
     * SharedPreferences file, which LogoActivity.whereToGo reads.
     */
    private void saveLoginInfo(String un, String mm, String spd, boolean isautologin) {
        SharedPreferences preferences = this.getSharedPreferences(
                SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        DBparam.saveParam(this, "un", un);
        DBparam.saveParam(this, "mm", mm);
        DBparam.saveParam(this, "spd", spd);
        // The editor is only used for the auto-login flag; the DBparam values above are saved
        // separately.
        editor.putBoolean("isAutoLogin", isautologin).commit();
    }

    private void doResult(String response) {
        try {
            // Parsing comes before the length check, so a malformed body throws straight into the
            // catch. There it is only logged, with no toast shown, and the progress dialog is
            // already gone.
            JSONObject jo = new JSONObject(response);
            if (response != null && response.length() >= 2) {
                // Code "1002" means a wrong password, "0" and "1006" both count as success, and
                // any other code shows the generic failure toast.
                if ("1002".equals(jo.getString("code"))) {
                    this.showToast(this.getApplicationContext(),
                            this.getString(R.string.password_error));
                } else if ("0".equals(jo.getString("code"))
                        || "1006".equals(jo.getString("code"))) {
                    MobclickAgent.onProfileSignIn(mUserName);
                    LoginCache lc = new LoginCache();
                    lc.saveLogin(LemiApp.getInstance().getApplicationContext(), mUserName, response);
                    LemiApp.getInstance().setMy(new MyBean(jo));
                    LemiApp.getInstance().setCid(mUserName);

                    LemiApp.getInstance().requestLoginData(response);

                    // The password as typed is saved under "p" plus the username; for user "abc"
                    // the key is "pabc".
                    String key = "p" + mUserName;
                    DBparam.saveParam(this.getApplicationContext(), key, mPassword);
                    // onLoginSuccess runs only after LemiApp holds the new MyBean and cid.
                    this.onLoginSuccess(response);
                } else {
                    this.showToast(this.getApplicationContext(),
                            this.getString(R.string.login_failed));
                }
            } else {
                this.showToast(this.getApplicationContext(),
                        this.getString(R.string.login_failed));
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 100 triggers this; the returning screen must also put "mobile" and
        // "password" extras.
        if (resultCode == 100) {
            this.setEditText(R.id.login_username, data.getStringExtra("mobile"));
            this.setEditText(R.id.login_password, data.getStringExtra("password"));
            CheckBox checkBox = (CheckBox) this
                    .findViewById(R.id.login_remember_password);
            // Checking the box here means onLoginSuccess will remember these returned credentials
            // and switch auto-login on.
            checkBox.setChecked(true);
            // The keyboard is hidden before login() shows its progress dialog.
            hideImm();
            login();
        }
    }

    @Override
    protected void onResume() {// onResume是Activity(Fragment)进入onResume状态时自动调用。
        super.onResume();
        // Umeng analytics are paired here: onResume here matches onPause below, and a login event
        // is recorded on every resume.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.login);
    }

    @Override
    protected void onPause() {// onPause是Activity(Fragment)进入onPause状态时自动调用。
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
