/*
 * Base screen that other activities extend, bundling helpers they share: typed view lookups by id,
 * progress and alert dialogs, blocking JSON posts over HTTP, a swipe-to-close gesture,
 * slide-animated navigation, locally cached data, photo paths and analytics. onCreate must run
 * before touch handling, since onTouch forwards every event to the gesture detector created there
 * and onFling may then finish the screen. Dialog state is shared: pd is built once and reused,
 * while baseAlertDialogUtil is replaced on each alert call. Cached text is written by saveToData
 * under the raw tag but read by showLocalData under the tag plus the app's cid, then passed to the
 * overridable showData hook.
 */
package com.torverel.mxopen.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jf.component.calender.MxCalender;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/* 基础Activity */
public class LemiActivity extends Activity implements View.OnTouchListener,
        GestureDetector.OnGestureListener {


    public final int CUSTOM_DIALOG = 0;
    public final int DEFAULT_DIALOG = 1;

    /**
     * Name of the private preferences file read and written by getDonePhotoUrl and
     * setDonePhotoUrl.
     */
    private static final String APP_SHARE = "mxopen";
    private static final String KEY_DONEPHOTOURL = "donePhotoUrl";
    AlertDialogUtil baseAlertDialogUtil;

    /**
     * Operation codes are kept as decimal strings, one per action; this class does not read them
     * itself.
     */
    public static final String QUERY = "1";
    public static final String ADD = "2";
    public static final String MODIFY = "3";
    public static final String REMOVE = "4";
    public static final String RETURN = "5";
    public static final String PAY = "6";// 支付
    public static final String RING = "7";// 通知老师拨打电话
    
    public final static String SLEEP = "0";// 休眠
    public final static String WAKEUP = "1"; // 服务
    

    protected static final String SUCC = "0";// 成功
    private Context context;

    protected ProgressDialog pd;
    public List<HashMap<String, String>> rows;

    public static final int REFRESH_FAILED = -100;

    protected final int NONE = 0;
    protected final int HOME = 1;// 主页
    protected final int MYQQT = 2;// 我的趣亲通
    protected final int MOBILEMENU = 3; // 更多

    protected boolean isFresh = false;
    protected boolean isDownFresh = false;
    protected boolean isUpFresh = false;



    /**
     * Paging state for list screens: rows collected so far and the current page, numbered from 1.
     */
    protected List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
    protected View mLoadingView;
    protected int mPageNum = 1;

    /**
     * Request code that startCalender(Context) passes to startActivityForResult, so the result can
     * be matched against it.
     */
    protected final static int DATE_CALENDEER = 365;

    /**
     * 每页请求记录条数
     */
    protected final static int PAGE_ROWS = 25;

    /** 手势控制 */
    private GestureDetector mGestureDetector;
    /**
     * Thresholds read by onFling: the distance is in pixels along X.
     */
    private int minFlingDistance = 120;
    private int minVelocity = 0;

    public int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-argument constructor makes this activity the gesture listener; onTouch
        // dereferences mGestureDetector, so it has to be built here.
        mGestureDetector = new GestureDetector(this);
        // 测试模式,调试使用
        MobclickAgent.setDebugMode(true);
        // 关闭Activity自带的页面统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    public void setActivity(Context context) {
        this.context = context;
    }

    public void setButtonText(int id, String str) {
        Button btn = (Button) findViewById(id);
        btn.setText(str);
    }

    public String getButtonText(int id) {
        Button btn = (Button) findViewById(id);
        return btn.getText().toString();
    }

    public void setRadiobox(int id, boolean checked) {
        RadioButton rb = (RadioButton) findViewById(id);
        rb.setChecked(checked);
    }

    public void setCheckbox(int id, boolean flag) {
        CheckBox cb = (CheckBox) findViewById(id);
        cb.setChecked(flag);
    }

    /**
     * Returns the state as a "1"/"0" string rather than a boolean.
     */
    public String getCheckbox(int id) {
        CheckBox cb = (CheckBox) findViewById(id);
        return cb.isChecked() ? "1" : "0";
    }

    public String getEditText(int id) {
        EditText et = (EditText) findViewById(id);
        return et.getText().toString();
    }

    public void clearEditTextFocus(int id) {
        final View et = findViewById(id);
        et.clearFocus();
    }

    /**
     * Falls back to nullrtn only for an exactly empty field; whitespace such as "  " is returned
     * as is, untrimmed.
     */
    public String getEditText(int id, String nullrtn) {
        EditText et = (EditText) findViewById(id);
        String val = et.getText().toString();
        if (!"".equals(val))
            return val;
        return nullrtn;
    }

    public void setEditText(int id, String str) {
        EditText et = (EditText) findViewById(id);
        et.setText(str);
    }

    /**
     * Changes only the left padding, copying the current top, right and bottom values back in.
     */
    public void setEditPaddingLeft(int id, int left) {
        EditText et = (EditText) findViewById(id);
        et.setPadding(left, et.getPaddingTop(), et.getPaddingRight(),
                et.getPaddingBottom());
    }

    /**
     * Delegates to the shared ImageLoader instance, which must already be configured before any
     * showImage call.
     */
    public void showImage(ImageView imageView, String url,
            DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Without options the loader's default display options apply.
     */
    public void showImage(View rootView, int imageId, String url) {
        ImageView imageView = (ImageView) rootView.findViewById(imageId);
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public void showImage(View rootView, int imageId, String url,
            DisplayImageOptions options) {
        ImageView imageView = (ImageView) rootView.findViewById(imageId);
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public void setItemText(View rootView, int id, String str) {
        TextView view = (TextView) rootView.findViewById(id);
        view.setText(str);
    }

    public void setItemText(int id, String str) {
        TextView view = (TextView) findViewById(id);
        view.setText(str);
    }

    /**
     * Unlike getEditText, the text is trimmed before it is returned.
     */
    public String getItemText(int id) {
        TextView view = (TextView) findViewById(id);

        return view.getText().toString().trim();
    }

    /**
     * Hiding uses INVISIBLE, so the view still takes its space; setLinearLayoutVisible uses GONE
     * instead.
     */
    public void setItemVisible(int id, boolean flag) {
        View view = findViewById(id);
        view.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemVisible(View rootView, int id, boolean flag) {
        View view = rootView.findViewById(id);
        view.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Takes a raw View visibility constant, so GONE is possible here.
     */
    public void setItemVisible(View rootView, int id, int visible) {
        View view = rootView.findViewById(id);
        view.setVisibility(visible);
    }

    public void setImageButtonVisible(int id, boolean flag) {
        View view = findViewById(id);
        view.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setLinearLayoutVisible(int id, boolean flag) {
        LinearLayout view = (LinearLayout) findViewById(id);
        view.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog is created once and reused, so the context from the first call is the one it
     * keeps; only the message changes on later calls, and it cannot be cancelled by the user.
     */
    protected void showProgress(Context context, String msg) {
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setCancelable(false);
        }
        pd.setMessage(msg);
        pd.show();
    }

    /**
     * The current layout must contain R.id.pb_refresh, otherwise the cast result is null and
     * setVisibility fails.
     */
    protected void showProgress(boolean isshow) {
        ProgressBar ps = (ProgressBar) this.findViewById(R.id.pb_refresh);
        if (isshow)
            ps.setVisibility(View.VISIBLE);
        else
            ps.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels only a dialog that is showing, while cancelProgress cancels whenever one was ever
     * created.
     */
    protected void hideProgress() {
        if (pd != null && pd.isShowing())
            pd.cancel();
    }

    /**
     * Each call replaces baseAlertDialogUtil with a new dialog whose OK button closes the dialog
     * and then the whole screen.
     */
    public void showDialogOneWithClose(final Context context, String title,
            String content) {
        baseAlertDialogUtil = new AlertDialogUtil(this);

        baseAlertDialogUtil.setTitle(title);
        baseAlertDialogUtil.setContent(content);
        baseAlertDialogUtil.setConfirmClickListener(
                this.getString(R.string.button_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The dialog is cancelled before finish so its window is gone before the
                        // activity is destroyed.
                        baseAlertDialogUtil.cancel();
                        LemiActivity.this.finish();

                        // Called right after finish so the closing transition slides left to
                        // right, matching onBackPressed.
                        overridePendingTransition(R.anim.enter_lefttoright,
                                R.anim.exit_lefttoright);

                    }
                });
        baseAlertDialogUtil.setNoCancel();
        baseAlertDialogUtil.show();
    }

    /**
     * Same dialog as showDialogOneWithClose, but OK only closes the dialog and the screen stays
     * open.
     */
    public void showDialogOne(final Context context, String title,
            String content) {
        baseAlertDialogUtil = new AlertDialogUtil(this);

        baseAlertDialogUtil.setTitle(title);
        baseAlertDialogUtil.setContent(content);
        baseAlertDialogUtil.setConfirmClickListener(
                this.getString(R.string.button_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        baseAlertDialogUtil.cancel();
                    }
                });
        baseAlertDialogUtil.setNoCancel();
        baseAlertDialogUtil.show();
    }

    protected void cancelProgress() {
        if (pd != null)
            pd.cancel();
    }

    protected void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * showTime is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    protected void showToast(Context context, String msg, int showTime) {
        Toast.makeText(context, msg, showTime).show();
    }

    /**
     * True only when every character is an ASCII letter: "abC" passes, "ab1" fails at index 2,
     * null fails, and an empty string passes because the loop never runs.
     */
    protected boolean isChar(String key) {
        if (key != null)
            for (int idx = 0; idx < key.length(); idx++) {
                String chr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                String s = key.substring(idx, idx + 1);
                if (chr.indexOf(s) < 0)
                    return false;
            }
        else
            return false;
        return true;
    }

    /**
     * Posts the request's string form as a UTF-8 body and returns the response body; no network or
     * any exception in the try block yields "", so callers cannot tell a failure from an empty
     * reply.
     */
    protected String sendRequestToServer(Context context, JsonRequest jsonStr)
            throws Exception {
        String res = "";
        if (!Util.isNetWorkAvailable(context)) {
            LogUtil.d("lemiactivity",
                    "lemiactivity,sendReqToServer fail,net disconnect");
            return res;
        }

        LogUtil.d("mx", "send request," + jsonStr.toString());
        DefaultHttpClient httpClient = null;
        try {

            LogUtil.d("mx", "init http");

            // Only Http connection action can be catched by "ConnectTimeoutException"
            HttpParams httpParams = new BasicHttpParams();
            // Both the connect and the read wait are limited to 10 seconds each.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            // A fresh client is built per call and its connection manager is shut down in finally,
            // so no connections outlive the request.
            httpClient = new DefaultHttpClient(httpParams);
            StringEntity se = new StringEntity(jsonStr.toString(), "utf-8");

            HttpPost request = new HttpPost("https://www.school-service.example/jsonclient");
            request.setEntity(se);

            LogUtil.d("mx", "http execute");
            HttpResponse httpResponse = httpClient.execute(request);
            LogUtil.d("mx", "http response");
            // EntityUtils uses the charset from the response Content-Type and falls back to
            // ISO-8859-1 when none is given.
            res = EntityUtils.toString(httpResponse.getEntity());
            LogUtil.d("mx", res);
        } catch (Exception e) {
            LogUtil.d("lemi", "send request to server", e);
        } finally {
            if (httpClient != null && httpClient.getConnectionManager() != null)
                httpClient.getConnectionManager().shutdown();
        }

        return res;
    }

    /**
     * Same flow and error handling as sendRequestToServer, but posts to a different path and
     * without the progress log lines.
     */
    protected String sendRequestToMTServer(Context context, JsonRequest jsonStr)
            throws Exception {
        String res = "";
        if (!Util.isNetWorkAvailable(context)) {
            LogUtil.d("lemiactivity",
                    "lemiactivity,sendReqToServer fail,net disconnect");
            return res;
        }

        LogUtil.d("mx", "send request," + jsonStr.toString());
        DefaultHttpClient httpClient = null;
        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            httpClient = new DefaultHttpClient(httpParams);
            StringEntity se = new StringEntity(jsonStr.toString(), "utf-8");

            HttpPost request = new HttpPost("https://www.school-service.example/smc/jsonclient");
            request.setEntity(se);
            // Asks the server to close the connection once the response is sent.
            request.setHeader("Connection", "close");

            HttpResponse httpResponse = httpClient.execute(request);
            res = EntityUtils.toString(httpResponse.getEntity());
            LogUtil.d("mx", res);
        } catch (Exception e) {
            LogUtil.d("lemi", "send request to server", e);
        } finally {
            if (httpClient != null && httpClient.getConnectionManager() != null)
                httpClient.getConnectionManager().shutdown();
        }

        return res;
    }

    /**
     * The layout must hold an ImageView with id back; it finishes without the slide animation used
     * by onBackPressed.
     */
    protected void setBackEvent() {
        ImageView mView = (ImageView) this.findViewById(R.id.back);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LemiActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Only a left-to-right swipe closes the screen. The finger must travel more than
     * minFlingDistance (120 px along X). Since minVelocity is 0, any nonzero horizontal speed
     * passes. It always returns false, so the gesture is never consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (e1 == null || e2 == null)
            return false;

        // Distances are measured from the down event e1 to the up event e2, so the sign tells the
        // direction.
        if (e1.getX() - e2.getX() > minFlingDistance
                && Math.abs(velocityX) > minVelocity) {

        } else if (e2.getX() - e1.getX() > minFlingDistance
                && Math.abs(velocityX) > minVelocity) {

            // Example: down at x=40 and up at x=200 travel 160 > 120, so the screen closes; up at
            // x=150 travels 110 and nothing happens.
            finish();

            overridePendingTransition(R.anim.enter_lefttoright,
                    R.anim.exit_lefttoright);

        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View mv, MotionEvent ev) {

        // Returns the detector's verdict, which is false for flings because every callback here
        // returns false.
        return mGestureDetector.onTouchEvent(ev);
    }

    protected void setGuestureEvent(View.OnTouchListener listner, int id) {
    }

    // 设置手势
    protected void setGuestureEventEx(View.OnTouchListener listner, int id) {
        // Pass this activity as listner so touches on the view reach mGestureDetector through
        // onTouch.
        View mView = this.findViewById(id);

        mView.setOnTouchListener(listner);
        // Since onTouch returns false, the view's own touch handling runs; being long-clickable
        // makes it take ACTION_DOWN, so move and up events keep arriving and the detector can see
        // a full fling.
        mView.setLongClickable(true);
    }

    protected boolean checkNetState() {

        // Shows a toast when offline and returns false, so callers can stop before sending a
        // request.
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
            return false;
        }

        return true;
    }

    /**
     * When offline, hides defId and shows netErrId; when online it changes nothing, so callers
     * must restore those two views themselves.
     */
    protected boolean checkNetState(int defId, int netErrId) {

        if (!Util.isNetWorkAvailable(this)) {
            setItemVisible(defId, false);
            setItemVisible(netErrId, true);
            return false;
        }

        return true;
    }

    /** 得到全局对象 */
    public LemiApp getApp() {
        // Throws ClassCastException if the application object is not a LemiApp.
        return (LemiApp) getApplication();
    }

    @Override
    public void onBackPressed() {
        // 点手机后退按钮退出时,按此处理
        finish();

        // overridePendingTransition must follow finish directly for the closing animation to
        // apply.
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }

    /**
     * Sends the task to the background and opens the home screen; no activity is finished, so the
     * stack is kept.
     */
    protected void doExit(Context context) {
        moveTaskToBack(true);
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    protected void closeAll(Context context) {
        // Stops the service named by this action before ExitActivity is shown.
        Intent it = new Intent("com.norneren.client.service.LemiService");
        if (it != null)
            stopService(it);

        // 启动过渡页面
        Intent startMain = new Intent(context, ExitActivity.class);
        // CLEAR_TOP finishes any activities above an existing ExitActivity instead of stacking a
        // new one.
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }

    /**
     * Opens the next screen and keeps this one in the back stack; forward moves slide right to
     * left, the reverse of back navigation.
     */
    protected void startActivity(Context context, Class<?> toActivity) {
        startActivity(new Intent(context, toActivity));

        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }

    /**
     * Same as startActivity(Context, Class) but finishes this screen, so back will not return to
     * it.
     */
    protected void startNewActivity(Context context, Class<?> toActivity) {
        startActivity(new Intent(context, toActivity));
        finish();

        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);
    }

    protected void startActivityByIntent(Intent it) {

        startActivity(it);

        finish();
        overridePendingTransition(R.anim.enter_righttoleft,
                R.anim.exit_righttoleft);

    }

    /**
     * Empty hook; showLocalData passes cached text here, so subclasses override it to render that
     * text.
     */
    protected void showData(String data) {
    }

    /**
     * Saves under the raw tag; showLocalData reads tag plus cid, so callers must append the cid
     * themselves for it to find the data.
     */
    protected void saveToData(String tag, String data) {
        DBparam.saveParam(this.getApplicationContext(), tag, data);
    }

    protected String loadLocalData(String tag, String dv) {
        return DBparam
                .getParam(this.getApplicationContext(), tag, dv);
    }

    /**
     * Example: tag "notice" with cid "12" reads key "notice12"; it returns true only when a
     * non-empty value was loaded and shown.
     */
    protected boolean showLocalData(String tag) {
        String data = loadLocalData(tag + this.getApp().getCid(), "");
        if (data != null && data.length() > 0) {
            showData(data);
            return true;
        }

        return false;
    }

    /**
     * Returns defaultValue when the object or id is null or the key is absent; a JSONException is
     * logged and defaultValue is still returned.
     */
    protected String getJsonStr(JSONObject jobj, String id, String defaultValue) {
        if (jobj == null || id == null || !jobj.has(id))
            return defaultValue;
        try {
            defaultValue = jobj.getString(id);
        } catch (JSONException e) {
            LogUtil.d("JSON", e);
        }
        return defaultValue;
    }

    protected void hideImm() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard if it is showing; a closed one stays closed.
        if (imm.isActive()) {

            // HIDE_NOT_ALWAYS leaves a keyboard open if the user forced it open explicitly.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void startCalender(Context context) {
        Intent startMain = new Intent(context, MxCalender.class);
        startActivityForResult(startMain, DATE_CALENDEER);

    }

    /**
     * A caller-chosen request code lets a screen with several date pickers tell their results
     * apart.
     */
    protected void startCalender(Context context, int tag) {
        Intent startMain = new Intent(context, MxCalender.class);
        startActivityForResult(startMain, tag);
    }

    /**
     * Formats the current moment in the default time zone as four-digit year, month and day joined
     * by hyphens.
     */
    protected String getToday() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(c.getTimeInMillis());
        return sdf.format(d);
    }

    protected String getCurrentChildName() {

        return null;
    }

    protected String getCurrentChildId() {

        return null;
    }

    /**
     * Builds a flat path PHOTO_PATH/cid.jpg and creates no directories.
     */
    protected String getMyPhotoPath() {
        String photo_path = getApp().getPHOTO_PATH() + "/"+getApp().getCid()+ ".jpg";
        return photo_path;
    }

    /**
     * Example: app cid "7" and child cid "3" give PHOTO_PATH/7/3.jpg; null returns null before any
     * directory is touched.
     */
    protected String getChildPhotoPath(String cid) {
        if (cid == null)
            return null;

        File imageDir = new File(getApp().getPHOTO_PATH()
                 + File.separator + getApp().getCid());

        // 如果路径不存在则建立此路径
        if (!imageDir.exists()) {
            // mkdir creates only the last level, so PHOTO_PATH must already exist; its result is
            // not checked.
            imageDir.mkdir();
        }

        File imageFile = new File(imageDir,cid + ".jpg");// 头像文件

        String photo_path = imageFile.getAbsolutePath();

        return photo_path;

    }

    /**
     * False when no child is selected or its tid equals the marker value compared here, true
     * otherwise.
     */
    protected boolean checkDefaultTid() {
        if (getApp().getCurChild() == null
                || "-9999".equals(getApp().getCurChild().getTid()))
            return false;
        return true;
    }

    protected void onResume() {
        super.onResume();
        // Starts a page record named after this activity; onPause ends the same name, so the two
        // calls stay paired.
        MobclickAgent.onPageStart(LemiContext.getActivityName(this));
    }

    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(LemiContext.getActivityName(this));

    }


    public static String getDonePhotoUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(APP_SHARE,
                Context.MODE_PRIVATE);
        // Returns an empty string when no URL was ever saved.
        return prefs.getString(KEY_DONEPHOTOURL, "");
    }

    public static void setDonePhotoUrl(Context context, String photoUrl) {
        SharedPreferences prefs = context.getSharedPreferences(APP_SHARE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_DONEPHOTOURL, photoUrl);
        // commit writes to storage synchronously on the calling thread; its boolean result is
        // ignored.
        editor.commit();
    }
    
    
   
   
    
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the activity and runs messages there: what 0 shows pdilog, what 1 dismisses it.
     */
    private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case 0:  //进度条显示  
                pdilog.show();  
                break;  
            case 1:  //进度条消失  
                pdilog.dismiss();  
                break;  
            }  
        }  
    };  
    private ProgressDialog pdilog;
}
