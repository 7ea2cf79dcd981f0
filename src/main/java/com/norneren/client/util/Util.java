/*
 * Gathers static helpers for an Android client: telephony and network lookups, toasts, preference
 * storage, folders under external storage, string and date formatting, and HTTP exchanges. Media
 * handling runs through dealWithMutilMedia, which picks a plain or gzip download, saves the file
 * under the jf-mixin download tree and writes "url#localPath" back through DBManager, a form
 * getUrl later turns into a file URI. compressFile gzips a local file into a cache folder, and
 * uploadFile posts a file through SocketHttpRequester. Static state links some calls: context must
 * be filled by setContext before the telephony getters run, and pd is the one progress dialog that
 * showProgress opens and hideProgress cancels. The date helpers chain from strToDate to
 * showTodayTime, getHourAndMin and getTime.
 */
package com.norneren.client.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.TaskBean;

import com.norneren.client.db.DBManager;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MessageInfo;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("SimpleDateFormat")
public class Util {

	public static final String TAG = "PushDemoActivity";

	protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";

	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";

	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";

	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";

	protected static final String EXTRA_ACCESS_TOKEN = "access_token";

	public static final String RESPONSE_ERRCODE = "errcode";

	public static final String RESPONSE_METHOD = "method";

	public static final String RESPONSE_CONTENT = "content";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Shared context set through setContext; getPhoneNum, getIMEI and getIMSI dereference it, so
	 * they need setContext first, and toast(String) shows nothing while it is null.
	 */
	private static Context context;

	/**
	 * Twenty values that ColorMatrixColorFilter reads as a 4x5 row-major matrix. The first three
	 * rows are identical, so the red, green and blue outputs each get the same weighted sum of the
	 * input channels, and the last row passes alpha through. showNetImage applies it in the
	 * offline state.
	 */
	static float[] BT_SELECTED1 = new float[] { 0.338f, 0.339f, 0.332f, 0, 0,
			0.338f, 0.339f, 0.332f, 0, 0, 0.338f, 0.339f, 0.332f, 0, 0, 0, 0,
			0, 1, 0 };

	/**
	 * The single dialog shared by showProgress and hideProgress; showing a second one replaces
	 * this reference, so hideProgress cancels only the latest.
	 */
	private static ProgressDialog pd;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		Util.context = context;
	}

	/**
	 * 获取设备当前手机号
	 * 
	 * @return
	 */
	public static String getPhoneNum() {
		// Reads through the static context, so setContext must run first; a null number becomes an
		// empty string, as the IMEI and IMSI getters do.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = tm.getLine1Number();
		if (phoneNum == null) {
			phoneNum = "";
		}
		return phoneNum;
	}

	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		return imei;
	}

	public static String getIMSI() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 检查网络连接是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkAvailable(Context context) {
		boolean result = false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {

			NetworkInfo info = manager.getActiveNetworkInfo();
			// True only when an active network exists and reports connected; a missing
			// ConnectivityManager or no active network yields false.
			if (info != null && info.isConnected()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 在固定时间内，弹出消息提示指定资源字符串，已封装
	 * 
	 * @param resId
	 */
	public static void toast(int resId) {
		// Uses the application context from LemiApp, so this overload does not depend on
		// setContext.
		Toast t = Toast.makeText(LemiApp.getInstance()
				.getApplicationContext(), resId, 3000);
		t.show();
	}

	/**
	 * 快捷方式实现消息提示
	 * 
	 * @param text
	 */
	public static void toast(String text) {
		// The static context serves only as a gate here: until setContext has run, or for null
		// text, no toast appears.
		if (context != null && text != null) {
			Toast t = Toast.makeText(LemiApp.getInstance()
					.getApplicationContext(), text, 3000);
			t.show();
		}
	}

	/**
	 * 保存基本类型数据
	 * 
	 * @param key
	 * @param o
	 */
	public static void saveProperty(String key, Object o) {
		SharedPreferences.Editor edit = null;
		// The same named preferences file that getProperty reads, opened in private mode.
		SharedPreferences sp = LemiApp.getInstance().getApplicationContext()
				.getSharedPreferences("com.norneren.client.globalproperty",
						Context.MODE_PRIVATE);
		// Only String, Long, Boolean, Float and Integer values are written, each with its own
		// commit; null, Double or any other type falls through and nothing is stored.
		if (o instanceof String) {
			edit = sp.edit();
			edit.putString(key, (String) o);
			edit.commit();
		} else if (o instanceof Long) {
			edit = sp.edit();
			edit.putLong(key, (Long) o);
			edit.commit();
		} else if (o instanceof Boolean) {
			edit = sp.edit();
			edit.putBoolean(key, (Boolean) o);
			edit.commit();
		} else if (o instanceof Float) {
			edit = sp.edit();
			edit.putFloat(key, (Float) o);
			edit.commit();
		} else if (o instanceof Integer) {
			edit = sp.edit();
			edit.putInt(key, (Integer) o);
			edit.commit();
		}
	}

	/**
	 * 获取基本类型数据
	 * 
	 * @param key
	 * @param def
	 * @return
	 */
	public static String getProperty(String key, String def) {
		SharedPreferences sp = LemiApp.getInstance().getApplicationContext()
				.getSharedPreferences("com.norneren.client.globalproperty",
						Context.MODE_PRIVATE);
		// Reads strings only; an absent key returns def, and a key saved by saveProperty as a
		// number or boolean makes SharedPreferences.getString throw ClassCastException.
		return sp.getString(key, def);
	}

	/**
	 * 获取主目录 SDCARD/jf-mixin
	 * 
	 * @return
	 */
	public static File getHomeDir() {
		// Null when external storage is not mounted, which each media folder getter passes on;
		// mkdir creates only this one level under the storage root.
		File dir = null;
		String status = Environment.getExternalStorageState();
		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "jf-mixin");
			if (!dir.exists())
				dir.mkdir();
		}
		return dir;
	}

	/**
	 * 获取语音存储目录
	 * 
	 * @return
	 */
	public static File getAudioDir() {
		// Returns null whenever getHomeDir does and creates the subfolder on first call; the
		// picture, video and download getters follow the same pattern.
		File dir = getHomeDir();
		if (dir != null) {
			dir = new File(dir, "audio");
			if (!dir.exists())
				dir.mkdir();
		}
		return dir;
	}

	/**
	 * 获取图片的存储目录
	 * 
	 * @return
	 */
	public static File getPictureDir() {
		File dir = getHomeDir();
		if (dir != null) {
			dir = new File(dir, "picture");
			if (!dir.exists())
				dir.mkdir();
		}
		return dir;
	}

	/**
	 * 获取视频的存储目录
	 * 
	 * @return
	 */
	public static File getVideoDir() {
		File dir = getHomeDir();
		if (dir != null) {
			dir = new File(dir, "video");
			if (!dir.exists())
				dir.mkdir();
		}
		return dir;
	}

	/**
	 * 获取下载文件存储目录
	 * 
	 * @return
	 */
	public static File getDownloadDir() {
		File dir = getHomeDir();
		if (dir != null) {
			dir = new File(dir, "download");
			if (!dir.exists())
				dir.mkdir();
		}
		return dir;
	}

	/**
	 * 判断是否是空字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		// Whitespace-only strings count as blank, e.g. "  " trims to length 0.
		return str == null || str.trim().length() == 0;
	}

	public static boolean checkMobile(String mobile) {
		// Accepts exactly eleven digits with a leading 1; a null argument throws
		// NullPointerException from matcher.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * 短信发送
	 * 
	 * @param context
	 * @param phonenumber
	 * @param content
	 */
	public static void sendMessage(Context context, String phonenumber,
			String content) {
		// 添加发送短息的功能
		SmsManager smsManager = SmsManager.getDefault();
		// The broadcast for an empty Intent is passed as the sent callback, and no delivery
		// callback is registered.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
				new Intent(), 0);
		smsManager.sendTextMessage(phonenumber, null, content, pintent, null);
	}

	public static String getOrderId(String mobile) {
		// Joins the mobile and the current millisecond clock with a hyphen, so two calls for the
		// same mobile in the same millisecond give equal ids.
		return mobile + "-" + System.currentTimeMillis();
	}

	/**
	 * 获取当前日期,格式由patten指定
	 * 
	 * @return
	 */
	public static String getNowStr(String patten) {
		// A new formatter per call, so concurrent callers share no SimpleDateFormat state;
		// getCurrentTime works the same way.
		SimpleDateFormat format = new SimpleDateFormat(patten, Locale.CHINESE);
		return format.format(new Date());
	}

	/**
	 * 拨打电话
	 * 
	 * @param context
	 * @param mobile
	 */
	public static void call(Context context, String mobile) {
		// ACTION_CALL dials at once without a confirmation screen, which Android allows only with
		// the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ mobile));
		context.startActivity(intent);

	}

	public static boolean isNumber(String value, boolean required) {
		// Blank input returns the negation of required; otherwise only digits may appear, e.g.
		// "007" passes and "7a" fails.
		if (value == null || value.trim().length() < 1) {
			return required ? false : true;
		}
		return value.matches("^[0-9]*$");
	}

	public static void setEmptyListItemVisible(Activity activity, String text) {
		RelativeLayout empty = (RelativeLayout) activity
				.findViewById(R.id.empty_list_item);
		TextView t = (TextView) empty.findViewById(R.id.empty_text);
		// Blank text leaves the empty-list view as it was; this method only ever shows the view,
		// never hides it.
		if (!isBlank(text)) {
			t.setText(text);
			empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps 3 to .jpg, 4 to .3gp and 5 to .avi; any other type returns null.
	 */
	private static String getContentType(int type) {
		String t = null;
		switch (type) {
		case 3:
			t = ".jpg";
			break;
		case 4:
			t = ".3gp";
			break;
		case 5:
			t = ".avi";
			break;
		}
		return t;
	}

	/**
	 * 压缩多媒体文件
	 * 
	 * @param url
	 * @return
	 */
	public static String compressFile(String url, int type) {
		// Returns the gzipped copy's path, or null when storage is not mounted, free space is
		// below the input's length, or an I/O error is logged.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			// 保存文件到SD卡的缓存目录下面
			final String parentDir = Environment.getExternalStorageDirectory()
					.getPath() + "/jf-mixin/cache/";
			File inFile = new File(url);
			// The space check uses the uncompressed input size, e.g. a 2 MB input needs at least 2
			// MB free.
			if (getAvailableSpace() >= inFile.length()) {
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.CHINESE);
				// Names have second precision, so two compressions of the same type within one
				// second write to the same file.
				final String fileName = df.format(new Date())
						+ getContentType(type);
				File file = new File(parentDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				InputStream is;
				try {
					is = new FileInputStream(inFile);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(parentDir + fileName), 4096);
					byte[] buff = new byte[4096];
					int hasRead = 0;
					// Wraps the buffered file stream; closing gzip writes the gzip trailer and
					// closes bos beneath it, so gzip.close must run before the returned file is
					// complete.
					GZIPOutputStream gzip = new GZIPOutputStream(bos);
					while ((hasRead = is.read(buff)) != -1) {
						gzip.write(buff, 0, hasRead);
					}
					bos.flush();
					gzip.close();
					bos.close();
					is.close();
					return parentDir + fileName;
				} catch (FileNotFoundException e) {
					LogUtil.d("mx", e);
				} catch (IOException e) {
					LogUtil.d("mx", e);
				}

			}
		}
		return null;
	}

	/**
	 * 从列表中删除已经下载的
	 * 
	 * @param list
	 * @param position
	 */
	public static void removeMMThread(ArrayList<TaskBean> list, int position) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				TaskBean bean = list.get(i);
				// Matches by task id rather than list index, and removes only the first match.
				if (bean.getTaskID() == position) {
					list.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Mime "audio" gives .3gp, "video" gives .avi, and anything else, null included, gives .jpg;
	 * getPath mirrors this with audio/, video/ and picture/ folders.
	 */
	private static String getType(MessageInfo msg) {
		String temp = msg.getMime();
		if ("audio".equals(temp)) {
			return ".3gp";
		} else if ("video".equals(temp)) {
			return ".avi";
		} else {
			return ".jpg";
		}
	}

	private static String getPath(MessageInfo msg) {
		String temp = msg.getMime();
		if ("audio".equals(temp)) {
			return "audio/";
		} else if ("video".equals(temp)) {
			return "video/";
		} else {
			return "picture/";
		}
	}

	/**
	 * @param context
	 * @param listMsg
	 * @param position
	 * @return 返回多媒体文件的路径
	 */
	public static String dealWithMutilMedia(Context context,
			ArrayList<MessageInfo> listMsg, int position) {
		// Ex1 holds either a bare remote URL or "url#localPath" once a download has been recorded,
		// and the split on # tells the two apart.
		MessageInfo msg = listMsg.get(position);
		String path = null;
		// Only mtype "1" messages are fetched from the network; any other mtype treats ex1 as a
		// local path and yields null if the file or the storage is missing.
		if ("1".equals(msg.getMtype())) {
			// 保存文件到SD卡的下载目录下面
			final String parentDir = Environment.getExternalStorageDirectory()
					.getPath() + "/jf-mixin/download/";
			DBManager db = new DBManager(context);
			String[] temp = msg.getEx1().split("#");
			if (temp.length == 2) {
				// 从本地取
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					path = temp[1];
					File file = new File(path);
					// The recorded local copy is gone, so it is fetched again; a body equal to the
					// mime selects the plain download, anything else the gzip one.
					if (!file.exists()) {
						if (msg.getBody().equals(msg.getMime())) {
							path = downLoadNormalFile(parentDir + getPath(msg),
									getType(msg), temp[0]);
						} else {
							path = downLoadCompressFile(parentDir + getPath(msg),
									getType(msg), temp[0]);
						}
						// On download failure the remote URL is returned in place of a path; on
						// success ex1 becomes "url#newPath" and the row is updated so the next
						// call finds the local file.
						if (path == null) {
							path = temp[0];
						} else {
							listMsg.get(position).setEx1(temp[0] + "#" + path);
							db.modefyOneMessage(listMsg.get(position));
						}
					}
				} else {
					// Without mounted storage the remote URL is returned.
					path = temp[0];
				}
			} else {
				// No local path is recorded yet, so the download runs at once; the storage check
				// happens inside the download helpers, which return null when it fails.
				if (msg.getBody().equals(msg.getMime())) {
					path = downLoadNormalFile(parentDir + getPath(msg), getType(msg),
							temp[0]);
				} else {
					path = downLoadCompressFile(parentDir + getPath(msg), getType(msg),
							temp[0]);
				}
				if (path == null) {
					path = temp[0];
				} else {
					listMsg.get(position).setEx1(temp[0] + "#" + path);
					db.modefyOneMessage(listMsg.get(position));
				}
			}
			// The DBManager opened above for every mtype "1" message is closed here once the
			// branches finish.
			db.closeDB();
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = msg.getEx1();
				File file = new File(path);
				if (!file.exists()) {
					path = null;
					LogUtil.d("dealWithMutilMedia", "该多媒体文件丢失!");
				}
			} else {
				path = null;
				LogUtil.d("dealWithMutilMedia", "没有检测到内存卡!");
			}
		}
		return path;
	}

	private static String downLoadCompressFile(String path, String type,
			String url) {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 得到文件url
				URL remoteUrl = new URL(url);
				HttpURLConnection urlcon = (HttpURLConnection) remoteUrl
						.openConnection();
				// getContentLength connects and returns -1 when the server sends no length, in
				// which case nothing is downloaded.
				final int size = urlcon.getContentLength();
				if (size < 0) {
					return null;
				}
				// The length is the gzipped size, so free space must cover it divided by 0.68;
				// e.g. a 68,000-byte body needs at least 100,000 free bytes.
				if (getAvailableSpace() >= size / 0.68) {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.CHINESE);
					final String fileName = df.format(new Date()) + type;
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(path + fileName), 4096);
					byte[] buff = new byte[4096];
					int hasRead = 0;
					InputStream is = urlcon.getInputStream();
					// The stream is decompressed while writing, so the saved file holds the
					// unpacked bytes.
					GZIPInputStream gunzip = new GZIPInputStream(is);
					while ((hasRead = gunzip.read(buff)) != -1) {
						bos.write(buff, 0, hasRead);
					}
					bos.flush();
					bos.close();
					gunzip.close();
					is.close();
					return path + fileName;
				} else {
					return null;
				}
			} catch (MalformedURLException e) {
				LogUtil.d("mx", e);
			} catch (IOException e) {
				LogUtil.d("mx", e);
			}
		}
		return null;
	}

	private static String downLoadNormalFile(String path, String type,
			String url) {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 得到文件url
				URL remoteUrl = new URL(url);
				HttpURLConnection urlcon = (HttpURLConnection) remoteUrl
						.openConnection();
				final int size = urlcon.getContentLength();
				if (size < 0) {
					return null;
				}
				// Plain downloads need only their own length in free space.
				if (getAvailableSpace() >= size) {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.CHINESE);
					final String fileName = df.format(new Date()) + type;
					// mkdirs creates every missing level, e.g. both download/ and audio/ under
					// jf-mixin on a first run.
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(path + fileName), 4096);
					byte[] buff = new byte[4096];
					int hasRead = 0;
					InputStream is = urlcon.getInputStream();
					while ((hasRead = is.read(buff)) != -1) {
						bos.write(buff, 0, hasRead);
					}
					bos.flush();
					bos.close();
					is.close();
					return path + fileName;
				} else {
					return null;
				}
			} catch (MalformedURLException e) {
				LogUtil.d("mx", e);
			} catch (IOException e) {
				LogUtil.d("mx", e);
			}
		}
		return null;
	}

	private static Long getAvailableSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();
		// Free bytes on external storage, e.g. 1,000 available blocks of 4,096 bytes give
		// 4,096,000; both factors are long, so the product does not overflow int.
		return availaBlock * blocSize;
	}

	/**
	 * 上传文件处理
	 * 
	 * @param path
	 * @param type
	 * @return
	 */
	public static String uploadFile(String path, String type, String cid,
			String tid) {
		Log.d("lemi", String.format("%s,%s", path, type));
		// Blank path or type returns an empty string, as does a path to a missing file.
		if (!isBlank(path) && !isBlank(type)) {
			File f = new File(path);
			if (!f.exists()) {
				LogUtil.d("upload", path + " not found");
				return "";
			}
			String serviceUrl = "";
			// Type t sends cid and tid, while m and c send cid with tid fixed at 0; the match
			// ignores case, and any other type leaves serviceUrl empty.
			if (type.equalsIgnoreCase("t")) {
				serviceUrl = "http://files.example/app/servlet/FileUpload?mtype=t&cid="
						+ cid + "&tid=" + tid;
			} else if (type.equalsIgnoreCase("m")) {
				serviceUrl = "http://files.example/app/servlet/FileUpload?mtype=m&cid="
						+ cid + "&tid=0";
			} else if (type.equalsIgnoreCase("c")) {
				serviceUrl = "http://files.example/app/servlet/FileUpload?mtype=c&cid="
						+ cid + "&tid=0";
			}
			String url = "";
			LogUtil.d("upload", "upload start");
			try {
				FormFile formfile = new FormFile(f.getName(), f, "image",
						"application/octet-stream");
				SocketHttpRequester sh = new SocketHttpRequester();
				// The result is whatever SocketHttpRequester.post returns; any exception is logged
				// and the empty string is returned instead.
				url = sh.post(serviceUrl, formfile);
				LogUtil.d("upload", "upload success," + "url=" + url);
			} catch (Exception e) {
				LogUtil.d("upload", "upload error");
				LogUtil.d("mx", e);
			}
			LogUtil.d("upload", "upload end");
			return url;
		} else {
			Log.d("lemi", "path null or type null");
			return "";
		}
	}

	/**
	 * 显示网络图片
	 * 
	 * @param imageView
	 * @param id
	 * @param lemiApp
	 */
	public static void showNetImage(ImageView imageView, String id,
			LemiApp lemiApp) {
		// Looks only in the photo folder for the id plus .jpg; without that file the placeholder
		// resource is shown.
		String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
		File file = new File(filename);
		if (!file.exists()) {
			imageView.setImageResource(R.drawable.ic_locate_photo);
		} else {
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				imageView.setImageBitmap(bitmap);
				inputStream.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
	}

	public static void showNetImage(Context context, ImageView imageView,
			String id, LemiApp lemiApp, String state) {
		// An empty id is replaced by "1", so the lookup becomes 1.jpg.
		if (id.equals("")) {
			id = id + "1";
		}
		String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
		File file = new File(filename);
		if (!file.exists()) {
			// Only the states "online" and "offline" set anything; any other state leaves the view
			// unchanged, and a null state throws NullPointerException.
			if (state.equals("online")) {
				Drawable myImage = context.getResources().getDrawable(
						R.drawable.ic_locate_photo);
				// mutate gives this drawable its own state, so the offline colour filter does not
				// spread to other users of the same resource; clearColorFilter removes a filter
				// left by an earlier offline call.
				myImage.mutate();
				myImage.clearColorFilter();
				imageView.setImageDrawable(myImage);
			} else if (state.equals("offline")) {
				Drawable myImage = context.getResources().getDrawable(
						R.drawable.ic_locate_photo);
				myImage.mutate();
				myImage.clearColorFilter();
				imageView.setImageDrawable(myImage);
				imageView.getDrawable().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED1));
			}
		} else {
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				BitmapDrawable draw = new BitmapDrawable(bitmap);
				if (state.equals("online")) {
					draw.mutate();
					draw.clearColorFilter();
					imageView.setImageDrawable(draw);
				} else if (state.equals("offline")) {
					draw.mutate();
					draw.clearColorFilter();
					imageView.setImageDrawable(draw);
					imageView.getDrawable().setColorFilter(
							new ColorMatrixColorFilter(BT_SELECTED1));
				}
				inputStream.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
	}

	/**
	 * 显示网络图片
	 * 
	 * @param url
	 * @param imageView
	 * @param isScale
	 *            是否根据网络图片的尺寸进行缩放，否则按imageview的宽高进行缩放
	 */
	public static void showNetImage(String url, ImageView imageView,
			boolean isScale) {
		// Nothing happens for a blank url; network and decode failures are logged and leave the
		// view unchanged.
		if (!isBlank(url)) {
			try {
				URL imgUrl = new URL(url);
				// The download and decode run on the calling thread and block it until the stream
				// ends.
				InputStream is = imgUrl.openStream();
				Bitmap bmp = BitmapFactory.decodeStream(is);
				is.close();
				if (bmp != null) {
					int width = imageView.getWidth();
					int height = imageView.getHeight();
					// With isScale the bitmap is rescaled to its own size; otherwise to the view's
					// size, e.g. a 400x300 image in a 200x100 view becomes 200x100. A view not yet
					// laid out reports 0, and the image keeps its size.
					if (isScale) {
						width = bmp.getWidth();
						height = bmp.getHeight();
					}
					if (width != 0 && height != 0) {
						bmp = Bitmap.createScaledBitmap(bmp, width, height,
								true);
					}
					if (bmp != null)
						imageView.setImageBitmap(bmp);
				}

			} catch (MalformedURLException e) {
				LogUtil.d("mx", e);
			} catch (IOException e) {
				LogUtil.d("mx", e);
			}
		}
	}

	/**
	 * 向服务器发送请求
	 * 
	 * @param context
	 * @param req
	 * @return
	 */
	public static String sendRequestToServer(Context context, JsonRequest req)
			throws Exception {
		String resp = "";
		// Returns an empty string without a network, and also after any failure below, since each
		// exception is caught and logged.
		if (!isNetWorkAvailable(context)) {
			LogUtil.d("sendRequestToServer", "sendRequestToServer fail,"
					+ "disconnect..");
			return resp;
		}
		LogUtil.d("mx", "send request," + req.toString());
		DefaultHttpClient httpClient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Ten-second limits on both connecting and waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpClient = new DefaultHttpClient(httpParams);
			StringEntity se = new StringEntity(req.toString(), "utf-8");
			HttpPost request = new HttpPost("http://service.example/jsonclient");
			request.setHeader("Connection", "close");
			request.setEntity(se);
			// The request text goes out as a UTF-8 body with Connection: close, and the reply body
			// is read back as a string.
			HttpResponse httpResponse = httpClient.execute(request);
			resp = EntityUtils.toString(httpResponse.getEntity());
			LogUtil.d("msg", "resp is" + resp.toString());
		} catch (Exception e) {
			LogUtil.d("lemi", "send request to server", e);
		} finally {
			// Shutting down the connection manager releases the connection whether the request
			// succeeded or not; a new client is built for each request.
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return resp;
	}

	public static void showProgress(Activity activity, String message) {
		// Builds the dialog on the topmost parent activity, e.g. a child hosted inside a parent
		// activity hands its parent in.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}

		pd = new ProgressDialog(activity);
		pd.setMessage(message);
		pd.show();
	}

	public static void hideProgress() {
		// Does nothing when no dialog has been shown or it is already dismissed.
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}
	}

	/**
	 * 根据文件获取byte数组
	 * 
	 * @param file
	 * @return
	 */
	@SuppressWarnings("resource")
	private static byte[] getFileBytes(File file) {
		// Reads the whole file in one read call; a short read or any error yields null, and the
		// length is cast to int, so the file must fit an int-sized array.
		byte[] buffer = null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			int bytes = (int) file.length();
			buffer = new byte[bytes];
			int readBytes = bis.read(buffer);
			if (readBytes != buffer.length) {
				throw new IOException("Entire file not read");
			}
		} catch (Exception e) {
			LogUtil.d("mx", e);
			buffer = null;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ex) {
					LogUtil.d("mx", ex);
				}
			}
		}

		return buffer;
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		LogUtil.d("saveFile", "save photoimage,fileName=" + fileName);
		File file = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		// JPEG at quality 100; an existing file of that name is overwritten and IOException
		// reaches the caller.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
		LogUtil.d("saveFile", "saveFile,fileName=" + fileName);
	}

	public static String getIdByJid(String jid) {
		if (jid == null) {
			return null;
		}

		if (jid.contains("@")) {
			// Keeps what comes before the first @, e.g. "a@b/c" gives "a"; getUserByJid cuts at
			// the first / instead, giving "a@b".
			return jid.substring(0, jid.indexOf("@"));
		}

		return jid;

	}

	public static String getUserByJid(String jid) {
		if (jid == null) {
			return null;
		}

		if (jid.contains("/")) {
			return jid.substring(0, jid.indexOf("/"));
		}

		return jid;

	}

	public static boolean isNumber(String str) {
		// Unlike isNumber(String, boolean), this one rejects strings shorter than three
		// characters, e.g. "12" is false and "123" true, and allows only ASCII digits.
		if (str == null || str.length() < 3) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if ("0123456789".indexOf(str.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 将文本内容翻译成对应的图片表情
	 * 
	 * @param context
	 * @param content
	 * @return
	 */
	public static SpannableString txt2Img(Context context, String content) {
		// Spans are set on a copy of content; the original string is only searched.
		SpannableString ss = new SpannableString(content);
		// Each pass sets i to the match and the loop's i++ moves one past it, so the next search
		// starts just after the marker's first character.
		for (int i = 0; content.indexOf(":-face", i) != -1; i++) {
			i = content.indexOf(":-face", i);
			int end = i + 8;
			if (end > content.length()) {
				break;
			}
			// Takes the six characters after ":-" as a drawable field name, e.g. ":-face01" looks
			// up R.drawable.face01 and the span covers all eight characters; a marker closer than
			// eight characters to the end stops the scan.
			String phrase = content.substring(i + 2, end);
			try {
				// A name with no matching drawable field is logged and that text stays as typed.
				final Field f = R.drawable.class.getDeclaredField(phrase);
				int rId = f.getInt(R.drawable.class);
				Drawable drawable = context.getResources().getDrawable(rId);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (SecurityException e) {
				LogUtil.d("mx", e);
			} catch (NoSuchFieldException e) {
				LogUtil.d("mx", e);
			} catch (IllegalArgumentException e) {
				LogUtil.d("mx", e);
			} catch (IllegalAccessException e) {
				LogUtil.d("mx", e);
			}
		}
		return ss;
	}

	public static String getCurrentTime(String pattern) {
		Date sentDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
		return sdf.format(sentDate);
	}

	public static String getAuthCode() {
		StringBuilder string = new StringBuilder();
		Random random = new SecureRandom();
		// Six decimal digits from SecureRandom with leading zeros kept, e.g. "042917".
		for (int i = 0; i < 6; i++) {
			string.append(random.nextInt(10));
		}
		return string.toString();
	}

	public static int getStateFromNetInterface(InputStream inputStream) {
		XmlPullParser xmlPull = Xml.newPullParser();
		int state = 0;
		try {
			if (xmlPull != null) {
				xmlPull.setInput(inputStream, "utf-8");
				int eventCode = xmlPull.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						// Parses the text after the State start tag as an int and returns it at
						// the State end tag; no State, or a parser or I/O error, yields 0. Text
						// that is not an integer throws NumberFormatException, which is not caught
						// here.
						if (xmlPull.getName().equals("State")) {
							xmlPull.next();
							state = Integer.parseInt(xmlPull.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						if (xmlPull.getName().equals("State")) {
							return state;
						}
						break;
					}
					eventCode = xmlPull.next();
				}
			}
		} catch (XmlPullParserException e) {
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("mx", e);
		}
		return state;
	}

	public static String getStringFromNetInterface(String url) {
		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse httpResponse = null;
		String response = null;
		// A malformed url throws IllegalArgumentException from URI.create before any client is
		// built.
		URI uri = URI.create(url);
		httpGet = new HttpGet(uri);
		httpClient = new DefaultHttpClient();
		// Routes through the platform's default ProxySelector, so system proxy settings apply to
		// this request.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		try {
			httpResponse = httpClient.execute(httpGet);
			// Null on any protocol or I/O failure; the finally block shuts the connection manager
			// down in every case.
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("mx", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}

	public static String getUrl(String oldUrl) {
		// 处理多媒体的路径
		String[] temp = oldUrl.split("#");
		if (temp.length == 2) {
			oldUrl = "file://" + temp[1];
		} else {
			if (!oldUrl.startsWith("http")) {
				oldUrl = "file://" + oldUrl;
			}
		}
		return oldUrl;
	}

	public static String getTempFileName() {
		// A fixed name, so each call returns the same path in the photo folder and a new file
		// there replaces the earlier one.
		return LemiApp.getInstance().getPHOTO_PATH() + "/lemiupdate.apk";

	}

	/**
	 * get bitmap from filepath
	 * 
	 * @param id
	 * @param lemiApp
	 * @return
	 */
	public static Bitmap getChildPhotoImage(String id, LemiApp lemiApp) {
		Bitmap bitmap = null;
		// Null when the file is absent or decoding fails; BitmapFactory itself returns null for
		// undecodable data.
		String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
		File file = new File(filename);
		if (file.exists()) {
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				Bitmap decoded = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				bitmap = decoded;
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
		return bitmap;
	}

	/**
	 * 根据指定日期求出日期是星期几
	 * 
	 * @param dateStr
	 * @param formatStr
	 * @return
	 */
	public static String strToWeekday(String dateStr, String formatStr) {
		String weekday;
		// Null, strings shorter than twelve characters, and unparseable strings give an empty
		// string.
		if (dateStr != null && dateStr.length() >= 12) {
			DateFormat dd = new SimpleDateFormat(formatStr);
			Date date = null;
			try {
				date = dd.parse(dateStr);
			} catch (ParseException e) {
				LogUtil.d("strtodate", e);
				// a date in another form names no day
				return "";
			}
			String weekDaysName[] = { "星期日", "星期一", "星期二", "星期三", "星期四",
					"星期五", "星期六" };
			String weekDays[] = { "0", "1", "2", "3", "4", "5", "6" };
			Calendar calendar = Calendar.getInstance(); // 获得一个日历的实例
			calendar.setTime(date);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
			// names array from 星期日.
			int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 获取是星期几
			weekday = weekDaysName[intWeek];
		} else {
			weekday = "";
		}
		return weekday;
	}

	/**
	 * 获取应用程序meta中信息
	 * 
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// Null when context or key is null, the package is not found, there is no meta-data or
			// the key is absent; Bundle.getString also gives null for a non-string value.
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	static public boolean hasBind(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Only "ok", in any case, counts as bound; setBind writes "ok" or "not" under the same key
		// in the default preferences.
		String flag = sp.getString("bind_flag", "");
		if ("ok".equalsIgnoreCase(flag)) {
			return true;
		}
		return false;
	}

	static public void setBind(Context context, boolean flag) {
		String flagStr = "not";
		if (flag) {
			flagStr = "ok";
		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bind_flag", flagStr);
		editor.commit();
	}

	/**
	 * log 日志功能
	 */
	static public String logStringCache = "";

	static public List<String> getTagsList(String originalText) {
		if (originalText == null || originalText.equals("")) {
			return null;
		}
		List<String> tags = new ArrayList<String>();
		// Splits on every comma and keeps empty pieces, e.g. "a,,b," gives a, "", b and ""; null
		// or empty input returns null rather than an empty list.
		int indexOfComma = originalText.indexOf(',');
		String tag;
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);

			originalText = originalText.substring(indexOfComma + 1);
			indexOfComma = originalText.indexOf(',');
		}

		tags.add(originalText);
		return tags;
	}

	static public String getLogText(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Empty when setLogText has never stored anything in the default preferences.
		return sp.getString("log_text", "");
	}

	static public void setLogText(Context context, String text) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("log_text", text);
		editor.commit();
	}

	/**
	 * strToDate:(将字符串转换成聊天列表时间形式).
	 * 
	 * @param dateStr
	 * @param formatStr
	 * @return
	 */
	public static String strToDate(int showFormat, String dateStr, String formatStr) {
		// Only strings of fifteen or more characters are reformatted; shorter ones come back
		// unchanged, a null dateStr throws NullPointerException, and a parse failure returns an
		// empty string.
		if (dateStr.length() >= 15) {
			DateFormat dd = new SimpleDateFormat(formatStr);
			long time;
			String result = "";
			try {
				time = dd.parse(dateStr).getTime();
				SimpleDateFormat sdf_day = new SimpleDateFormat("yyyyMMdd");
				Date today = new Date(System.currentTimeMillis());// 获取当前系统时间
				Date otherDay = new Date(time);

				// The days between the two dates' midnights, rounded for a day of 23 or 25 hours.
				// For example, today the 1st and a message on the 31st before gives 1, which shows
				// as 昨天; the same day-of-month a month back gives 30. Any other difference falls
				// through to the plain date.
				int daysAgo = (int) Math.round((sdf_day.parse(sdf_day.format(today)).getTime()
						- sdf_day.parse(sdf_day.format(otherDay)).getTime()) / 86400000.0);
				switch (daysAgo) {
				case 0:// 按时间分时间段
					// showFormat 0 adds the clock time through showTodayTime; any other value
					// shows only the day word.
					if (showFormat == 0) {
						result = showTodayTime(time);
					} else {
						result = "今天";
					}
					break;
				case 1:
					if (showFormat == 0) {
						result = "昨天 " + showTodayTime(time);
					} else {
						result = "昨天";
					}
					break;
				case 2:
					if (showFormat == 0) {
						result = "前天 " + showTodayTime(time);
					} else {
						result = "前天";
					}
					break;
				default:
					// Three or more days back, or a date in the future, falls to getTime.
					result = getTime(time, showFormat);
					break;
				}
			} catch (ParseException e) {
				LogUtil.d("strtodate", e);
			}
			dateStr = result;
		}
		return dateStr;
	}

	public static String showTodayTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		long currTime = System.currentTimeMillis();
		long diffTime = currTime - time;
		// Counts whole minutes since time: above 5 gives a period word plus hh:mm, 2 to 5 gives
		// "N分钟前", and under 2, or a future time, gives "刚刚"; e.g. 90 seconds counts as 1 minute,
		// so 刚刚.
		if (diffTime / (1000 * 60) > 5) {
			// Hour bands: before 6 is 凌晨, before 12 早上, before 18 下午, otherwise 晚上; e.g. 14:05
			// gives 下午02:05.
			if (hours < 6) {
				return "凌晨" + getHourAndMin(time);
			} else if (hours < 12) {
				return "早上" + getHourAndMin(time);
			} else if (hours < 18) {
				return "下午" + getHourAndMin(time);
			} else if (hours < 24) {
				return "晚上" + getHourAndMin(time);
			}
		} else if (diffTime / (1000 * 60) > 1) {
			return diffTime / (1000 * 60) + "分钟前";
		} else {
			return "刚刚";
		}
		return null;
	}

	public static String getHourAndMin(long time) {
		// hh is the 12-hour clock, so 14:05 prints 02:05 and the band word from showTodayTime
		// tells morning from afternoon.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm");
		return format.format(new Date(time));
	}

	/**
	 * 日期格式化
	 * 
	 * @param time
	 * @param showFormat
	 *            日期格式 0：MM-dd HH:mm 1：xx月xx
	 * @return
	 */
	public static String getTime(long time, int showFormat) {
		String result;
		// Format 0 gives e.g. "12-25 11:21" on the 24-hour clock; any other value gives month and
		// day without padding plus two spaces, e.g. "3月5  ".
		if (showFormat == 0) {// 12-25 11:21
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			result = format.format(new Date(time));
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(time));
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH) + 1;

			result = month + "月" + dayOfMonth + "  ";
		}
		return result;
	}
	
	/**
	 * Pixel width of the default display from WindowManager metrics; getContextScreenHeight reads
	 * heightPixels the same way.
	 */
	public static int getContextScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getContextScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
