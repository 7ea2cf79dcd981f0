/*
 * Edits the signed-in user's profile: a name, an address picked through a province activity and
 * then a city activity, a role chosen by two radio buttons, and a round photo taken from the
 * gallery or camera and then cropped. It also draws a QR code of the app's cid. Save checks the
 * name and address, then runs an AsyncTask that uploads the cropped photo if it changed and sends
 * a modify request. A Handler receives the reply on the main thread, updates the app's profile on
 * code "0" and closes the screen. Fields such as uname, address, ctype, isPhotoUpdate and
 * captureFilename carry state between the UI callbacks and the background task.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.CircleBitmapDisplayer;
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
import java.util.Hashtable;

import org.json.JSONObject;

public class MyActivity extends LemiActivity implements View.OnClickListener {
	
	/**
	 * NONE is compared with resultCode, so 0 (Activity.RESULT_CANCELED) means the result is
	 * ignored; the other three are request codes for the camera, the gallery pick and the crop
	 * step.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 10;// 拍照
	public static final int PHOTOZOOM = 20; // 缩放
	public static final int PHOTORESOULT = 30;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/jpg";

	private String uname;
	private String address;
	private String pid;
    private String pname;
    private String cityid;
	private String cname;
	/**
	 * Side length in pixels of the QR bitmap, used both as the encode size and as the row stride
	 * of the pixel array.
	 */
	private int WIDTH = 300;
	private MyBean my;
	private ImageView newphoto;
	private String TAG = "upload";
	/**
	 * Role code sent as "ctype" on save. setGroupEvent replaces this default with the profile's
	 * value, or with "3" when there is no profile, and the radio button tags change it later.
	 */
	private String ctype = "1";
	/**
	 * Set only after a cropped photo is written to disk, and doAdd uploads only while it is true.
	 */
	private boolean isPhotoUpdate=false;
	private DisplayImageOptions options;

	/**
	 * The camera writes to this file through EXTRA_OUTPUT, so onActivityResult rebuilds the same
	 * path to find the picture and later delete it.
	 */
	private String captureFilename;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my);
		initImageOptions();
		newphoto = (ImageView) findViewById(R.id.newphoto);
		my = getApp().getMy();
		if (my != null) {
			// A user name equal to the literal string "null" is treated as no name and leaves the
			// field as it is.
			if (!my.getUserName().equals("null")) {
				setEditText(R.id.uname, my.getUserName());
			}

			if (my.getAddress() != null) {
				((Button) findViewById(R.id.et_address)).setText(my.getAddress());
			}
		}

		setBackEvent();
		setGroupEvent();
		setSaveEvent();

		setPhotoMenuEvent();
		setViewImage();

		showBarcode();

		setBarcodeEvent();

		// This runs after the profile address is set, so an address held by the app, which is set
		// when a city is picked, takes precedence.
		if (getApp().getAddress() != null) {
			((Button) findViewById(R.id.et_address)).setText(getApp().getAddress());
		}

		findViewById(R.id.et_address).setOnClickListener(this);

	}

	private void showBarcode() {
		ImageView iv = (ImageView) findViewById(R.id.barcode);
		try {

			QRCodeWriter writer = new QRCodeWriter();
			String text = getApp().getCid();
			// Without a cid no QR code is drawn and the ImageView keeps its layout content.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}

			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, WIDTH, WIDTH);
			LogUtil.d("msg", "w:" + martix.getWidth() + "h:" + martix.getHeight());

			// The UTF-8 hint allows non-ASCII ids to be encoded, and this second matrix is the one
			// drawn.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);
			// Pixels are stored row by row at index y*WIDTH+x, so with WIDTH 300 the pixel at x=5,
			// y=2 is index 605. Set modules become opaque black and the rest opaque white.
			int[] pixels = new int[WIDTH * WIDTH];
			for (int y = 0; y < WIDTH; y++) {
				for (int x = 0; x < WIDTH; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * WIDTH + x] = 0xff000000;
					else
						pixels[y * WIDTH + x] = 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH);
			iv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			LogUtil.d("mx", e);
		}
	}

	private void initImageOptions() {
		// The circle displayer rounds the photo, and the default drawable covers a null URL or a
		// failed load; setViewImage relies on this when there is no profile.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new CircleBitmapDisplayer())
		.showImageForEmptyUri(R.drawable.my_default_photo)
		.showImageOnFail(R.drawable.my_default_photo)
		.build();

		
	}
	
	public void showMyPhoto() {
		LogUtil.d( "more",getApp().getMy().getCphotourl());
		ImageView myphoto= (ImageView) findViewById(R.id.newphoto);

		ImageLoader.getInstance().displayImage(getApp().getMy().getCphotourl(), myphoto,options);
	}

	public void showMyPhoto(String filename) {
		LogUtil.d( "more",getApp().getMy().getCphotourl());
		ImageView myphoto= (ImageView) findViewById(R.id.newphoto);
		ImageLoader.getInstance().displayImage(getApp().getMy().getCphotourl(), myphoto,options);
	}

	private void setPhotoMenuEvent() {
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMenu();
			}
		};

		ImageView newPhotobtn = (ImageView) findViewById(R.id.newphoto);
		newPhotobtn.setOnClickListener(ocl);
	}

	/**
	 * Index 0 picks an image from the gallery and index 1 starts the camera. Both results come
	 * back through onActivityResult and go into the crop step.
	 */
	private void openMenu() {
		new AlertDialog.Builder(
				MyActivity.this)
				.setTitle(R.string.select)
				.setSingleChoiceItems(
						new String[] {
								getString(R.string.import_from_photo),
								getString(R.string.now_to_take_picture) },
						0, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									// 从相册导入照片
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);

									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);

								} else {
									// 现在拍照
									Intent intent2 = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The name is the cid followed by a 17-digit yyyyMMddHHmmssSSS
									// stamp and ".jpg", which keeps successive captures apart.
									captureFilename = getApp().getCid()+ Util.getNowStr("yyyyMMddHHmmssSSS")+".jpg";
									intent2.putExtra(
											 MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													getApp().getPHOTO_PATH(),
													captureFilename)));
									startActivityForResult(intent2,
											PHOTOHRAPH);

									dialog.dismiss();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getString(R.string.cancel), null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != NONE) {

			// The camera result is handled before the data null check, because the picture is read
			// from the captureFilename file and not from the Intent.
			if (requestCode == PHOTOHRAPH) {
				File picture = new File(getApp().getPHOTO_PATH(),captureFilename);
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data != null) {

				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}
				if (requestCode == PHOTORESOULT) {

					Bundle extras = data.getExtras();
					if (extras != null) {

						// The crop activity returns the bitmap under "data" because startPhotoZoom
						// asks for return-data.
						Bitmap photo = extras.getParcelable("data");

						newphoto.setImageBitmap(photo);

						// The file is written to PHOTO_PATH/cid.jpg, the same path that doAdd
						// uploads. If the write fails, isPhotoUpdate stays as it was and a dialog
						// is shown.
						try (FileOutputStream out = new FileOutputStream(
									getApp().getPHOTO_PATH()
											+ "/" + getApp().getCid() + ".jpg")) {

							photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
							isPhotoUpdate= true;

						} catch (Exception e) {
							showDialogOne(MyActivity.this,getString(R.string.prompt_message),
									 getString(R.string.save_head_portrait_failed));
							LogUtil.d("qqt", "error", e);
						}
						
						// Deletes the camera's full-size capture once the crop is saved. After a
						// gallery pick, captureFilename is null or still names an earlier capture.
						try {
							if(captureFilename!=null){
								File file=new File(getApp().getPHOTO_PATH(),captureFilename);

								if(file.exists()){
									file.delete();
								}
							}
						} catch (Exception ex) {
							LogUtil.d("qqt", "delfile error", ex);

						}

					}

				}

				// Result codes 1 and 2 come from ProvinceActivity and CityActivity and are matched
				// by resultCode alone. A province result supplies pid and opens CityActivity for
				// that province.
				if (1 == resultCode) {
					pid = data.getStringExtra("pid");
					pname = data.getStringExtra("pname");

					Intent intent = new Intent(this, CityActivity.class);

					intent.putExtra("pid", pid);
					startActivityForResult(intent,2);

					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);

				}

				// The city name goes to both the button and the app's address, so onCreate shows
				// it again the next time the screen opens.
				if (2 == resultCode) {
					cityid = data.getStringExtra("cid");
					cname = data.getStringExtra("cname");
					setItemText(R.id.et_address, cname);		
					((Button) findViewById(R.id.et_address)).setText(cname);
					getApp().setAddress(cname);
				}

				
				super.onActivityResult(requestCode, resultCode, data);

			}
		}

	}

	/**
	 * 打开系统裁剪界面裁剪指定图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Opens the system crop screen with a 1:1 aspect ratio and a 147x147 output returned
		// inline. Its result comes back as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", 147);
		intent.putExtra("outputY", 147);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	private void setBarcodeEvent() {
		findViewById(R.id.tv_barcode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View barcode = findViewById(R.id.barcode);
				// Tapping the label toggles the QR code between visible and gone.
				if (barcode.getVisibility() == View.VISIBLE) {
					barcode.setVisibility(View.GONE);
				} else {
					barcode.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void setSaveEvent() {
		Button btn_save = (Button) findViewById(R.id.save);

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uname = getEditText(R.id.uname);
				address = ((Button) findViewById(R.id.et_address)).getText().toString();
				// The name is checked before the address. The task starts only when both are
				// non-blank and the network check passes, and doResult later hides the progress
				// indicator shown here.
				if (Util.isBlank(uname)) {

					showDialogOne(MyActivity.this,
							getString(R.string.prompt_message),
							getString(R.string.enter_name_hint));

				} else if (Util.isBlank(address)) {

					showDialogOne(MyActivity.this,
							getString(R.string.prompt_message),
							getString(R.string.enter_address_hint));
				} else {
					if (checkNetState()) {
						showProgress(true);
						new SendDataTask().execute();
					}
				}
			}
		});
	}

	/**
	 * The default constructor leaves cmdType at 1, which runs doAdd, and any other value does
	 * nothing. Exceptions are logged, and doAdd posts its own result.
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
				if (1 == cmdType)
					doAdd();
			} catch (Exception ex) {
				LogUtil.d("callout", "send", ex);
			}

			return null;
		}
	}

	/**
	 * Runs on the background thread: it uploads the photo if needed, sends the modify request, and
	 * posts the reply text to hand with what 2. The reply is null when the request threw.
	 */
	private void doAdd() {

		String filename = getApp().getPHOTO_PATH()+ "/"
				+ getApp().getCid() + ".jpg";
		// The flag is cleared after a successful upload, so saving again without a new photo does
		// not upload again. A failed upload keeps the old photo and the next save tries again.
		if(isPhotoUpdate){
			String url = uploadFile(filename,
					"http://upload.example/servlet/FileUpload?mtype=c&cid="+getApp().getCid()+"&tid=0");
			LogUtil.d("my save image", "ave photo url=" + url);
			if (url != null) {
				my.setCphotourl(url);
				getApp().setCphotourl(url);
				isPhotoUpdate=false;
			}
		}

		Message mess = hand.obtainMessage();
		mess.what = 2;
		// The request uses cmd "13" and action "3". photourl is read from the app's profile after
		// the upload, so it carries any new URL.
		JsonRequest req = new JsonRequest();
		req.put("cmd", "13");// 修改
		req.put("action", "3");// 修改

		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("uname", uname);
		req.put("ctype", ctype);
		req.put("photourl", getApp().getMy().getCphotourl());
		req.put("address", address);

		String content = null;
		try {

			content = sendRequestToServer(MyActivity.this, req);

		} catch (Exception e) {
			LogUtil.d("lemi", "domodify", e);
		}

		// Name and role are copied into the local profile before the server has answered. doResult
		// copies them into the app's profile again only on success.
		if(my==null && getApp().getMy()!=null){
			my=getApp().getMy();
		}
		if(my!=null){
			my.setCtype(ctype);
			my.setUserName(uname);
		}

		mess.obj = content;
		hand.sendMessage(mess);

	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage and doResult
	 * run there and can touch views.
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
	 * The progress indicator is hidden for every message. Only a JSON reply whose "code" is "0"
	 * counts as success: it updates the app's profile, sets result 1, posts a ChildBean on
	 * EventBus and closes the screen. A null reply, any other code or a parse error shows the
	 * failure toast.
	 */
	private void doResult(Message msg) {
		showProgress(false);
		if (msg == null) {
			return;
		}
		if (msg.what == 2) {
			if (msg.obj == null) {
				Toast.makeText(MyActivity.this,
						getString(R.string.save_failed_m), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					String code = jo.getString("code");
					if ("0".equals(code)) {

						Toast.makeText(MyActivity.this,
								getString(R.string.save_successfully),
								Toast.LENGTH_SHORT).show();
						
						getApp().getMy().setCtype(ctype);
						getApp().getMy().setUserName(uname);
						getApp().getMy().setAddress(address);

						setResult(1);
						EventBus.getDefault().post(new ChildBean());
						onBackPressed();

					} else {
						LogUtil.d("msg", jo.toString());
						LogUtil.d("msg", "code:" + code);
						LogUtil.d("msg", "error-----=========");

						Toast.makeText(MyActivity.this,
								getString(R.string.save_failed_m), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception ex) {
					LogUtil.d("lemi", "qry call out", ex);
					Toast.makeText(MyActivity.this,
							getString(R.string.save_failed_m), Toast.LENGTH_SHORT).show();
				}
			}

		} 
	}

	/**
	 * Both labels start black, then the button matching ctype "1" or "2" is shown in orange with
	 * the matching background. With "3" neither button is highlighted.
	 */
	private void setGroupEvent() {
		final RadioGroup group = (RadioGroup) this.findViewById(R.id.ctype);
		final RadioButton rb_parent = (RadioButton) this
				.findViewById(R.id.radioParent);
		final RadioButton rb_teacher = (RadioButton) this
				.findViewById(R.id.radioTeacher);
		rb_parent.setTextColor(getResources().getColor(R.color.black));
		rb_teacher.setTextColor(getResources().getColor(R.color.black));

		if (my == null) {
			ctype = "3";
		} else {
			ctype = my.getCtype();
		}

		if (ctype.equalsIgnoreCase("1")) {
			group.setBackgroundResource(R.drawable.ic_radio_left);
			rb_parent.setTextColor(getResources().getColor(R.color.orange));
		} else if (ctype.equalsIgnoreCase("2")) {
			group.setBackgroundResource(R.drawable.ic_radio_right);
			rb_teacher.setTextColor(getResources().getColor(R.color.orange));
		}

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rg, int radioButtonId) {
				rb_parent.setTextColor(getResources().getColor(R.color.black));
				rb_teacher.setTextColor(getResources().getColor(R.color.black));

				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// The checked button's tag becomes ctype, and only the tags "1" and "2" produce a
				// highlight.
				ctype = rb.getTag().toString();
				if (ctype.equalsIgnoreCase("1")) {
					group.setBackgroundResource(R.drawable.ic_radio_left);
					rb_parent.setTextColor(getResources()
							.getColor(R.color.orange));
				} else if (ctype.equalsIgnoreCase("2")) {
					group.setBackgroundResource(R.drawable.ic_radio_right);
					rb_teacher.setTextColor(getResources().getColor(
							R.color.orange));
				}

			}

		});

	}

	public void setViewImage() {

		// With no profile the default photo is shown.
		String url = my == null ? null : my.getCphotourl();
		LogUtil.d(TAG, url + " view");
		ImageView myphoto = (ImageView) findViewById(R.id.newphoto);
		
		ImageLoader.getInstance().displayImage(url, myphoto, options);

	}

	/**
	 * Returns whatever SocketHttpRequester.post returns for the form file, or null when the file
	 * does not exist or the post throws.
	 */
	public String uploadFile(String filename, String url) {
		String photoUrl = null;
		File f = new File(filename);

		if (!f.exists()) {
			LogUtil.d(TAG, filename + " not found");
			return photoUrl;
		}
		LogUtil.d(TAG, "upload start");
		try {
			// 以表单文件方式上传图片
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

	@Override
	public void onClick(View v) {
		// Only the address button is registered with this listener.
		switch (v.getId()) {
			case R.id.et_address:
				selectAddress();
				break;
			default:
				break;
		}
	}

	private void selectAddress() {
		Intent intent = new Intent(this, ProvinceActivity.class);
		// 不需要把地址设置为全国
		intent.putExtra("All", false);
		// Request code 1. When ProvinceActivity returns resultCode 1, onActivityResult continues
		// the chain into CityActivity.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session resume and pause are paired across onResume and onPause, and each resume
		// also records the profile-edit event.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.my_infoEdit);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
