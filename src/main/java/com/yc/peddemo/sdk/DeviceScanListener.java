package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Handed in by the app to receive each device that a scan finds, with its RSSI.
 */
public interface DeviceScanListener {
	/**
	 * The tests show nothing arrives after stopLeScan.
	 */
	void LeScanCallback(BluetoothDevice device, int rssi);
}
