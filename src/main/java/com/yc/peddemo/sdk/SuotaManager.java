package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Handed in by the app that runs a firmware update; it gets GATT events while
 * GlobalVariable.BLE_UPDATE is set.
 */
public interface SuotaManager {
	void onCharacteristicRead(BluetoothGattCharacteristic characteristic);

	/**
	 * Receives the raw GATT status, where 0 means success.
	 */
	void onCharacteristicWriteStatus(int status);

	void onReadRemoteRssi(int rssi);

	/**
	 * The status is the first byte of the notified value.
	 */
	void onSuotaServiceStatusChange(BluetoothGattCharacteristic characteristic);
}
