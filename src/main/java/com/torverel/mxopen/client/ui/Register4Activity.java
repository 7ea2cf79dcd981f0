/*
 * Completes a new user's registration by collecting a display name, an optional avatar and a city,
 * then sending them to the server. The avatar comes from either a gallery pick or a camera
 * capture; both go through a system crop activity, whose returned bitmap is shown and saved under
 * the mobile number from the launching intent. The address is chosen by a province picker and then
 * a city picker, chained through onActivityResult by result codes 1 and 2. doNext validates the
 * name and starts SendDataTask, which runs doAdd off the UI thread; doAdd uploads any new avatar,
 * sends the JSON request and posts the reply to hand, whose doResult runs on the main thread and
 * finishes with result 100 when the server code is "0".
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 个人信息注册完善
 *
 */
public class Register4Activity extends LemiActivity implements View.OnClickListener {
	private String TAG = Register4Activity.class.getSimpleName();

	/**
	 * Request codes that onActivityResult dispatches on: camera capture, gallery pick (which then
	 * goes to crop), and the crop result.
	 */
	public static final int PHOTOHRAPH = 10;// 拍照
	public static final int PHOTOZOOM = 20; // 缩放
	public static final int PHOTORESOULT = 30;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	/**
	 * Equal to Activity.RESULT_CANCELED, so any cancelled result, including from the address
	 * pickers, is dropped before every branch.
	 */
	public static final int NONE = 0;

	private int WIDTH = 300; // 宽度
	private String pid, pname, cityid, cname; // 省id、名字、城市id、名字
	private String ctype = "1"; // 1个人 0 组织
	private String uname; // 名称

	// 照片功能
	private String captureFilename; // 保存的文件名
	/**
	 * Set only after a cropped avatar has been written to disk; doAdd reads it to decide whether
	 * to upload, then clears it.
	 */
	private boolean isPhotoUpdate = false; // 头像是否已更新

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ImageView newphoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register4);
		setBackEvent();
		imageLoader = ImageLoader.getInstance();
		initView();
		initImageOptions();
	}

	private void initImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer())
				.showStubImage(R.drawable.my_default_photo)
				.showImageForEmptyUri(R.drawable.my_default_photo)
				.showImageOnFail(R.drawable.my_default_photo).build();
	}

	private void initView() {
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.newphoto).setOnClickListener(this);
		findViewById(R.id.et_address).setOnClickListener(this);

		newphoto = (ImageView) findViewById(R.id.newphoto);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newphoto:
			openMenu();
			break;
		case R.id.btn_next:
			doNext();
			break;
		case R.id.et_address:
			selectAddress();
			break;
		}
	}

	/**
	 * 设置联系地址
	 */
	private void selectAddress() {
		Intent intent = new Intent(this, ProvinceActivity.class);
		// Uses request code 1; the chain continues in onActivityResult when the province picker
		// returns result code 1.
		intent.putExtra("All", false);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

	}

	private void openMenu() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.select)
				.setSingleChoiceItems(
						new String[] { getString(R.string.import_from_photo),
								getString(R.string.now_to_take_picture) }, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the gallery entry; its result comes back as PHOTOZOOM
								// and is sent on to the crop step.
								if (which == 0) {
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
								} else {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// Built from the mobile extra, the current time down to
									// milliseconds and ".jpg". It is kept in a field so that
									// onActivityResult can find the captured file after the camera
									// returns.
									captureFilename = getIntent()
											.getStringExtra("mobile")
											+ Util.getNowStr("yyyyMMddHHmmssSSS")
											+ ".jpg";
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(getApp()
													.getPHOTO_PATH(),
													captureFilename)));
									startActivityForResult(intent, PHOTOHRAPH);
									dialog.dismiss();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// Handled before the data null check because a camera given EXTRA_OUTPUT can return a
			// null intent; the photo is read from the file named in captureFilename instead.
			File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
			startPhotoZoom(Uri.fromFile(picture));
		}
		// The gallery and crop branches below both need data, as do the address branches.
		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// The gallery returns a content Uri in data, which is passed straight to the crop
			// activity.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// 在data中检索图形,一些图形类型，将在extras指定一个关键字为"data"，与相关联的位图值。如果位图成功解码，
			// 那么返回后data.extras将包含键data ，将得到该位图的对象
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The bitmap is present here because startPhotoZoom sets return-data to true.
				Bitmap photo = extras.getParcelable("data");
				newphoto.setImageBitmap(photo);
				// 保存图像
				// The cropped avatar is always saved as the mobile number plus ".jpg" in the
				// photo folder; doAdd uploads from that same path, so both must stay in step.
				try (FileOutputStream out = new FileOutputStream(getApp().getPHOTO_PATH() + "/" + getIntent().getStringExtra("mobile") + ".jpg")) {
					photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
					isPhotoUpdate = true;
				} catch (Exception e) {
					showDialogOne(this, getString(R.string.prompt_message),
							getString(R.string.save_head_portrait_failed));
					LogUtil.d("qqt", "error", e);
				}
				if (captureFilename != null) {// 删除照相时新保存的文件，因为已缩小
					try {
						// Runs even when saving failed. captureFilename is never cleared, so a
						// later gallery crop retries the delete, and exists() is then false.
						File file = new File(getApp().getPHOTO_PATH(),
								captureFilename);
						if (file.exists())
							file.delete();
					} catch (Exception ex) {
						LogUtil.d("qqt", "delfile error", ex);
					}
				}
			}
		}

		// Branches on the result code rather than the request code. The province picker is
		// expected to return 1 with pid and pname, and pid is passed on to the city picker, which
		// uses request code 2.
		if (1 == resultCode) {/** 省份选择的返回 */
			/*** 获取地址信息--省区域 */
			pid = data.getStringExtra("pid");
			pname = data.getStringExtra("pname");
			Intent intent = new Intent(this, CityActivity.class);
			intent.putExtra("pid", pid);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}

		if (2 == resultCode) {/** 城市选中后回调 */
			/*** 获取地址信息--市 */
			cityid = data.getStringExtra("cid");
			cname = data.getStringExtra("cname");
			
			Button button = (Button) this.findViewById(R.id.et_address);
			// The button text is what doAdd later sends as the address, so the city name, not
			// cityid, reaches the server.
			button.setText(cname);
			getApp().setAddress(cname);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 147x147, with the bitmap returned inline; the
		// result arrives as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED); // 照片的原始资源地址和类型
		intent.putExtra("crop", "true");// 设置剪裁
		intent.putExtra("aspectX", 1);// 设置长宽比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 147);// 设置裁剪图片宽高
		intent.putExtra("outputY", 147);
		intent.putExtra("return-data", true);// 设置返回类型
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Hides the keyboard, which needs a focused view, then reads the name and rejects a blank one
	 * with a dialog. If the network check passes, it shows progress, which doResult hides, and
	 * starts the background task.
	 */
	private void doNext() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		uname = this.getEditText(R.id.et_name);
		if (Util.isBlank(uname)) {
			showDialogOne(this, "提示信息", "请输入您的名字");
			return;
		}
		if (checkNetState()) {
			showProgress(true);
			new SendDataTask().execute();
		}
	}

	/**
	 * 请求联乐数据 cmd=13&action=3 &tid&cid&uname&ctype&photourl&address
	 */
	private void doAdd() {
		// Must match the path onActivityResult saves the cropped avatar to.
		String filename = getApp().getPHOTO_PATH() + "/" + getIntent().getStringExtra("mobile") + ".jpg";
		String url = "";
		
		// url stays "" when no new avatar was saved. uploadFile returns null on failure, and that
		// null is what goes into photourl.
		if (isPhotoUpdate) {
			url = uploadFile(
					filename,
					"http://www.upload-host.example/app/servlet/FileUpload?mtype=c&cid="
							+ getIntent().getStringExtra("mobile") + "&tid=0");
			LogUtil.d("my save image", "ave photo url=" + url);
			isPhotoUpdate = false;
		}

		// what = 2 is the only case doResult acts on.
		Message mess = hand.obtainMessage();
		mess.what = 2;

		JsonRequest req = new JsonRequest();
		req.put("cmd", "13");// 协议号
		req.put("action", "3");// 状态码 用户注册
		req.put("tid", "0");// 消息ID
		req.put("cid", getIntent().getStringExtra("mobile"));// 用户id(手机号码)
		req.put("uname", uname);// 用户名称
		req.put("ctype", ctype);// (不改)
		req.put("photourl", url);// 头像、
		req.put("address",((Button) this.findViewById(R.id.et_address)).getText().toString()); // 联系地址

		// Stays null if the request throws, which doResult reports as a save failure.
		String content = null;
		try {
			content = this.sendRequestToServer(this, req);
		} catch (Exception e) {
			LogUtil.d("lemi", "domodify", e);
		}
		mess.obj = content;
		this.hand.sendMessage(mess);
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage and doResult run on
	 * the main thread, where touching views is allowed.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				doResult(msg);
			} catch (Exception ex) {
				LogUtil.d("qqt", "login act handle", ex);
			}
		}
	};

	/**
	 * Progress is hidden first for every message. Success means a JSON reply with code "0"; then a
	 * toast is shown and result 100 is returned to the caller before finishing.
	 */
	private void doResult(Message msg) {
		showProgress(false);
		if (msg == null)
			return;
		switch (msg.what) {
		case 2: // 联乐关系
			if (msg.obj == null) {
				showDialogOne(this, getString(R.string.prompt_message),
						getString(R.string.save_failed_m));
				return;
			}
			try {
				JSONObject jo = new JSONObject((String) msg.obj);
				if ("0".equals(jo.getString("code"))) {
					hideImm();
					showToast(getApplicationContext(),
							getString(R.string.register_finish));
					Intent i = new Intent();
					setResult(100, i);
					finish();
				} else {
					LogUtil.d("msg", jo.toString());
					String code = jo.getString("code");
					LogUtil.d("msg", "code:" + code);
					showDialogOne(this, getString(R.string.prompt_message),
							getString(R.string.save_failed_m));
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", TAG, ex);
				showDialogOne(this, getString(R.string.prompt_message),
						getString(R.string.save_failed_m));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param filename
	 * @param url
	 */
	public String uploadFile(String filename, String url) {
		// Returns null when the file is missing or the post throws; otherwise it returns whatever
		// SocketHttpRequester.post gives back, which is logged as the photo URL.
		File f = new File(filename);
		String photoUrl = null;
		
		if (!f.exists()) {
			LogUtil.d(TAG, filename + " not found");
			return photoUrl;
		}
		LogUtil.d(TAG, "upload start");
		try {
			// Sent as form field "image" with the file's own name and a generic binary content
			// type.
			FormFile formfile = new FormFile(f.getName(), f,
					"image", "application/octet-stream");
			SocketHttpRequester sh = new SocketHttpRequester();
			photoUrl = sh.post(url, formfile);
			LogUtil.d(TAG, "upload success,url=" + photoUrl);
		} catch (Exception e) {
			LogUtil.d(TAG, "upload error");
			LogUtil.d("mx", e);
		}
		LogUtil.d(TAG, "upload end");
		return photoUrl;
	}

	/**
	 * cmdType defaults to 1, and only 1 triggers doAdd, so the no-argument constructor used by
	 * doNext performs the registration request.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		private int cmdType = 1;

		public SendDataTask() {

		}

		public SendDataTask(int cmdType) {
			this.cmdType = cmdType;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (1 == this.cmdType) {
					doAdd();
				}
			} catch (Exception ex) {
				// Exceptions from doAdd are logged and swallowed here; a message only reaches hand
				// if doAdd gets as far as sendMessage.
				LogUtil.d("callout", "send", ex);
			}
			return null;
		}

	}

}
