/*
 * Receives GATT events for the connection BluetoothLeService opens and turns them into service
 * state, saved preferences and result callbacks. A successful connect starts service discovery and
 * a 4000 ms watchdog. When discovery succeeds it sets servicesDiscovered, which the watchdog
 * checks, passes the GATT to the shared field and to WriteCommandToBLE, and reports
 * CONNECTED_STATUS. Each disconnect or failure calls handleDisconnect, reports DISCONNECT_STATUS
 * and closes the GATT. While GlobalVariable.BLE_UPDATE is set, reads, writes, RSSI and
 * update-service status notifications are also forwarded to suotaManager, and notifications on
 * NOTIFY_UUID reach broadcastUpdate as hex text plus raw bytes.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.yc.peddemo.utils.GlobalVariable;
import com.yc.peddemo.utils.SuotaConstants;

class BLEGattCallback extends BluetoothGattCallback {
    /**
     * Owning service; this callback reads and writes its flags, editor, handlers and managers
     * directly.
     */
    final BluetoothLeService service;
    BLEGattCallback(final BluetoothLeService service) {
        super();
        this.service = service;
    }



    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        final int newState) {


        Log.i("BluetoothLeService", "----------->onConnectionStateChange status: "+ status+",newState="+newState);


        // Cleared on every state change; the watchdog posted below disconnects unless
        // onServicesDiscovered sets it again within 4000 ms.
        this.service.servicesDiscovered = false;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                // The task holds this gatt, so if discovery never completes it is this connection
                // that gets disconnected.
                this.service.delayHandler.postDelayed(new GattDisconnectTask(this, gatt), 4000L);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i("BluetoothLeService", "----------->mBluetoothGatt=" + BluetoothLeService.mBluetoothGatt);
                this.service.handleDisconnect();
                this.service.resultCallback.OnResult(true, ICallbackStatus.DISCONNECT_STATUS);
                service.editor.putBoolean("ble_connected", false);
                service.editor.commit();
                // Closing releases this client; the object is not reused, so a reconnect needs a
                // new connectGatt.
                gatt.close();
            }
        } else {
                // 当status!=0时，可判断连接已断开
            this.service.resultCallback.OnResult(true, ICallbackStatus.DISCONNECT_STATUS);
            // newState is not checked on this path, so a failed first connect and a dropped link
            // are handled the same way.
            service.editor.putBoolean("ble_connected", false);
            service.handleDisconnect();
            service.editor.commit();
            gatt.close();

        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {

        Log.i("BluetoothLeService", "------------->onServicesDiscovered status: "+status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Set before anything else so the pending watchdog leaves this connection alone.
            this.service.servicesDiscovered = true;
            // WriteCommandToBLE keeps its own static copy, so every command object writes to this
            // connection.
            BluetoothLeService.mBluetoothGatt = gatt;
            service.writeCommand.initBluetoothGatt(BluetoothLeService.mBluetoothGatt);
            // The time sync is the first command written after discovery.
            service.writeCommand.syncBLETime();
            // With the default "0", a first connect also counts as a new device.
            final String lastDeviceAdd = service.preferences.getString("last_connect_device_address", "0");
            final String newbleAdd = gatt.getDevice().getAddress();

            // A different address resets the server access time and the three calendar markers to
            // one fixed early value; these puts are saved by the commit below together with
            // ble_connected.
            if (!lastDeviceAdd.equals(newbleAdd)) {
                service.editor.putString("last_connect_device_address", newbleAdd);
                service.editor.putLong("last_access_server_time", 0L);
                service.editor.putString("b2fd_calendar_sp", "20100101");
                service.editor.putString("b3fd_calendar_sp", "20100101");
                service.editor.putString("last_rate_calendar_sp", "20100101");

            }

            this.service.isSupportCalibrate(gatt.getServices(),gatt);

            this.service.sendBroadcast(new Intent("send_device_info_action"));
            service.resultCallback.OnResult(true, ICallbackStatus.CONNECTED_STATUS);
            service.editor.putBoolean("ble_connected", true);
            service.editor.commit();

        } else {
            // Failed discovery reports a disconnect but leaves the ble_connected preference
            // unchanged.
            this.service.handleDisconnect();
            service.resultCallback.OnResult(true, ICallbackStatus.DISCONNECT_STATUS);
            gatt.close();
        }
    }

    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
    	
        // The hex string exists only for the log; a null or empty value logs as "null".
        final byte[] value = bluetoothGattCharacteristic.getValue();
        StringBuilder sb_value = null;
        if (value != null && value.length > 0) {
            sb_value = new StringBuilder(value.length);
            for (byte b : value) {
                sb_value.append(String.format("%02X ", b));
            }

        }
        Log.w("ellison1", "------------->onCharacteristicRead : " + String.valueOf(sb_value));

        // Only successful reads reach suotaManager, and only while BLE_UPDATE is set.
        if (status == BluetoothGatt.GATT_SUCCESS && GlobalVariable.BLE_UPDATE)
            this.service.suotaManager.onCharacteristicRead(bluetoothGattCharacteristic);
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {

        // The status is forwarded whatever its value, so suotaManager also sees failed writes.
        if (GlobalVariable.BLE_UPDATE)
            this.service.suotaManager.onCharacteristicWriteStatus(status);
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        final byte[] value = descriptor.getValue();
        StringBuilder sb_value = null;
        if (value != null && value.length > 0) {
            sb_value = new StringBuilder(value.length);
            for (byte b : value) {
                sb_value.append(String.format("%02X ", b));
            }
        }
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
        if (GlobalVariable.BLE_UPDATE)
            this.service.suotaManager.onReadRemoteRssi(rssi);
        final Bundle data = new Bundle();
        // Message code 10 carries the RSSI and status in its Bundle; sendToTarget posts it to
        // rssiHandler's thread.
        final Message message = Message.obtain(this.service.rssiHandler, 10);
        data.putInt("RSSI", rssi);
        data.putInt("RSSI_STATUS", status);
        message.setData(data);
        message.sendToTarget();
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Status changes of the update service go to suotaManager only while BLE_UPDATE is set,
        // and still fall through to the notify check below.
        if (bluetoothGattCharacteristic.getUuid().equals(SuotaConstants.SERVICE_STATUS_UUID) && GlobalVariable.BLE_UPDATE) {
            this.service.suotaManager.onSuotaServiceStatusChange(bluetoothGattCharacteristic);
        }
        final byte[] value = bluetoothGattCharacteristic.getValue();
        StringBuilder sb_value = null;
        if (value != null && value.length > 0) {
            sb_value = new StringBuilder(value.length);

            for (final byte b : value) {
                // Unlike the read log this uses no separator, so three bytes give a six-character
                // string.
                sb_value.append(String.format("%02X", b));
            }
        }

        // Only the notify characteristic is broadcast; sb_value is null when the value is empty.
        if (bluetoothGattCharacteristic.getUuid().equals(BluetoothLeService.NOTIFY_UUID)) {
            this.service.broadcastUpdate(sb_value, value);
        }
    }
}
