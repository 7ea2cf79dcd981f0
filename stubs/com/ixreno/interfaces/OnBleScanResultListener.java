package com.ixreno.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the health band SDK's scan listener.
 */
public interface OnBleScanResultListener {
	void onScanResult(BluetoothDevice device, int rssi);

	void onScanErrorInfo(String msg);
}
