/*
 * Shows the signed-in user's profile page: name, account id and a round avatar under a zoomable
 * 16:9 header, plus rows that open account, order, help, settings and sharing screens. onCreate
 * registers the activity in the app's history map under TAG. logout walks that map to finish the
 * registered screens, and onDestroy removes the entry. The sign-in rows post a Volley request, and
 * doResult picks one of three dialogs from the reply code. Returning from any child screen clears
 * the image memory cache and redraws the avatar and name, so edits appear.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.zoomscroll.PullToZoomScrollViewEx;
import com.norneren.client.im.handle.LogoutHandle;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.AboutActivity;
import com.torverel.mxopen.client.ui.DeputyActivity;
import com.torverel.mxopen.client.ui.HelpActivity;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.torverel.mxopen.client.ui.MyActivity;
import com.torverel.mxopen.client.ui.SendToFriendActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

import org.json.JSONObject;

public class MoreActivity extends LemiActivity implements View.OnClickListener {
	/**
	 * Used both as the log tag and as this activity's key in the app history map.
	 */
	private String TAG = MoreActivity.class.getSimpleName();
	/**
	 * Shared singleton loader; clearing or stopping it affects every screen that uses it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToZoomScrollViewEx scrollView;
	/**
	 * 第一次安装应用获取的缓存名称
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	AlertDialogUtil alertDialogUtil;

	/**
	 * Built in initImageOptions, which must run before showMyPhoto passes it to the loader.
	 */
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		// Registering here lets a confirmed logout finish this screen; onDestroy removes the key
		// again.
		getApp().getHistory().put(TAG, this);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen; the call after it replaces the default transition with a
				// left-to-right slide.
				finish();
				// 从左向右滑的动画效果
				overridePendingTransition( R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			}
		});

		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenWidth = displayMetrics.widthPixels;

		// 宽高比是16：9
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth,  (int)(mScreenWidth/16.0f * 9.0f));
		// Height is width / 16 × 9, truncated to int: a 1080-pixel-wide screen gives a 607-pixel
		// header.
		scrollView.setHeaderLayoutParams(headerParams);

		showName();
		// Must come before showMyPhoto, which reads options.
		initImageOptions();

		showMyPhoto();
		initView();
		logoutLeme();

		// Gesture handling is attached to both the content area and the top bar.
		setGuestureEventEx(this, R.id.content);
		setGuestureEventEx(this, R.id.top_relative);
	}

	// 显示我的用户名
	private void showName() {
		// The name is written only when the user name is not the literal text "null"; otherwise
		// the layout's text stays.
		if (null != getApp().getMy() && !getApp().getMy().getUserName().equals("null")) {
			setItemText(R.id.myname, getApp().getMy().getUserName());
		}
		// cid和userName不一样时才显示id
		if (null != getApp().getCid() && !getApp().getCid().equals(getApp().getMy().getUserName())) {
			// For example, a user whose cid equals the user name sees only the name, with no
			// duplicate id line.
			setItemText(R.id.mymobile, getApp().getCid());
		}
	}

	private void offline() {
		TableRow offlineRow = (TableRow) findViewById(R.id.offline);
		offlineRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ExistSDCard()){
					startActivity(new Intent(MoreActivity.this,OfflineActivity.class));
					overridePendingTransition( R.anim.enter_lefttoright,R.anim.exit_lefttoright);
				}else {
					Toast.makeText(MoreActivity.this,R.string.sorry_no_sd_cannot_use_offline_map,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 判断是否有sd卡
	private boolean ExistSDCard() {
		// True only for MEDIA_MOUNTED; read-only, removed or unmounted storage all count as
		// absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Wires the logout button to the confirmation dialog; nothing is cleared until the user
	 * confirms.
	 */
	private void logoutLeme() {
		// 退出
		Button more_logout = (Button) findViewById(R.id.more_logout);
		more_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}


	/**
	 * Cancel only dismisses the dialog. On confirm the session is torn down in this order:
	 * credentials cleared, the logout handler run, the static login and update flags reset, the
	 * image memory cache emptied and auto-login turned off. Only then are the history screens
	 * finished and the login screen opened.
	 */
	private void logout() {
		alertDialogUtil = new AlertDialogUtil(this);
		alertDialogUtil.setTitle(R.string.logoff);
		alertDialogUtil.setContent(R.string.sure_to_logoff);

		alertDialogUtil.setConfirmClickListener(getString(R.string.button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Credentials, cards and address are cleared before any screen closes.
						getApp().setCid("");
						getApp().setPassword("");
						new LogoutHandle(getApp()).run();
						LemiApp.isLogin = false;
						LemiApp.isShowUpdate = false;
						// 清空图片内存缓存
						ImageLoader.getInstance().clearMemoryCache();

						SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
						// commit writes synchronously, so the auto-login flag is already false
						// when the login screen starts.
						preferences.edit().putBoolean("isAutoLogin", false).commit();

						// Each non-null entry not already finishing is finished. That includes
						// this screen, since onCreate registered it.
						Iterator<String> iter = getApp().getHistory().keySet().iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							Activity hisActivity = getApp().getHistory().get(key);
							if (hisActivity != null) {
								if (!hisActivity.isFinishing()) {
									LogUtil.d(TAG, ".." + hisActivity.getClass().getSimpleName());
									hisActivity.finish();
								}
							}
						}
						Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
						// CLEAR_TOP ends any screens above an existing login screen in the task;
						// the finish below closes this one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition( R.anim.enter_lefttoright,R.anim.exit_lefttoright);
						// The dialog is dismissed last, after the screen switch has been started.
						alertDialogUtil.cancel();
					}
				});

		alertDialogUtil.setCancelClickListener(getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialogUtil.cancel();
					}
				});
		alertDialogUtil.show();
	}

	/**
	 * Loads the avatar from the user's cphotourl with options, falling back to the default photo
	 * on an empty URI or a failed load.
	 */
	public void showMyPhoto() {
		LogUtil.d("more", getApp().getMy().getCphotourl());
		ImageView myphoto = (ImageView) findViewById(R.id.myphoto);
		imageLoader.displayImage(getApp().getMy().getCphotourl(), myphoto, options);
	}

	private void initImageOptions() {
		// 加载头像
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(R.drawable.my_default_photo)
				.showImageOnFail(R.drawable.my_default_photo).build();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the shared loader once the screen has begun closing, cancelling image work it
		// still has queued.
		imageLoader.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first back-key event is routed to onBackPressed and consumed. Auto-repeat
			// events with a repeat count above zero, and all other keys, go to the default
			// handling.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every returning child, whatever its codes. Clearing the memory cache makes the
		// avatar load again instead of reusing the in-memory bitmap, so a changed photo shows.
		imageLoader.clearMemoryCache();
		showMyPhoto();
		showName();
	}

	/**
	 * The name, photo, mobile and edit views all open the profile screen; the two sign-in views
	 * post a request instead of opening a screen.
	 */
	private void initView() {
		findViewById(R.id.myphoto).setOnClickListener(this);
		findViewById(R.id.mymobile).setOnClickListener(this);
		findViewById(R.id.myname).setOnClickListener(this);
		findViewById(R.id.my_edit).setOnClickListener(this);
	 	findViewById(R.id.btn_sign_in).setOnClickListener(this);
		findViewById(R.id.my_signin_tv).setOnClickListener(this);
		findViewById(R.id.myorder).setOnClickListener(this);
		findViewById(R.id.more_opinionBack).setOnClickListener(this);
		findViewById(R.id.addcard).setOnClickListener(this);
		findViewById(R.id.more_help).setOnClickListener(this);
		findViewById(R.id.more_setting).setOnClickListener(this);
		findViewById(R.id.more_update).setOnClickListener(this);
		findViewById(R.id.more_sendToFriend).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Class<?> cls = null;
			switch (id) {
				case R.id.addcard:
					cls = DeputyActivity.class;
					break;
				case R.id.myorder:
					cls = MyOrderActivity.class;
					break;
				case R.id.more_opinionBack:
					cls = AdviceActivity.class;
					break;
				case R.id.more_help:
					cls = HelpActivity.class;
					break;
				case R.id.more_update:
					cls = AboutActivity.class;
					break;
				case R.id.more_setting:
					cls = MoreSettingActivity.class;
					break;
				case R.id.more_sendToFriend:
					cls = SendToFriendActivity.class;
					break;
				case R.id.myname:
				case R.id.myphoto:
				case R.id.mymobile:
					cls = MyActivity.class;
					break;
				case R.id.my_edit:
					cls = MyActivity.class;
					break;
				case R.id.btn_sign_in:
				case R.id.my_signin_tv:
					// Sign-in leaves cls null, so no screen is opened after the request is queued.
					signIn();
					break;
				default:
					break;
			}
		if (cls != null) {
			Intent i = new Intent(this, cls);
			// Request code 100 is shared by all targets; onActivityResult does not inspect it.
			startActivityForResult(i, 100);
			overridePendingTransition( R.anim.enter_righttoleft,R.anim.exit_righttoleft);
		}
	}

	/**
	 * Posts the sign-in body; success goes to doResult, while failure only hides progress and
	 * logs.
	 */
	private void signIn() {
		JSONObject request = doSignIn().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(
				"http://api.schoolcard.example/jsonclient", request, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				doResult(response);
			}
		},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}

	/**
	 * Reads "code": "0" shows the success dialog and "1034" the already-signed-in dialog. Any
	 * other value logs the reply and shows the failure dialog. A reply without a "code" field
	 * throws, is only logged, and no dialog appears.
	 */
	private void doResult(JSONObject jo) {
		try {
			String code = jo.getString("code");
			if ("0".equals(code)) {
				showDialogOne(MoreActivity.this, getString(R.string.prompt_message),getString(R.string.signin_successfully));
			} else if ("1034".equals(code)) {
				showDialogOne(MoreActivity.this, getString(R.string.prompt_message),getString(R.string.signin_already));
			} else{
				LogUtil.d("msg", jo.toString());
				LogUtil.d("msg", "code:"+code);
				showDialogOne(MoreActivity.this, getString(R.string.prompt_message),getString(R.string.signin_failed));
			}
		} catch (Exception e) {
			LogUtil.d("lemi", "qry call out", e);
		}
	}

	/**
	 * Sign-in body: tid is fixed to "0" rather than taken from the current child, with the app's
	 * cid and type "3".
	 */
	private JsonRequest doSignIn() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "80");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("type",  "3");
		return req;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session and records a page event; onPause ends the session.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the history entry before the superclass teardown, so a later logout no longer
		// sees this activity.
		getApp().getHistory().remove(TAG);
		super.onDestroy();
	}

}
