/*
 * Runnable that opens a GATT connection to one device with autoConnect false, sending every GATT
 * event for that connection to the service's gattCallback.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class GattConnectTask implements Runnable {
	final BluetoothLeService service;

	private final BluetoothDevice device;

	GattConnectTask(final BluetoothLeService service, final BluetoothDevice device) {
		this.service = service;
		this.device = device;
	}

	@Override
	public void run() {
		Log.w("BluetoothLeService", "postDelayed,device =" + this.device);
		this.device.connectGatt(this.service.context, false, this.service.gattCallback);// 用于连接到GATT服务器。
	}
}
