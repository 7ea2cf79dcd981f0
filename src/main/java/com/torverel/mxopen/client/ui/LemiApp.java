/*
 * Holds the process-wide state of the client: the shared Volley queue, the image loaders, a Baidu
 * location client and the logged-in account (cid, password, profile, children, school notices).
 * onCreate builds each shared service and publishes the instance last, so getInstance returns null
 * until it has finished. Account data is filled either from a login JSON reply by refreshLoginData
 * or requestLoginData, or lazily by getCid, getMy and getCurChild, which reload the last saved
 * login through LoginCache while their field is still null. Activities and handlers are kept in
 * string-keyed maps that any caller can read or replace.
 */
package com.torverel.mxopen.client.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import cc.leme.jf.client.model.NoticeSchool;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.ChildDetailBean;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.CrashHandler;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LemiApp extends Application {

	public static boolean isUpdateFinish = true;
	public static boolean isShowUpdate = false;
	public static boolean isSingleChat = false;

	public static boolean isStatusFinish = true;
	/**
	 * 百度地图相关
	 */
	public BDLocation mMyLocation;
	LocationClient mLocClient;
	/**
	 * Created with the application object, so it is ready to be registered in onCreate; each fix
	 * it receives overwrites mMyLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor mCurrentMarker;

	/**
	 * Logged-in account id; stays null until setCid runs or getCid finds a saved one.
	 */
	private String cid;
	private String password;
	private ChildBean curChild;
	private MyBean my;
	private String PHOTO_PATH;// 头像
	private String cphotourl;// 成员头像
	private String address;

	private List<ChildBean> children = new ArrayList<ChildBean>();
	private List<ChildDetailBean> childDetails = new ArrayList<ChildDetailBean>();
	private List<NoticeSchool> noticeSchools = new ArrayList<NoticeSchool>(); // 学校信息
	/**
	 * Static so getRequestQueue works without an instance; null until onCreate has built it.
	 */
	private static RequestQueue requestQueue;
	private static BitmapUtils bitmapUtils;
	private static BitmapDisplayConfig config;
	/**
	 * Assigned at the very end of onCreate, so any code that calls getInstance during the earlier
	 * steps gets null.
	 */
	private static LemiApp mInstance = null;
	public static boolean isLogin = false;

	public static boolean isAsyncLoginFinish = true;

	private List<HashMap<String, String>> typeList;



	public List<HashMap<String, String>> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<HashMap<String, String>> typeList) {
		this.typeList = typeList;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Volley's DefaultRetryPolicy(10000, 3, 2f) starts with a 10 s timeout and on each retry adds
	 * the timeout times 2, so up to four attempts wait 10, 30, 90 and 270 s. A null or empty tag
	 * falls back to TAG, so cancelPendingRequest(TAG) still reaches the request.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2f));
		getRequestQueue().add(req);
	}

	/**
	 * Same retry policy as above, always tagged with TAG.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		req.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2f));
		getRequestQueue().add(req);
	}

	/**
	 * Cancels every request in the queue carrying this tag; does nothing while the queue has not
	 * been built yet.
	 */
	public void cancelPendingRequest(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public List<NoticeSchool> getNoticeSchools() {
		return noticeSchools;
	}

	public void setNoticeSchools(List<NoticeSchool> noticeSchools) {
		this.noticeSchools = noticeSchools;
	}

	/**
	 * Lazily reads the last login's cid through LoginCache; if that also yields null, the lookup
	 * is repeated on the next call.
	 */
	public String getCid() {
		if (cid == null) {
			LoginCache lc = new LoginCache();
			cid = lc.loadLastLoginCid(getApplicationContext());
		}
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * When no child is selected, reloads the last saved login for this cid and lets
	 * requestLoginData pick the first child through setChildren. The result is still null if
	 * nothing was saved, the JSON fails to parse, its code is not accepted or its body is empty.
	 */
	public ChildBean getCurChild() {

		if (curChild == null) {

			if (getCid() != null) {
				LoginCache lc = new LoginCache();
				String content = lc.loadLastLogin(getApplicationContext(), cid);
				requestLoginData(content);
			}

		}
		return curChild;
	}

	/**
	 * 根据tid获取孩子ChildBean对象，找不到时返回当前孩子
	 * 
	 * @param tid
	 * @return
	 */
	public ChildBean getChildById(String tid) {
		// Linear search by tid; the fallback reads the curChild field directly rather than
		// getCurChild, so no saved login is reloaded and the result may be null.
		ChildBean cb = null;
		for (ChildBean child : children) {
			if (tid.equals(child.getTid())) {
				cb = child;
				break;
			}
		}
		if (cb == null) {
			cb = curChild;
		}
		return cb;
	}

	public void setCurChild(ChildBean curChild) {
		this.curChild = curChild;
	}

	public List<ChildBean> getChildren() {
		return children;
	}

	/**
	 * Replaces the entry with the same tid by removing it and appending the new one, so the child
	 * moves to the end: [A(t1), B(t2)] updated with t1 gives [B, A']. A tid not yet present is
	 * simply appended, and curChild keeps whatever object it held.
	 */
	public void updateChild(ChildBean child) {
		ChildBean oldChild = null;
		for (ChildBean cb : children) {
			if (cb.getTid().equals(child.getTid())) {
				oldChild = cb;
				break;
			}
		}

		if (oldChild != null && children != null&& children.contains(oldChild)) {
			this.children.remove(oldChild);
		}

		this.children.add(child);
	}

	/**
	 * Keeps the caller's list object itself and makes its first element the current child; an
	 * empty list leaves curChild unchanged.
	 */
	public void setChildren(List<ChildBean> children) {
		this.children = children;
		if (!children.isEmpty()) {
			setCurChild(children.get(0));
			LogUtil.d("lemiapp", "LeimApp_setChildren");
		}
	}

	public List<ChildDetailBean> getChildDetails() {
		return childDetails;
	}

	public void setChildDetails(List<ChildDetailBean> childDetails) {
		this.childDetails = childDetails;
	}

	/**
	 * can be null !!!
	 * @return
	 */
	public MyBean getMy() {

		LoginCache lc = new LoginCache();

		if (cid == null) {
			cid = getCid();
		}

		// The profile is parsed from the whole cached login reply only while none is held; after
		// that the stored MyBean is returned until setMy replaces it.
		if (my == null && cid != null) {
			String content = lc.loadLastLogin(getApplicationContext(), cid);
			try {
				JSONObject jo = new JSONObject(content);
				my = new MyBean(jo);
			} catch (JSONException e) {
				LogUtil.d("mx", e);
			}
		}

		return my;
	}

	public void setMy(MyBean my) {
		this.my = my;
	}

	/**
	 * Uses the in-memory path only if it is longer than one character; otherwise falls back to the
	 * value DBparam saved under PHOTO_PATH, or an empty string.
	 */
	public String getPHOTO_PATH() {
		return PHOTO_PATH != null && PHOTO_PATH.length() > 1 ? PHOTO_PATH : DBparam.getParam(this, "PHOTO_PATH", "");
	}

	public void setPHOTO_PATH(String pHOTO_PATH) {
		PHOTO_PATH = pHOTO_PATH;
		// Only paths longer than one character are persisted, so after setting null or a
		// one-character value the getter returns the last saved path instead.
		if (PHOTO_PATH != null && PHOTO_PATH.length() > 1) {
			DBparam.saveParam(this, "PHOTO_PATH", pHOTO_PATH);
		}
	}

	public String getCphotourl() {
		return cphotourl;
	}

	public void setCphotourl(String cphotourl) {
		this.cphotourl = cphotourl;
	}

	/**
	 * Computed when the application object is constructed, before onCreate: with a 256 MB heap
	 * limit, 268435456 / 8 = 33554432 bytes, the size handed to BitmapUtils.
	 */
	private int maxMemory = (int) Runtime.getRuntime().maxMemory();
	private int cacheSize = maxMemory / 8;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();

		requestQueue = Volley.newRequestQueue(getApplicationContext());

		// ============BitmapUtils 初始化============
		config = new BitmapDisplayConfig();
		config.setShowOriginal(true);
		bitmapUtils = new BitmapUtils(getApplicationContext(), Util
				.getPictureDir().getAbsolutePath(), cacheSize);

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// This local config shadows the static field also named config, which keeps the
		// BitmapDisplayConfig set above. The disk cache is capped at 50 * 1024 * 1024 = 52428800
		// bytes and 50 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(50)
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);

		DemoContext.init(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// ============百度地图SDK初始化============
		SDKInitializer.initialize(getApplicationContext());
		mLocClient = new LocationClient(getApplicationContext());
		// The listener is registered before start so the first fix already reaches mMyLocation;
		// onTerminate stops this client.
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();

		// With DEVELOPER_MODE true, thread-policy violations show a dialog and VM-policy
		// violations end the process.
		if (DEVELOPER_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyDialog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyDeath()
					.build());
		}

		initImageLoader(getApplicationContext());
		// 到此初始化完成
		mInstance = this;

	}

    /**
     * 获取当前运行的进程名
     * @param
     * @return String
     **/
    public static String getCurProcessName(Context context) {
            // Finds this process's entry by matching its pid against the running processes;
            // returns null if no entry has this pid.
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                            .getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                            return appProcess.processName;
                    }
            }
            return null;
    }
	public static BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	public static BitmapDisplayConfig getConfig() {
		return config;
	}

	/**
	 * Memory-cached images are limited to 240x400 px and 2 * 1024 * 1024 = 2097152 bytes, loaded
	 * by three threads at NORM_PRIORITY - 2 = 3, with the newest task run first (LIFO). Disk files
	 * go to imageloader/Cache under MD5-derived names; downloads use a 5000 ms connect timeout and
	 * a 30000 ms read timeout.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"imageloader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(240, 400)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.diskCacheExtraOptions(240, 400, null)
				// Can slow ImageLoader, use it carefully (Better don't use it)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100) // 缓存的文件数量
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout
																						// (5
																						// s),
																						// readTimeout
																						// (30
																						// s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);

	}

	public static LemiApp getInstance() {
		return mInstance;
	}

	private static final boolean DEVELOPER_MODE = false;

	private String TAG = "MX_App";

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the JVM for a collection; the runtime may ignore the request.
		System.gc();
		LogUtil.d("lemiapp", "memory low");
	}

	@Override
	public void onTerminate() {
		// Stops the location client started in onCreate; Android calls onTerminate only in
		// emulated process environments, not on production devices.
		LogUtil.d("lemiApp", "onTerminate()");
		// 程序终止时的动作
		mLocClient.stop();
		super.onTerminate();
	}

	/**
	 * Shared registries handed out as they are, so callers add and remove entries in these very
	 * maps; the setters swap the whole map.
	 */
	private Map<String, Activity> history = new HashMap<String, Activity>();
	private Map<String, Handler> handlers = new HashMap<String, Handler>();

	public Map<String, Activity> getHistory() {
		return history;
	}

	public void setHistory(Map<String, Activity> history) {
		this.history = history;
	}

	public Map<String, Handler> getHandlers() {
		return handlers;
	}

	public void setHandlers(Map<String, Handler> handlers) {
		this.handlers = handlers;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	// update login data
	public boolean refreshLoginData(String content) {

		// Returns true only if the reply parses, its code is 0 or 1006 and it has a body array,
		// even an empty one, which then leaves curChild as it was. Unlike requestLoginData it
		// always replaces the profile and also stores address. Any exception yields false but
		// keeps whatever was set before it, such as the profile when a child entry fails to parse.
		boolean result = false;
		List<ChildBean> listChild = new ArrayList<ChildBean>();
		// username is only logged, but getCid may load the cid from LoginCache as a side effect.
		String username = LemiApp.getInstance().getCid();
		LogUtil.d("lemiapp", "refreshmember:" + username);

		if (content == null) {
			LogUtil.d("refreshLoginData", "content null");
		} else {
			LogUtil.d("refreshLoginData", "set login data");
			try {
				JSONObject resp = new JSONObject(content);
				if (resp.getInt("code") == 0 || resp.getInt("code") == 1006) {

					MyBean my = new MyBean(resp);
					LemiApp.getInstance().setMy(my);

					if (resp.has("cphotourl")) {
						LemiApp.getInstance().setCphotourl(resp.getString("cphotourl"));
					}
					if (resp.has("address")) {
						LemiApp.getInstance().setAddress(resp.getString("address"));
					}
					if (resp.has("body")) {
						JSONArray children = resp.getJSONArray("body");
						// Children are collected into a fresh list first, so children is replaced
						// only after every entry has parsed.
						for (int i = 0; i < children.length(); i++) {
							JSONObject o = children.getJSONObject(i);
							ChildBean child = new ChildBean(o);
							listChild.add(child);
						}

						LemiApp.getInstance().setChildren(listChild);
						result = true;
					}
				}
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}

		}

		return result;
	}

	/**
	 * Same parsing as refreshLoginData, but with no result and no address. cid and password are
	 * written back with the values just read from the instance. The profile is read only when none
	 * is set: a profile saved since the login is newer. It calls getCid, not getCurChild,
	 * so it cannot loop back into itself.
	 */
	public void requestLoginData(String content) {
		List<ChildBean> listChild = new ArrayList<ChildBean>();
		String username = LemiApp.getInstance().getCid();
		LogUtil.d("lemiapp", "requsetLoginData_cid:" + username);
		String password = LemiApp.getInstance().getPassword();

		if (content == null) {
			LogUtil.d("requestLoginData", "content null");
		} else {
			LogUtil.d("requestLoginData", "set login data");
			try {
				JSONObject resp = new JSONObject(content);
				if (resp.getInt("code") == 0 || resp.getInt("code") == 1006) {
					LemiApp.getInstance().setCid(username);
					LogUtil.d("lemiapp", "requsetLoginData_setcid:" + username);
					LemiApp.getInstance().setPassword(password);
					// Reads the field directly, because going through getMy would load the cached
					// login a second time.
					if (LemiApp.getInstance().my == null) {
						LemiApp.getInstance().setMy(new MyBean(resp));
					}

					if (resp.has("cphotourl")) {
						LemiApp.getInstance().setCphotourl(
								resp.getString("cphotourl"));
					}

					if (resp.has("body")) {
						JSONArray children = resp.getJSONArray("body");
						for (int i = 0; i < children.length(); i++) {
							JSONObject o = children.getJSONObject(i);

							ChildBean child = new ChildBean(o);
							listChild.add(child);
							LogUtil.d(TAG, child.toString());
						}

						// As in refreshLoginData, the list replaces children only after every
						// entry has parsed, and its first element becomes the current child.
						LemiApp.getInstance().setChildren(listChild);
					}
				}
			} catch (Exception e) {
				LogUtil.d("requestLoginData()", e);
			}

		}
	}


	/**
	 * Ignores null fixes and keeps only the latest one in mMyLocation, which stays null until the
	 * first fix arrives.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// 我的位置坐标,获取经纬度
			LogUtil.d("lemiapp", "我的位置查询：" + location.getLatitude() + ","
					+ location.getLongitude());
			mMyLocation = location;
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
