/*
 * Forwards each scan result's device and RSSI to the BLEServiceOperate scan listener, dropping the
 * scan record.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BLELeScanCallback implements BluetoothAdapter.LeScanCallback {
    final BLEServiceOperate operate;

    BLELeScanCallback(final BLEServiceOperate operate) {
        this.operate = operate;
    }

    public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
        this.operate.scanListener.LeScanCallback(bluetoothDevice, rssi);
    }
}
