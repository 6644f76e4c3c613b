/*
 * Watchdog that BLEGattCallback posts 4000 ms after a connect: if services still have not been
 * discovered by then, it disconnects that GATT.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGatt;

class GattDisconnectTask implements Runnable {
    final BLEGattCallback callback;
    private final BluetoothGatt bluetoothGatt;
    GattDisconnectTask(final BLEGattCallback callback, final BluetoothGatt bluetoothGatt) {
        this.callback = callback;
        this.bluetoothGatt = bluetoothGatt;
    }

    @Override
    public void run() {
        if (!this.callback.service.servicesDiscovered) {
            this.bluetoothGatt.disconnect();
        }
    }
}
