/*
 * Shows a fitness band's live steps, calories, distance and activity time, and lets the user find,
 * bind and connect to the band over Bluetooth. onCreate checks for a Bluetooth adapter and, only
 * when one exists, wires the buttons and creates the BleTool. BleTool answers through the scan and
 * device listener callbacks, each of which posts a numbered Message to mHandler, so screen updates
 * and the connected flag change on the thread that built the handler. A successful connection
 * leads to a time sync, a goal query and the start of live data, whose figures are shown and
 * stored through DBparam. The bound MAC address and the step goal are kept per account by
 * prefixing their keys with getApp().getCid().
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.entity.ClocKDate;
import com.ixreno.entity.DateTime;
import com.ixreno.entity.MontionTime;
import com.ixreno.entity.PedometerUserBaseInfo;
import com.ixreno.entity.ShowData;
import com.ixreno.interfaces.OnBleScanResultListener;
import com.ixreno.interfaces.OnBlelistener;
import com.ixreno.tools.BleTool;
import com.norneren.client.service.DBparam;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.torverel.mxopen.client.R;
import com.torverel.mxopen.client.ui.LemiActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.ithua.uilib.dialog.Effectstype;
import net.ithua.uilib.dialog.NiftyDialogBuilder;

public class MyHealthActivity extends LemiActivity implements View.OnClickListener, OnBleScanResultListener, OnBlelistener {

	/**
	 * Scan results, one map per band with "devicename" and "mac" keys; DeviceListAdapter gets this
	 * same list and its getCount reads it directly, so rows added later show in an open dialog.
	 */
	public List<HashMap<String, String>> infoRows = new LinkedList<HashMap<String, String>>();
	private BleTool tool;
	/**
	 * Divisor for the goal percentage; stays 10000 until initData loads the stored goal or the
	 * band reports a positive one.
	 */
	private int goalsteps = 10000;
	/* 记录是否搜索蓝牙设备 */
	private boolean isScan;
	/**
	 * Addresses already seen in the current scan, used to skip repeated results; replaced with a
	 * new list each time scan() starts a search.
	 */
	private ArrayList<String> devices;

	/**
	 * Address used by connect(), which only accepts a 17-character value, the length of six
	 * colon-separated hex pairs.
	 */
	private String blemac = null;
	private BluetoothAdapter mBtAdapter;
	private boolean hasBluetooth = true;
	/**
	 * Set only by the connection-state message in mHandler; both the start button and the
	 * Bluetooth icon use it to choose between connecting and restarting live data.
	 */
	private boolean connected = false;
	private ImageView bluetoothflag;
	private NiftyDialogBuilder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myhelth);
		setBackEvent();
		// initBle runs first so hasBluetooth is known; without an adapter, tool stays null and the
		// Bluetooth icon gets no listener, and onClick shows a toast instead of using tool.
		initBle();
		setRankEvent();
		if (hasBluetooth) {
			initView();
			initData();
			setBleEvent();
		}
	}

	private void setRankEvent() {
		Button rank = (Button) findViewById(R.id.Rank);
		rank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jump Rank

				Intent intent = new Intent(MyHealthActivity.this, SportActivity.class);
				MyHealthActivity.this.startActivity(intent);

			}
		});
	}

	/**
	 * Same connect-or-restart choice as the start button, but a failure here is only logged, not
	 * shown to the user.
	 */
	public void setBleEvent() {
		// Click the bluetooth icon
		bluetoothflag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!connected) {
					connect();
				} else {
					try {
						tool.setBleListener(MyHealthActivity.this);
						tool.StartSportDateForTime();
					} catch (Exception ex) {
						LogUtil.d("syndata", ex);
					}
				}
			}
		});
	}

	private void initData() {
		// Falls back to "10000" when nothing is stored; the key is spelled "gaolsteps" here and in
		// the goal handler, so both must change together or the stored goal is lost.
		goalsteps = Integer.parseInt(DBparam.getParam(getApplicationContext(), getApp().getCid() + "gaolsteps", "10000"));
		blemac = DBparam.getParam(getApplicationContext(), getApp().getCid() + "blemac", null);
		isScan = false;
		tool = new BleTool(this);
	}

	private void initBle() {
		bluetoothflag = (ImageView) findViewById(R.id.bluetoothflag);
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			hasBluetooth = false;
			Toast.makeText(this, R.string.unsupported_bluetooth, Toast.LENGTH_LONG).show();
		}
		// Request code 2 is matched in onActivityResult; that result arrives after onCreate has
		// finished, so tool already exists when it is used there.
		if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
			android.util.Log.i("MyHealthActivity", "onClick - BT not enabled yet");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		}
	}

	private void initView() {
		Button start = (Button) findViewById(R.id.btn_start);
		start.setOnClickListener(this);

		Button scan = (Button) findViewById(R.id.btn_synchis);
		scan.setOnClickListener(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, R.string.open_bluetooth_successfully, Toast.LENGTH_SHORT).show();
				// Starts BLE only when BleTool reports none running, so enabling Bluetooth twice
				// does not start it twice.
				if (!tool.isHavingBle()) {
					tool.startBLE();
				}
			} else {
				android.util.Log.d("MyHealthActivity", "BT not enabled");
				Toast.makeText(this, R.string.open_bluetooth_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 扫描设备
	 */
	private void scan() {
		// A repeated press after a scan that found bands reopens the device dialog instead of
		// searching again.
		if (isScan && infoRows != null && infoRows.size() > 0) {
			initDeviceList();
		} else {
			Util.toast(R.string.device_searching);
			isScan = true;
			// Only the address list is reset; infoRows is kept, so rows found by earlier scans
			// still appear in the dialog.
			devices = new ArrayList<String>();
			try {
				tool.startScan(MyHealthActivity.this);
			} catch (Exception ex) {
				Util.toast(R.string.device_search_failed);
				LogUtil.d("myhealth", ex);
			}
		}
	}

	/**
	 * 连接蓝牙设备
	 */
	private void connect() {
		// A 17-character address is treated as bound; any other value, including null, asks the
		// user to bind a band first.
		if (blemac != null && blemac.length() == 17)// mac
		{
			TextView state = (TextView) findViewById(R.id.tv_state);
			state.setText(getString(R.string.device_binded) + "\r\n" + blemac);
			Util.toast(getString(R.string.connecting) + " " + blemac);
			try {
				tool.setBleListener(this);
				tool.onConnectDevice(blemac);
			} catch (Exception ex) {
				Util.toast(R.string.connect_failed);
				LogUtil.d("myhealth conn", ex);
			}
		} else {
			Util.toast(R.string.please_bind_device);
		}
	}

	/**
	 * 断开蓝牙连接
	 */
	private void disconnect() {
		try {
			tool.setBleListener(this);
			tool.disConnectDevice(blemac);
		} catch (Exception ex) {
			Util.toast(R.string.disconnect_failed);
			LogUtil.d("myhealth conn", ex);
		}
	}

	public void onClick(View v) {
		if (tool == null) {
			Toast.makeText(this, R.string.please_reinitialize_bluetooth, Toast.LENGTH_SHORT).show();
			return;
		} else {
			switch (v.getId()) {
			case R.id.btn_start:
				if (!connected)
					connect();
				else {
					tool.setBleListener(this);
					tool.StartSportDateForTime();
				}
				break;
			case R.id.btn_synchis:
				scan();
				break;
			}
		}
	}

	@Override
	public void onScanResult(BluetoothDevice device, int rssi) {
		// Scan results are reposted as message 20, with the signal strength in arg1, so the device
		// list is only touched on the handler's thread.
		mHandler.obtainMessage(20, rssi, -1, device).sendToTarget();
	}

	@Override
	public void onScanErrorInfo(String msg) {
		System.out.println("错误信息" + msg);
	}

	/**
	 * 数据格式转化 由int类型转化为float类型
	 */
	private String formatData(int data) {
		// Treats the value as hundredths: 1234 becomes "12.34" and 5 becomes "0.05".
		int p = data / 100;
		int f = data % 100;
		return String.format("%d.%02d", p, f);
	}

	private void showGoalRate(int steps) {
		// Integer division comes before rounding, so 7550 steps with a 10000 goal gives 755000 /
		// 10000 = 75, not 76.
		setItemText(R.id.todayrate, String.valueOf(Math.round(steps * 100 / goalsteps)));
	}

	/**
	 * Splits a count into base-60 parts and zero-pads each to two digits: 75 gives "01:15", while
	 * 6000 gives "100:00" because padding never trims.
	 */
	private String formatTime(int activityTime) {
		String p = String.valueOf(activityTime / 60);
		String f = String.valueOf(activityTime % 60);
		if (p.length() == 1)
			p = "0" + p;
		if (f.length() == 1)
			f = "0" + f;

		return String.format("%s:%s", p, f);
	}

	private void refreshData(ShowData data) {
		showGoalRate(data.steps);
		setItemText(R.id.nowsteps, String.valueOf(data.steps));
		setItemText(R.id.caroe, formatData(data.calories));
		setItemText(R.id.distance, formatData(data.distance));
		setItemText(R.id.sporttime, formatTime(data.activityTime));
	}

	/**
	 * 处理蓝牙回调
	 */
	private Handler mHandler = new Handler() {

		// what is the callback code set by the return* methods below, arg1 carries the ack or
		// connection state (0 success and 1 failure, going by the toasts), and obj carries the
		// payload.
		public void handleMessage(Message msg) {

			// the band's other answers (2-4, 7-11, 13) need nothing on this screen
			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				case 0:
					bluetoothflag.setImageResource(R.drawable.bluetooth_default);
					BluetoothDevice device1 = (BluetoothDevice) msg.obj;
					Toast.makeText(MyHealthActivity.this,
							device1.getName() + " " + getString(R.string.device_disconnected),
							Toast.LENGTH_LONG).show();
					connected = false;
					break;

				// On connecting, the address is saved as this account's bound band, then the time
				// sync, goal query and live-data start are sent in that order before connected is
				// set.
				case 1:
					if (blemac != null && blemac.length() == 17) {
						DBparam.saveParam(getApplicationContext(), getApp().getCid() + "blemac", blemac);
					}
					bluetoothflag.setImageResource(R.drawable.bluetooth_pressed);
					BluetoothDevice device2 = (BluetoothDevice) msg.obj;
					Toast.makeText(MyHealthActivity.this, device2.getName() + getString(R.string.device_connected), Toast.LENGTH_LONG).show();
					Util.toast(R.string.get_time_ing);
					tool.setBleListener(MyHealthActivity.this);
					tool.setSyncTime();
					Util.toast(R.string.get_target_value_ing);
					tool.getGoalSteps();
					Util.toast(R.string.running_realtime);
					tool.setBleListener(MyHealthActivity.this);
					tool.StartSportDateForTime();
					connected = true;
					break;
				}

				break;
			case 5:
				switch (msg.arg1) {
				case 0:
					// A successful device-name ack (0) is followed by a soft reset of the band.
					tool.setSoftReset();
					break;
				}
				break;

			case 6:
				switch (msg.arg1) {
				case 0:
					ShowData data = (ShowData) msg.obj;
					refreshData(data);
					String speed = "0";
					// A zero activity time leaves speed at "0", which also avoids dividing by
					// zero.
					if (data.activityTime != 0) {
						// Distance 150 over activity time 30 gives 150 × 10 / 30 = 50, then × 60 =
						// 3000.0, stored as "3000.0".
						float temSpeed = (float) (data.distance * 10f / data.activityTime);
						speed = String.valueOf(temSpeed * 60);
					}
					// Live figures are stored under keys without the account prefix, so each new
					// reading overwrites the last for every account.
					DBparam.saveParam(MyHealthActivity.this, "steps", String.valueOf(data.steps));
					// Distance is stored ten times larger than the raw value shown on screen.
					DBparam.saveParam(MyHealthActivity.this, "distance", String.valueOf(data.distance * 10));
					DBparam.saveParam(MyHealthActivity.this, "calorie", String.valueOf(data.calories));
					DBparam.saveParam(MyHealthActivity.this, "speed", speed);
					DBparam.saveParam(MyHealthActivity.this, "sporttime", String.valueOf(data.activityTime));
					LogUtil.isDebug();
					break;
				}
				break;

			case 12:
				switch (msg.arg1) {
				case 1:
					Toast.makeText(MyHealthActivity.this, R.string.get_device_time_failed, Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case 14:
				switch (msg.arg1) {
				case 0:
					// obj is the boxed int passed by returnReadBlesetGoalSteps.
					int goal = (Integer) msg.obj;
					// a band without a goal reports 0: the last goal stays, as showGoalRate divides by it
					if (goal > 0) {
						goalsteps = goal;
						DBparam.saveParam(getApplicationContext(), getApp().getCid() + "gaolsteps", String.valueOf(goalsteps));
					}
					Toast.makeText(MyHealthActivity.this, getString(R.string.target_step) + goal, Toast.LENGTH_LONG).show();
					break;

				case 1:
					Toast.makeText(MyHealthActivity.this, R.string.get_target_step_failed, Toast.LENGTH_LONG).show();
					break;
				}
				break;

			case 15:
				switch (msg.arg1) {
				case 0:
					Toast.makeText(MyHealthActivity.this, R.string.motor_shake_successfully, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(MyHealthActivity.this, R.string.motor_shake_failed, Toast.LENGTH_LONG).show();
					break;
				}

				break;
			case 16:
				switch (msg.arg1) {
				case 0:
					Toast.makeText(MyHealthActivity.this, R.string.alarmclock_set_successfully, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(MyHealthActivity.this, R.string.alarmclock_set_failed, Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case 17:
				switch (msg.arg1) {
				case 1:
					Toast.makeText(MyHealthActivity.this, R.string.get_alarmclock_failed, Toast.LENGTH_LONG).show();
					break;
				}
				break;

			case 18:
				switch (msg.arg1) {
				case 0:
					Toast.makeText(MyHealthActivity.this, R.string.sport_time_set_successfully, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(MyHealthActivity.this, R.string.sport_time_set_failed, Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case 19:
				switch (msg.arg1) {
				case 1:
					Toast.makeText(MyHealthActivity.this, R.string.sport_time_get_failed, Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case 20:
				BluetoothDevice dev = (BluetoothDevice) msg.obj;
				// Results are de-duplicated by address; the name is also added to devices, so a
				// band whose name looks like an address would be skipped later.
				if (!devices.contains(dev.getAddress())) {
					devices.add(dev.getAddress());
					HashMap<String, String> deviceRow = new HashMap<String, String>();
					deviceRow.put("devicename", dev.getName());
					deviceRow.put("mac", dev.getAddress());
					devices.add(dev.getName());
					infoRows.add(deviceRow);
					if (infoRows.size() > 0) {
						if (infoRows == null || infoRows.isEmpty()) {
							Util.toast(R.string.sorry_no_check_health_device);
							return;
						}
						// A new dialog is built for every new band found during a scan.
						initDeviceList();
					} else {
						blemac = dev.getAddress();
						connect();
					}
				}
				break;
			}
		}
	};

	public void returnBleDeviceConnectStateChange(BluetoothDevice device, int state) {
		// Connection-state changes become message 1; the other callbacks below post codes 2 to 19
		// to the same handler.
		mHandler.obtainMessage(1, state, -1, device).sendToTarget();
	}

	@Override
	public void returnSetBleSyncTime(int ack, String msg) {
		mHandler.obtainMessage(2, ack, -1, msg).sendToTarget();
	}

	@Override
	public void returnSetBlesetGoalSteps(int ack, String msg) {
		mHandler.obtainMessage(3, ack, -1, msg).sendToTarget();
	}

	@Override
	public void returnSetBlesetUserInfo(int ack, String msg) {
		mHandler.obtainMessage(4, ack, -1, msg).sendToTarget();
	}

	@Override
	public void returnSetBlesetDeviceName(int ack, String msg) {
		mHandler.obtainMessage(5, ack, -1, msg).sendToTarget();
	}

	@Override
	public void returnBleStartSyncDataForSportTime(int ack, ShowData data) {
		mHandler.obtainMessage(6, ack, -1, data).sendToTarget();
	}

	@Override
	public void returnBleStopSyncDataForSportTime(int ack, String msg) {
		mHandler.obtainMessage(7, ack, -1, msg).sendToTarget();
	}

	@Override
	public void returnBleAllDataForDay(int ack, ShowData data) {
		mHandler.obtainMessage(10, ack, -1, data).sendToTarget();
	}

	@Override
	public void returnBleSetTimeMode(int ack, String msg) {
		mHandler.obtainMessage(8, ack, -1, msg).sendToTarget();
	}

	@Override
	public void returnSetBledeleteDay(int ack, String msg) {
		mHandler.obtainMessage(9, ack, -1, msg).sendToTarget();
	}

	@Override
	public void returnSetBleDayGoalRate(int ack, ShowData data) {
		mHandler.obtainMessage(11, ack, -1, data).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tool != null) {
			tool.stopBLeService();
		}
	}

	@Override
	public void returnReadBleTimeForCurrnt(int ack, DateTime times) {
		mHandler.obtainMessage(12, ack, -1, times).sendToTarget();
	}

	@Override
	public void returnReadBlesetUserInfo(int ack, PedometerUserBaseInfo user) {
		mHandler.obtainMessage(13, ack, -1, user).sendToTarget();
	}

	@Override
	public void returnReadBlesetGoalSteps(int ack, int steps) {
		mHandler.obtainMessage(14, ack, -1, steps).sendToTarget();
	}

	@Override
	public void returnSetVibrationSignal(int ack) {
		mHandler.obtainMessage(15, ack, -1, -1).sendToTarget();
	}

	@Override
	public void returnSetClock(int ack) {
		mHandler.obtainMessage(16, ack, -1, -1).sendToTarget();
	}

	@Override
	public void returnReadBleClock(int ack, ClocKDate clockdate) {
		mHandler.obtainMessage(17, ack, -1, clockdate).sendToTarget();
	}

	@Override
	public void returnSetMontionTime(int ack) {
		mHandler.obtainMessage(18, ack, -1, -1).sendToTarget();
	}

	@Override
	public void returnReadMontionTime(int ack, MontionTime montimetime) {
		mHandler.obtainMessage(19, ack, -1, montimetime).sendToTarget();
	}

	@Override
	public void returnSyncTimeForDay(int ack, ArrayList<byte[]> list) {
		// Handled here directly rather than through mHandler: on ack 0 each record is printed as
		// text, and on ack 1 a no-data toast is shown.
		switch (ack) {
		case 0:
			for (byte[] b : list) {
				System.out.println(new String(b));
			}
			break;

		case 1:
			Toast.makeText(MyHealthActivity.this, R.string.no_data, Toast.LENGTH_LONG).show();
			break;
		}

	}

	private void initDeviceList() {
		// Builds the dialog around the list layout; the cancel button only dismisses it and leaves
		// blemac unchanged.
		builder = NiftyDialogBuilder.getInstance(this);
		View view = this.getLayoutInflater().inflate(R.layout.myhealth_list_layout, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_health);
		builder.withTitle(getString(R.string.bluetooth_device_searched)).withTitleColor("#FFFFFF").withDividerColor("#11000000").withDialogColor("#ff7600").withDuration(700)
				.withMessage(null).withEffect(Effectstype.Slit).isCancelableOnTouchOutside(false).withButton2Text(getString(R.string.cancel)).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				}).setCustomView(view, this).show();

		DeviceListAdapter adapter = new DeviceListAdapter(this, infoRows);
		listView.setAdapter(adapter);
		// The listener gets the builder so that picking a band also closes the dialog.
		listView.setOnItemClickListener(new OnHealthItemClickListener(builder));
	}

	private final class DeviceListAdapter extends BaseAdapter {

		private Context mContext;
		private List<? extends Map<String, ?>> data;

		public DeviceListAdapter(Context context, List<? extends Map<String, ?>> data) {
			this.data = data;
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its cached TextView, and tags the text with the band's
			// address.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.bluetoothitem, parent, false);
				holder = new ViewHolder();
				holder.devicename = (TextView) convertView.findViewById(R.id.devicename);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.devicename.setText(data.get(position).get("devicename") + "\r\n" + data.get(position).get("mac"));
			holder.devicename.setTag(data.get(position).get("mac"));
			return convertView;
		}

		private class ViewHolder {
			public TextView devicename;
		}

		@Override
		public int getCount() {
			return MyHealthActivity.this.infoRows.size();
		}

		@Override
		public Object getItem(int position) {
			return MyHealthActivity.this.infoRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private class OnHealthItemClickListener implements AdapterView.OnItemClickListener {

		private NiftyDialogBuilder dialogBuilder;

		public OnHealthItemClickListener(NiftyDialogBuilder dialogBuilder) {
			this.dialogBuilder = dialogBuilder;
		}

		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Moves the position down by one when the row id lags behind it, e.g. position 3 with
			// id 2 reads row 2 of infoRows.
			if (position > id) {
				position = position - 1;
			}

			// The chosen address goes through connect(); it is saved as the bound band only once
			// the connected state reaches mHandler.
			blemac = infoRows.get(position).get("mac");
			connect();
			dialogBuilder.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session and records a visit to this screen; onPause ends the
		// session.
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.more_health);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
