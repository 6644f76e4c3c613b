/*
 * Local Binder through which a client in the same process fetches the running BluetoothLeService.
 */
package com.yc.peddemo.sdk;

import android.os.Binder;

public class BLEServiceBinder extends Binder {
	final BluetoothLeService service;

	public BLEServiceBinder(final BluetoothLeService service) {
		this.service = service;
	}

	public BluetoothLeService getService() {

		return this.service;
	}
}
