/*
 * Edits the current child's card: on open it shows the cached photo, asks the server for the
 * card's fields and fills the form from the entry whose tid matches. A new photo comes from the
 * gallery or the camera, goes through a square crop, and the cropped bitmap is written as JPEG to
 * a per-child file. Home and school locations come back from a location picker. Saving runs on a
 * background task that uploads the photo if it changed, then posts a message to the main-thread
 * handler, which sends the form as JSON. On success the app's child object is updated, an empty
 * ChildBean is posted on EventBus and the screen closes. The address, coordinate and photo URL
 * fields carry state between the query, the picker results and the save.
 */
package com.torverel.mxopen.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyDeputyActivity extends LemiActivity implements View.OnClickListener {
    private String TAG = ModifyDeputyActivity.class.getSimpleName();
    /**
     * Shared loader instance; it is stopped in onBackPressed and its memory cache is cleared when
     * the back key is released.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /*
     * 用来标识请求照相功能的activity
     */
    // 拍照
    public static final int PHOTOHRAPH = 1;
    // 从图库选择
    public static final int PHOTOZOOM = 2;
    // 裁剪结果
    public static final int PHOTORESOULT = 3;
    // 图片类型
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    /**
     * Compared with resultCode; 0 is Activity.RESULT_CANCELED, so any cancelled pick, capture or
     * crop is ignored.
     */
    public static final int NONE = 0;
    private ImageView newphoto;
    private DisplayImageOptions options;
    /**
     * Name of the camera output file under PHOTO_PATH. It is set when the camera is launched, read
     * when the camera returns, and that file is deleted after a crop.
     */
    private String captureFilename;
    /**
     * Photo URL sent as photourl on save. It is filled from the query and replaced only by a
     * successful upload.
     */
    private String mNewPhotoFilename;
    /**
     * Address text and coordinates, kept as strings. They come from the query or the location
     * picker, are sent on save, and are copied to the child object on success.
     */
    private String mSchoolAddress, mSchoolx, mSchooly;
    private String mHomeAddress, mHomex, mHomey;
    /**
     * Set only after a cropped bitmap has been written to imageFile, and cleared only after an
     * upload returns a URL, so a failed upload is retried on the next save.
     */
    private boolean isPhotoUpdate = false;
    /**
     * Path is PHOTO_PATH/cid/tid.jpg. Each crop overwrites it and doModify uploads it.
     */
    private File imageFile; // photo文件
    private String currChildTid;
    /**
     * Built while the activity is constructed on the main thread, so messages sent from the
     * AsyncTask in doModify run saveData back on the UI thread. Any exception from doResult is
     * logged and dropped.
     */
    private Handler hand = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                ModifyDeputyActivity.this.doResult(msg);
            } catch (Exception ex) {
                LogUtil.d("qqt", "login act handle", ex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_deputy);

        initImageOptions();

        // Read once; the same tid picks the query entry, names the image file and goes into the
        // upload URL and the save request.
        currChildTid = getApp().getCurChild().getTid();
        newphoto = (ImageView) findViewById(R.id.newphoto);

        // mkdir creates only the last level, so PHOTO_PATH must already exist for the per-cid
        // folder to be made.
        File imageDir = new File(getApp().getPHOTO_PATH() + File.separator + getApp().getCid());
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        imageFile = new File(imageDir, currChildTid + ".jpg");

        setSaveEvent();
        setPhotoMenuEvent();
        setBackEvent();
        initView();
        setGuestureEvent(this, R.id.parentframe);
        setGuestureEvent(this, R.id.linearLayoutmain);

        String purl = getApp().getCurChild().getPhotourl();
        // The literal text "null", in any case, is treated the same as no photo URL.
        if(purl != null && !"null".equalsIgnoreCase(purl)) {
            ImageLoader.getInstance().displayImage(purl, newphoto, options);
        }
        // Without a network the form stays empty and nothing is queried.
        if (checkNetState()) {
            fetchData();
        }
    }

    /**
     * Sends the doQuery payload through the app's Volley queue. The response reaches showData on
     * the main thread; an error only hides the progress and logs.
     */
    private void fetchData() {
        showProgress(true);
        JSONObject jo = doQuery().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        JsonObjectRequest req = new JsonObjectRequest("https://www.service.example/jsonclient", jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                showData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * Same endpoint and queue as fetchData but with the doSave payload. Only the handler calls it,
     * after doModify has finished any photo upload.
     */
    private void saveData() {
        showProgress(true);
        JSONObject jo = doSave().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        JsonObjectRequest req = new JsonObjectRequest("https://www.service.example/jsonclient", jo, new Response.Listener<JSONObject>() {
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
            }
        });
        getApp().addToRequestQueue(req);
    }


    private void initImageOptions() {
        // Caches in memory and on disk, and applies the EXIF orientation when decoding.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * 保存事件
     */
    private void setSaveEvent() {
        Button btnSave = (Button) findViewById(R.id.save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name stops the save with a prompt, and no request is sent.
                if (Util.isBlank(getEditText(R.id.deputy_name))) {
                    showDialogOne(ModifyDeputyActivity.this, getString(R.string.prompt_message),
                            getString(R.string.enter_name_hint));
                } else {
                    if (checkNetState()) {
                        showProgress(true);
                        // Any operation type other than "1" makes the task run doModify.
                        new SendDataTask("3").execute();
                    }
                }
            }
        });
    }


    /**
     * Same cmd as doSave but action "1". The reply lists cards under "body", and showData matches
     * them by tid.
     */
    public JsonRequest doQuery() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "12");
        jr.put("action", "1");
        jr.put("tid", currChildTid);
        jr.put("cid", getApp().getCid());

        return jr;
    }

    /**
     * 修改信息
     */
    private void doModify() {
        Message mess = hand.obtainMessage();
        // what = 3 is the only value doResult(Message) acts on.
        mess.what = 3;

        // The upload blocks, which is why doModify runs on the AsyncTask thread and not the main
        // thread.
        if (isPhotoUpdate) {
            String url = uploadFile(imageFile, "http://www.upload.example/app/servlet/FileUpload" +
                    "?mtype=t&cid=" + getApp().getCid() + "&tid=" + currChildTid);
            // a failed upload keeps the card's photo, and the next save tries again
            if (url != null) {
                mNewPhotoFilename = url;
                getApp().getCurChild().setPhotourl(mNewPhotoFilename);
                isPhotoUpdate = false;
            }
        }
        // Sent whether or not the upload worked, so the form is always saved. After a failure it
        // carries the previous photo URL.
        hand.sendMessage(mess);
    }

    /**
     * 提交数据
     */
    private JsonRequest doSave() {
        // Reads the edit fields when it is called, which is on the main thread inside saveData.
        // The location fields are whatever the query or the picker last set.
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "12");
        jr.put("action", "3");
        jr.put("tid", currChildTid);
        jr.put("cid", getApp().getCid());
        jr.put("stuNo", getEditText(R.id.deputy_number));
        jr.put("stuName", getEditText(R.id.deputy_name));
        jr.put("class", getEditText(R.id.deputy_class));
        jr.put("school", getEditText(R.id.deputy_school));
        jr.put("tmobile", getEditText(R.id.deputy_phone));
        jr.put("photourl", mNewPhotoFilename);
        jr.put("schooladdress", mSchoolAddress);
        jr.put("schoolx", mSchoolx);
        jr.put("schooly", mSchooly);
        jr.put("homeaddress", mHomeAddress);
        jr.put("homex", mHomex);
        jr.put("homey", mHomey);
        return jr;
    }

    /**
     * 处理修改完成后的消息
     */
    private void doResult(Message msg) {
        // The handler's only message is what = 3, sent by doModify.
        switch (msg.what) {
            case 3:
                // 保存数据
                saveData();
                break;
            default:
                break;
        }
    }

    private void doResult(JSONObject jo) {
        try {
            // A missing "code" throws, and the catch only logs, so the user sees no toast.
            String code = jo.getString("code");
            if ("0".equals(code)) {
                Toast.makeText(this, getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();

                // The local child copy is updated from the form only after the server accepts the
                // save, then stored through updateChild.
                getApp().getCurChild().setNickname(getEditText(R.id.deputy_name));
                getApp().getCurChild().setPhotourl(mNewPhotoFilename);
                getApp().getCurChild().setTmobile(getEditText(R.id.deputy_phone));
                getApp().getCurChild().setSchoolx(mSchoolx);
                getApp().getCurChild().setSchooly(mSchooly);
                getApp().getCurChild().setSchooladdress(mSchoolAddress);
                getApp().getCurChild().setHomex(mHomex);
                getApp().getCurChild().setHomey(mHomey);
                getApp().getCurChild().setHomeaddress(mHomeAddress);
                getApp().updateChild(getApp().getCurChild());

                // Result code 1 is set before closing, so the calling screen receives it.
                setResult(1);
                // The posted ChildBean is empty and only signals EventBus subscribers.
                EventBus.getDefault().post(new ChildBean());
                onBackPressed();
            } else {
                Toast.makeText(ModifyDeputyActivity.this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    /**
     * 显示数据
     */
    private void showData(JSONObject jo) {
        try {
            // Only code "0" counts as success; any other code shows the query failure dialog.
            String code = jo.getString("code");
            if ("0".equals(code)) {
                JSONArray ja = jo.getJSONArray("body");
                JSONObject json;
                // Every entry is scanned, so if several carry the same tid the last one wins. With
                // no match, or a null tid, the form is left empty.
                for (int i = 0; null != currChildTid && i < ja.length(); i++) {
                    json = ja.getJSONObject(i);
                    if (currChildTid.equals(json.optString("tid"))) {
                        setItemText(R.id.deputy_number, json.optString("stuNo"));
                        setItemText(R.id.deputy_name, json.optString("stuName"));
                        setItemText(R.id.deputy_class, json.optString("class"));
                        setItemText(R.id.deputy_school, json.optString("school"));
                        setItemText(R.id.deputy_phone, json.optString("tmobile"));
                        // The address texts are shown on the two picker buttons.
                        setItemText(R.id.btn_deputy_home, json.optString("homeaddress"));
                        setItemText(R.id.btn_deputy_school, json.optString("schooladdress"));

                        // optString gives "" for a missing key, so after a match these fields hold
                        // empty strings, not null.
                        mNewPhotoFilename = json.optString("photourl");
                        mSchoolAddress = json.optString("schooladdress");
                        mSchoolx = json.optString("schoolx");
                        mSchooly = json.optString("schooly");
                        mHomeAddress = json.optString("homeaddress");
                        mHomex = json.optString("homex");
                        mHomey = json.optString("homey");
                    }
                }
            } else {
                showDialogOneWithClose(this, getString(R.string.prompt_message), getString(R.string.query_stucard_info_failed));
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    /**
     * 修改头像菜单
     */
    private void setPhotoMenuEvent() {
        ImageView btn = (ImageView) findViewById(R.id.newphoto);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
    }

    /**
     * 打开头像菜单
     */
    private void openMenu() {
        // Item 0 opens the gallery and item 1 the camera. The dialog is dismissed before either
        // starts.
        new AlertDialog.Builder(this)
                .setTitle(R.string.select)
                .setSingleChoiceItems(new String[]{getString(R.string.import_from_photo), getString(R.string.now_to_take_picture)},
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    // The gallery result comes back under PHOTOZOOM with the
                                    // chosen image's Uri in data.
                                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                                    intentFromGallery.setDataAndType(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                                    startActivityForResult(intentFromGallery, PHOTOZOOM); // 用户点击了从图库选择
                                } else {
                                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    //拍照图片名用cid加时间戳.jpg格式
                                    captureFilename = getApp().getCid() + Util.getNowStr("yyyyMMddHHmmssSSS");
                                    captureFilename += ".jpg";
                                    // With EXTRA_OUTPUT the camera writes the image to this file,
                                    // and the returned intent may be null. That is why the
                                    // PHOTOHRAPH case is handled before the null check below.
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getApp()
                                            .getPHOTO_PATH(), captureFilename)));
                                    startActivityForResult(intentFromCapture, PHOTOHRAPH); // 用户点击了从相机获取
                                }
                            }
                        }
                )
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE) {
            return;
        }

        // Codes 11 and 12 are the ones onClick uses for the home and school pickers. They read
        // location, x and y from the returned intent.
        if (requestCode == 11) {
            mHomeAddress = data.getStringExtra("location");
            mHomex = data.getStringExtra("x");
            mHomey = data.getStringExtra("y");
            setItemText(R.id.btn_deputy_home, mHomeAddress);
            return;
        } else if (requestCode == 12) {
            mSchoolAddress = data.getStringExtra("location");
            mSchoolx = data.getStringExtra("x");
            mSchooly = data.getStringExtra("y");
            setItemText(R.id.btn_deputy_school, mSchoolAddress);
            return;
        }

        // 拍照返回的
        if (requestCode == PHOTOHRAPH) {
            // The camera result is read from the file named at launch, not from the intent.
            File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (data == null) {
            return;
        }
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData());
        }
        // The crop hands back the bitmap itself in the "data" extra, because startPhotoZoom asks
        // for return-data.
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                newphoto.setImageBitmap(photo);
                // Try-with-resources closes the stream. isPhotoUpdate is set only if compress
                // returns without throwing; on failure a dialog is shown and the old photo stays
                // marked as unchanged.
                try (FileOutputStream newImageOutStream = new FileOutputStream(imageFile)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, newImageOutStream);
                    isPhotoUpdate = true;
                } catch (Exception e) {
                    showDialogOne(ModifyDeputyActivity.this, getString(R.string.prompt_message),
                            getString(R.string.save_head_portrait_failed));
                    LogUtil.d("qqt", "error", e);
                }

                // The full-size capture is only a source for the crop, so it is removed.
                // captureFilename stays set, so later crops try the delete again, which does
                // nothing once the file is gone.
                if (captureFilename != null) {
                    //删除缓存图片
                    try {
                        File photoTempFile = new File(getApp().getPHOTO_PATH(), captureFilename);
                        if (photoTempFile.exists()) {
                            photoTempFile.delete();
                        }
                    } catch (Exception ex) {
                        LogUtil.d("qqt", "delfile error", ex);
                    }
                }
            }
        }
        // Reached only by the photo branches; the cancel and location branches return before it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 area scaled to 147×147 and returned as a bitmap.
        // The result comes back under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 147);
        intent.putExtra("outputY", 147);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * 上传文件
     */
    public String uploadFile(File uploadFile, String actionUrl) {
        // Returns null when the file is missing or the post throws. Otherwise it returns whatever
        // SocketHttpRequester.post returns, which doModify stores as the photo URL.
        String fileurl = null;
        if (!uploadFile.exists()) {
            LogUtil.d(TAG, uploadFile.getAbsolutePath() + " not found");
        } else {
            LogUtil.d(TAG, "upload start");
            try {
                // The file is sent in a form part named "image" with a generic binary content
                // type.
                FormFile formFile = new FormFile(uploadFile.getName(), uploadFile, "image",
                        "application/octet-stream");
                SocketHttpRequester sh = new SocketHttpRequester();
                fileurl = sh.post(actionUrl, formFile);
                LogUtil.d(TAG, "upload success,url=" + fileurl);
            } catch (Exception e) {
                LogUtil.d(TAG, "upload error");
                LogUtil.d("mx", e);
            }
            LogUtil.d(TAG, "upload end");
        }
        return fileurl;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        imageLoader.stop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here without calling super, so it finishes the activity
        // directly and never reaches onBackPressed. onBackPressed runs only after a successful
        // save.
        boolean ret = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            imageLoader.clearMemoryCache();
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    private void initView() {
        findViewById(R.id.btn_deputy_home).setOnClickListener(this);
        findViewById(R.id.btn_deputy_school).setOnClickListener(this);
    }

    /**
     * Runs doModify off the main thread. The "1" branch only builds a request and sends nothing.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {
        private String opertype;

        public SendDataTask(String opertype) {
            this.opertype = opertype;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if ("1".equals(opertype)) {
                    doQuery();
                } else {
                    doModify();
                }
            } catch (Exception ex) {
                LogUtil.d("callout", "send", ex);
            }
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // The request code comes from the tapped button and is matched in onActivityResult: 11 for
        // home, 12 for school.
        int requestCode = 0;
        Intent intent = new Intent(ModifyDeputyActivity.this, SOSOLocationActivity.class);
        intent.putExtra("locate", "1");
        switch (v.getId()) {
            case R.id.btn_deputy_home:
                requestCode = 11;
                // Existing coordinates are passed to the picker only when x is non-null, not the
                // text "null", and longer than one character. For example, "" and "0" are not
                // passed, but "0.0" is.
                if ((mHomex != null) && (!"null".equals(mHomex)) && mHomex.length() > 1) {
                    intent.putExtra("x", mHomex);
                    intent.putExtra("y", mHomey);
                }
                break;
            case R.id.btn_deputy_school:
                requestCode = 12;
                if ((mSchoolx != null) && (!"null".equals(mSchoolx)) && mSchoolx.length() > 1) {
                    intent.putExtra("x", mSchoolx);
                    intent.putExtra("y", mSchooly);
                }
                break;
        }
        startActivityForResult(intent, requestCode);
        // Slides the picker in from the right.
        this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent tracks the analytics session, and the edit-child event is counted on every
        // resume, not just the first one.
        MobclickAgent.onResume(this);
        // 友盟事件计数
        MobclickAgent.onEvent(this, UmengEventKey.more_editChild);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
