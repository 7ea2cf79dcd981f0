/*
 * Settings screen with three rows: change password, offline maps and logout. onClick opens the
 * password screen, and opens offline maps only when external storage is mounted. Logout goes
 * through a confirmation dialog. Confirming clears credentials and session flags, turns off
 * auto-login and finishes every screen in the app history map. It then signs off the analytics
 * profile and opens the login screen.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.norneren.client.im.handle.LogoutHandle;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.UmengEventKey;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.ChangPasswordActivity;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

public class MoreSettingActivity extends LemiActivity implements View.OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 第一次安装应用获取的缓存名称
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	AlertDialogUtil alertDialogUtil;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);

		setBackEvent();
		initView();
	}

	// 判断是否有sd卡
	private boolean ExistSDCard() {
		// True only for the MEDIA_MOUNTED state; any other state blocks the offline row.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Cancel only dismisses the dialog; all teardown happens in the confirm listener.
	 */
	private void logout() {
		alertDialogUtil = new AlertDialogUtil(this);
		alertDialogUtil.setTitle(R.string.logoff);
		alertDialogUtil.setContent(R.string.sure_to_logoff);

		alertDialogUtil.setConfirmClickListener(getString(R.string.button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getApp().setCid("");
						getApp().setPassword("");
						new LogoutHandle(getApp()).run();
						LemiApp.isLogin = false;
						LemiApp.isShowUpdate = false;
						ImageLoader.getInstance().clearMemoryCache();

						SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
						// commit writes synchronously, so auto-login is off before the login
						// screen opens.
						preferences.edit().putBoolean("isAutoLogin", false).commit();

						// Every non-null history entry not already finishing is finished; the
						// explicit finish below closes this screen as well.
						Iterator<String> iter = getApp().getHistory().keySet().iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							Activity hisActivity = getApp().getHistory().get(key);
							if (hisActivity != null) {
								if (!hisActivity.isFinishing()) {
									hisActivity.finish();
								}
							}
						}
						// Ends the analytics user profile before switching to the login screen.
						MobclickAgent.onProfileSignOff();
						Intent intent = new Intent(MoreSettingActivity.this, LoginActivity.class);
						// CLEAR_TOP ends any screens above an existing login screen in the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						overridePendingTransition( R.anim.enter_lefttoright,R.anim.exit_lefttoright);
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


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initView() {
		findViewById(R.id.offline).setOnClickListener(this);
		findViewById(R.id.change_pwd).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Maps the clicked row to a target. The offline and logout rows can return early, so only
		// the password row and the offline row with mounted storage reach the start code below.
		int id = view.getId();
		Class<?> cls = null;
			switch (id) {
				case R.id.change_pwd:
					cls = ChangPasswordActivity.class;
					break;
				case R.id.offline:
					if(ExistSDCard()){
						cls = OfflineActivity.class;
					}else {
						Toast.makeText(MoreSettingActivity.this,R.string.sorry_no_sd_cannot_use_offline_map,Toast.LENGTH_SHORT).show();
						// Returns after the toast, so no screen is started without mounted
						// storage.
						return;
					}
					break;
				case R.id.logout:
					// The logout event is recorded when the row is tapped, before the user
					// confirms or cancels.
					MobclickAgent.onEvent(this,UmengEventKey.my_logout);
					logout();
					return;
				default:
					break;
			}
		if (cls != null) {
			Intent i = new Intent(this, cls);
			// Started without a result request, so nothing on this screen refreshes on return.
			startActivity(i);
			overridePendingTransition( R.anim.enter_righttoleft,R.anim.exit_righttoleft);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session and records the settings page event; onPause ends the
		// session.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my_set);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
