/*
 * Binds BluetoothLeService and runs LE scans for the app. getBleService stays null until the bind
 * result arrives, and found devices go to the listener held in scanListener.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

/**
 * The app's entry point: binds BluetoothLeService and scans for bands.
 */
public class BLEServiceOperate {
	private final Context context;
	/**
	 * One callback object is kept because the adapter stops a scan by the callback that started
	 * it, and a new instance would leave the scan running.
	 */
	private final BLELeScanCallback leScanCallback = new BLELeScanCallback(this);

	DeviceScanListener scanListener;
	BluetoothLeService bluetoothLeService;

	public BLEServiceOperate(Context context) {
		this.context = context;
	}

	public void bindService() {
		context.bindService(new Intent(context, BluetoothLeService.class),
				new BLEServiceConnection(this), Context.BIND_AUTO_CREATE);
	}

	/**
	 * Null until the service has bound.
	 */
	public BluetoothLeService getBleService() {
		return bluetoothLeService;
	}

	public void setDeviceScanListener(DeviceScanListener scanListener) {
		this.scanListener = scanListener;
	}

	public void startLeScan() {
		BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);
	}

	public void stopLeScan() {
		BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
	}
}
