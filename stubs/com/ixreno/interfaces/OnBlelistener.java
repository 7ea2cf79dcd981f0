package com.ixreno.interfaces;

import android.bluetooth.BluetoothDevice;

import com.ixreno.entity.ClocKDate;
import com.ixreno.entity.DateTime;
import com.ixreno.entity.MontionTime;
import com.ixreno.entity.PedometerUserBaseInfo;
import com.ixreno.entity.ShowData;

import java.util.ArrayList;

/**
 * Stand-in for the health band SDK's listener: each answer of the band, with ack 0 for success
 * and 1 for failure.
 */
public interface OnBlelistener {
	void returnBleDeviceConnectStateChange(BluetoothDevice device, int state);

	void returnSetBleSyncTime(int ack, String msg);

	void returnSetBlesetGoalSteps(int ack, String msg);

	void returnSetBlesetUserInfo(int ack, String msg);

	void returnSetBlesetDeviceName(int ack, String msg);

	void returnBleStartSyncDataForSportTime(int ack, ShowData data);

	void returnBleStopSyncDataForSportTime(int ack, String msg);

	void returnBleAllDataForDay(int ack, ShowData data);

	void returnBleSetTimeMode(int ack, String msg);

	void returnSetBledeleteDay(int ack, String msg);

	void returnSetBleDayGoalRate(int ack, ShowData data);

	void returnReadBleTimeForCurrnt(int ack, DateTime times);

	void returnReadBlesetUserInfo(int ack, PedometerUserBaseInfo user);

	void returnReadBlesetGoalSteps(int ack, int steps);

	void returnSetVibrationSignal(int ack);

	void returnSetClock(int ack);

	void returnReadBleClock(int ack, ClocKDate clockdate);

	void returnSetMontionTime(int ack);

	void returnReadMontionTime(int ack, MontionTime montimetime);

	void returnSyncTimeForDay(int ack, ArrayList<byte[]> list);
}
