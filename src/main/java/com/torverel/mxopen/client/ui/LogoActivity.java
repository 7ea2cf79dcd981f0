/*
 * Splash screen that starts the app's shared services and then decides where to go. It sets up
 * Util's context, the photo directory, the database and LemiService. It then sends a version check
 * and an advert request in parallel. Only the version check drives navigation: if there is an
 * update, UpdateManager takes over; otherwise whereToGo opens MySchoolActivity, runs an automatic
 * login with stored credentials, or starts SplashThread to show the guide or the login screen. The
 * advert reply fills rows and the logo image, and tapping the logo opens the first advert's URL.
 * The login flow here copies LoginActivity's, except that every failure leads to LoginActivity.
 */
package com.torverel.mxopen.client.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cc.leme.jf.client.ui.MySchoolActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jfeinstein.jazzyviewpager.LemeMainGuideActivity;
import com.norneren.client.MyRequest;
import com.norneren.client.VolleyInterface;
import com.norneren.client.db.DBHelper;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.LemiService;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.client.util.autoupdate.UpdateManager;
import com.torverel.mxopen.client.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.sea_monster.common.Md5;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoActivity extends LemiActivity {
    private UpdateManager mUpdateManager;
    /**
     * Filled by showData from the advert reply; each map holds id, logourl and outsideurl. It
     * stays null until that reply arrives, so taps on the logo do nothing before then.
     */
    public List<HashMap<String, String>> rows;
    private String TAG = "LogoActivity";
    private String mytoken = null;
    private String mUserName = null;
    private String mPassword = null;
    private ImageView mImageView;
    /**
     * Shared with LoginActivity; this file holds the isAutoLogin and isFirstIn flags.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private static int LOGIN_SUCCESS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.logo);
        mImageView = (ImageView) this.findViewById(R.id.iv_logo);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rows != null && !rows.isEmpty()) {
                    // Only the first advert entry is ever used for the link.
                    String outsideurl = rows.get(0).get("outsideurl");
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(outsideurl));
                    it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        LogoActivity.this.startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // no stock browser on this phone: any browser opens the page
                        it.setComponent(null);
                        LogoActivity.this.startActivity(it);
                    }
                }
            }
        });
        this.showLocalData(TAG);

        MobclickAgent.setDebugMode(true);
        // 禁止默认的页面统计方式，这样将不会再自动统计Activity。
        MobclickAgent.openActivityDurationTrack(false);

        // Util's context has to be set before the database and service code that follow can use
        // it.
        Util.setContext(this.getApplicationContext());
        this.initDirectory();
        //初始化数据库
        DBHelper.initDB(this);

        //启动LemiService
        Intent intent = new Intent(this.getApplicationContext(), LemiService.class);
        this.getApp().startService(intent);

        // Both requests are in flight at once; navigation depends only on the outcome of
        // checkUpdate, never on the advert.
        checkUpdate();
        loadingAD();

    }

    private void checkUpdate() {
        JSONObject request = checkVersion().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("https://api.service.example/jsonclient", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                LogoActivity.this.doResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure on the version check still moves the app on, as if no update
                // were available.
                LogoActivity.this.whereToGo();
                LogUtil.d(TAG, error);
            }
        });
        this.getApp().addToRequestQueue(req);
    }

    /**
     * With code "0", UpdateManager takes over and whereToGo is not called from here. Any other
     * code, or a missing mContent or dlUrl field, ends in whereToGo.
     */
    private void doResult(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) {
                LemiContext.updateContent = jo.getString("mContent");
                LemiContext.newVersionURL = jo.getString("dlUrl");
                mUpdateManager = new UpdateManager(LogoActivity.this, LemiContext.updateContent, LemiContext.newVersionURL);
                mUpdateManager.checkUpdateInfo(this);
                return;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e);
        }
        whereToGo();

    }

    private JsonRequest checkVersion() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "28");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", "0");
        req.put("edTime", "2015-11-26");
        // "ct" is LemiContext.HUBEI_FLAG for the Hubei build and "o" otherwise.
        if (LemiContext.forHubei) {
            req.put("ct", LemiContext.HUBEI_FLAG);
        } else {
            req.put("ct", "o");
        }
        return req;
    }

    /**
     * Three paths: an existing session goes straight to MySchoolActivity; the auto-login flag
     * saved by LoginActivity triggers login(); anything else falls back to the timed SplashThread.
     */
    public void whereToGo() {
        if (LemiApp.isLogin) {
            this.startNewActivity(this, MySchoolActivity.class);
        } else {
            SharedPreferences preferences = this.getSharedPreferences(
                    SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
            boolean isAutoLogin = preferences.getBoolean("isAutoLogin", false);
            if (isAutoLogin) {
                LogUtil.d(TAG, "autoLogin——start");
                // "mm" holds the password as typed by LoginActivity; doLogin hashes it again
                // before sending.
                login(DBparam.getParam(this, "un", ""), DBparam.getParam(this, "mm", ""));
            } else {
                new SplashThread().start();
            }
        }
    }

    private void login(final String userName, final String password) {
        JSONObject request = doLogin(userName, password).getJsonObject();
        LogUtil.d(TAG, "login request");
        JsonObjectRequest req = new JsonObjectRequest("http://api.service.example/jsonclient", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                LogoActivity.this.hideProgress();
                mUserName = userName;
                mPassword = password;
                LogoActivity.this.doResult(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogoActivity.this.hideProgress();
                // A network error during auto-login sends the user to the manual LoginActivity.
                LogoActivity.this.showToast(LogoActivity.this.getApplicationContext(),
                        LogoActivity.this.getString(R.string.login_faied_m));
                LogoActivity.this.startNewActivity(LogoActivity.this, LoginActivity.class);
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
        req.put("mm", Md5.encode(password));
        return req;
    }

    /**
     * Same code handling as LoginActivity.doResult, except that a wrong password, an unknown code
     * or a short body also opens LoginActivity. A parse exception is only logged and leaves the
     * logo screen showing.
     */
    private void doResult(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if (response != null && response.length() >= 2) {
                if ("1002".equals(jo.getString("code"))) {
                    this.showToast(this.getApplicationContext(),
                            this.getString(R.string.password_error));
                    this.startNewActivity(this, LoginActivity.class);
                } else if ("0".equals(jo.getString("code"))
                        || "1006".equals(jo.getString("code"))) {
                    MobclickAgent.onProfileSignIn(mUserName);
                    LoginCache lc = new LoginCache();
                    lc.saveLogin(LemiApp.getInstance().getApplicationContext(), mUserName, response);
                    LemiApp.getInstance().setMy(new MyBean(jo));
                    LemiApp.getInstance().setCid(mUserName);

                    LemiApp.getInstance().requestLoginData(response);

                    String key = "p" + mUserName;
                    DBparam.saveParam(this.getApplicationContext(), key, mPassword);
                    this.onLoginSuccess(response);
                } else {
                    this.showToast(this.getApplicationContext(),
                            this.getString(R.string.login_failed));
                    this.startNewActivity(this, LoginActivity.class);
                }
            } else {
                this.showToast(this.getApplicationContext(),
                        this.getString(R.string.login_faied_m));
                this.startNewActivity(this, LoginActivity.class);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, e);
        }
    }

    /**
     * The session values come from mUserName and mPassword, set in the response callback, because
     * this screen has no input fields.
     */
    public void onLoginSuccess(String response) {
        this.getApp().setCid(mUserName);
        this.getApp().setPassword(mPassword);

        final Intent intent = new Intent(this, MySchoolActivity.class);
        intent.putExtra("resp", response);
        // the logo stays two seconds, without holding up the main thread
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivityByIntent(intent);
            }
        }, 2000);
    }

    private void initDirectory() {
        // The directory sits under the external storage root. mkdir creates only this last level
        // and its return value is not checked, so PHOTO_PATH is set whether or not creation
        // succeeds.
        String path = Environment.getExternalStorageDirectory() + "/jf-mixin";
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
                this.getApp().setPHOTO_PATH(path);
            } else {
                this.getApp().setPHOTO_PATH(path);

            }
        } catch (Exception ex) {
            LogUtil.d("qqt", "create photopath", ex);
        }
    }

    @Override
    protected void onResume() {// onResume是Activity进入onResume状态时自动调用。
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.home);
    }

    @Override
    protected void onPause() {// onPause是Activity进入onPause状态时自动调用。
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadingAD() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://api.service.example/jsonclient", request, TAG,
                new VolleyInterface() {
                    // A failed advert request is only logged; the logo keeps its layout image and
                    // rows stays null.
                    @Override
                    public void onMySuccess(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        LogoActivity.this.showData(response.toString());
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error);
                    }
                });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "78");
        req.put("action", "1");
        req.put("cid", this.getApp().getCid());
        req.put("tid", "0");
        // The advert query always sends the current cid, which may still be unset on a first
        // start.
        req.put("appedition", "3");
        return req;
    }

    //handling the received data
    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // Only code "0" changes anything. With a non-empty body, rows is rebuilt, the first
            // logo is shown and the reply is cached. With an empty or missing body, rows becomes
            // an empty list. Other codes leave rows as it was.
            if ("0".equals(jo.getString("code"))) {
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = this.parseRows(ja);
                    BitmapDisplayConfig config = LemiApp.getConfig();
                    config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.logo_head));
                    // If every body entry failed to parse, rows is empty and get(0) throws. The
                    // catch then logs it, and the reply is not cached.
                    LemiApp.getBitmapUtils().display(mImageView, rows.get(0).get("logourl"), config);
                    // The cache key combines TAG and the current cid, so each user has a separate
                    // saved reply.
                    this.saveToData(TAG + getApp().getCid(), response);
                } else {
                    rows = this.parseRows(null);
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    //Analysis of body
    private List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            // Each entry is parsed on its own, so one bad entry is logged and skipped. The list
            // can therefore be shorter than the JSON array.
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    // The server field "logurl" is stored under the key "logourl", which showData
                    // reads.
                    hash.put("logourl", json.getString("logurl"));
                    hash.put("outsideurl", json.getString("outsideurl"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
        }
        return listvalue;
    }

    /**
     * Runs off the main thread so the sleep does not block the UI. The first launch waits 2700 ms,
     * and later launches wait 2000 ms.
     */
    private class SplashThread extends Thread {
        @Override
        public void run() {
            SharedPreferences preferences = LogoActivity.this
                    .getSharedPreferences(SHAREDPREFERENCES_NAME,
                            Context.MODE_PRIVATE);
            boolean first = preferences.getBoolean("isFirstIn", true);
            long splashDelayed = first ? 2700 : 2000;

            //for activity splash
            try {
                Thread.sleep(splashDelayed);
            } catch (InterruptedException e) {
                LogUtil.d("mx", e);
            }
            if (first) {
                // isFirstIn is cleared before the guide starts, so the guide appears only on the
                // first launch; after that the splash leads to LoginActivity.
                preferences.edit().putBoolean("isFirstIn", false).commit();
                LogoActivity.this.startNewActivity(LogoActivity.this,
                        LemeMainGuideActivity.class);

            } else {
                LogoActivity.this.startNewActivity(LogoActivity.this,
                        LoginActivity.class);
            }
        }
    }
}
