package com.yc.peddemo.sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.UUID;

/**
 * The bound service that holds the band's GATT connection. BLEGattCallback turns its events into
 * results for the app's ICallback and into the "ble_data_action" broadcast.
 */
public class BluetoothLeService extends Service {
	/**
	 * The band's replies arrive as notifications of this characteristic.
	 */
	static final UUID NOTIFY_UUID = UUID.fromString("000033f2-0000-1000-8000-00805f9b34fb");
	/**
	 * Writing ENABLE_NOTIFICATION_VALUE to this descriptor makes the band start sending
	 * notifications.
	 */
	static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Static, so there is one link per process; it is null whenever no band is connected.
	 */
	static BluetoothGatt mBluetoothGatt;

	Context context;
	BLEGattCallback gattCallback;
	/**
	 * Runs on the main looper, so connect's work happens only when that looper runs.
	 */
	Handler delayHandler;
	Handler rssiHandler;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	WriteCommandToBLE writeCommand;
	ICallback resultCallback;
	SuotaManager suotaManager;
	boolean servicesDiscovered;

	private final IBinder binder = new BLEServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * connect and handleDisconnect use the fields set here, so this must run before either.
	 */
	public void initialize() {
		context = this;
		gattCallback = new BLEGattCallback(this);
		delayHandler = new Handler(Looper.getMainLooper());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// One shared editor; its edits take effect only once committed or applied.
		editor = preferences.edit();
		writeCommand = new WriteCommandToBLE(this);
	}

	public void setICallback(ICallback callback) {
		resultCallback = callback;
	}

	/**
	 * Returns before any connection exists; the outcome arrives later through ICallback.
	 * getRemoteDevice rejects a malformed address.
	 */
	public void connect(String address) {
		delayHandler.post(new GattConnectTask(this,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)));
	}

	/**
	 * Forgets the closed GATT, so later commands are dropped until the next connection.
	 */
	void handleDisconnect() {
		// Both copies are cleared, so no command path keeps writing to the closed GATT.
		mBluetoothGatt = null;
		writeCommand.initBluetoothGatt(null);
	}

	/**
	 * Turns on notifications of 000033f2, which carries the band's replies; false when no
	 * service has it.
	 */
	boolean isSupportCalibrate(List<BluetoothGattService> services, BluetoothGatt gatt) {
		for (BluetoothGattService gattService : services) {
			BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(NOTIFY_UUID);
			if (characteristic != null) {
				// This only enables delivery on the phone; the descriptor write below tells the
				// band to send.
				gatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
				// Stops at the first service that has the characteristic. The result is true even
				// when the descriptor is missing.
				return true;
			}
		}
		return false;
	}

	void broadcastUpdate(StringBuilder hex, byte[] value) {
		Intent intent = new Intent("ble_data_action");
		// With a null hex the hex extra is null, but the bytes are still sent.
		intent.putExtra("ble_data_hex", hex == null ? null : hex.toString());
		intent.putExtra("ble_data_bytes", value);
		sendBroadcast(intent);
	}

	/**
	 * The handler gets message 10, with RSSI and RSSI_STATUS, for each reading.
	 */
	public void setRssiHandler(Handler handler) {
		rssiHandler = handler;
	}

	public void readRssi() {
		// With no link there is no reading, and rssiHandler gets nothing.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.readRemoteRssi();
		}
	}

	public void setSuotaManager(SuotaManager manager) {
		suotaManager = manager;
	}
}
