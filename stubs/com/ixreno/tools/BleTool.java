package com.ixreno.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixreno.entity.ShowData;
import com.ixreno.interfaces.OnBleScanResultListener;
import com.ixreno.interfaces.OnBlelistener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the health band SDK's tool, a device that is not rebuilt here. Scanning reports the
 * devices the platform's BluetoothAdapter knows; connecting reports whether the band is there; the
 * band's readings and goal are a state that only a test's or a run's own call sets (setBand).
 */
public class BleTool {
	private static final Map<String, Band> BANDS = new HashMap<String, Band>();

	private static final class Band {
		final ShowData readings;
		final int goalSteps;

		Band(ShowData readings, int goalSteps) {
			this.readings = readings;
			this.goalSteps = goalSteps;
		}
	}

	private OnBlelistener listener;
	private String connected;

	public BleTool(Context context) {
	}

	/** For tests and runs only: the band with this address is in reach, with these readings. */
	public static synchronized void setBand(String mac, ShowData readings, int goalSteps) {
		BANDS.put(mac, new Band(readings, goalSteps));
	}

	private static synchronized Band band(String mac) {
		return mac == null ? null : BANDS.get(mac);
	}

	public void setBleListener(OnBlelistener listener) {
		this.listener = listener;
	}

	public boolean isHavingBle() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void startBLE() {
	}

	public void startScan(OnBleScanResultListener scanListener) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!isHavingBle()) {
			scanListener.onScanErrorInfo("bluetooth off");
			return;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			scanListener.onScanResult(device, -60);
		}
	}

	/** The paired device with this address, as the platform knows it. */
	private static BluetoothDevice device(String mac) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (device.getAddress().equals(mac)) {
				return device;
			}
		}
		return adapter.getRemoteDevice(mac);
	}

	public void onConnectDevice(String mac) {
		connected = isHavingBle() && band(mac) != null ? mac : null;
		listener.returnBleDeviceConnectStateChange(device(mac), connected != null ? 1 : 0);
	}

	public void disConnectDevice(String mac) {
		if (mac != null && mac.equals(connected)) {
			connected = null;
			listener.returnBleDeviceConnectStateChange(device(mac), 0);
		}
	}

	public void stopBLeService() {
		connected = null;
	}

	public void setSyncTime() {
		listener.returnSetBleSyncTime(connected != null ? 0 : 1, "");
	}

	public void getGoalSteps() {
		Band band = band(connected);
		listener.returnReadBlesetGoalSteps(band != null ? 0 : 1, band != null ? band.goalSteps : 0);
	}

	public void StartSportDateForTime() {
		Band band = band(connected);
		listener.returnBleStartSyncDataForSportTime(band != null ? 0 : 1, band != null ? band.readings : null);
	}

	public void setSoftReset() {
	}
}
