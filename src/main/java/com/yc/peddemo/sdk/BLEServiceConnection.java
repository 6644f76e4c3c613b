/*
 * On binding, casts the binder to BLEServiceBinder, stores its BluetoothLeService on the
 * BLEServiceOperate and calls initialize; the cast needs a same-process binder. Unbinding leaves
 * the stored reference as it is.
 */
package com.yc.peddemo.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BLEServiceConnection implements ServiceConnection {
    final BLEServiceOperate operate;

    BLEServiceConnection(final BLEServiceOperate operate) {
        this.operate = operate;
    }

    public void onServiceDisconnected(final ComponentName componentName) {
    }

    public void onServiceConnected(final ComponentName componentName, final IBinder service) {
        this.operate.bluetoothLeService = ((BLEServiceBinder)service).getService();
        this.operate.bluetoothLeService.initialize();
    }
}
