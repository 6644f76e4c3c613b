package com.yc.peddemo.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * A stand-in for the fitness band, not the band itself: a plain peer over Robolectric's Bluetooth
 * shadows for the tests and the example. It advertises itself to running scans and, once the SDK
 * calls connectGatt for its address, offers the band's service (000033f1 written by the SDK,
 * 000033f2 notifying with its 0x2902 descriptor) and the SUOTA status characteristic, and reports
 * the link as connected.
 */
public class StandInBand {
	public static final UUID WRITE_UUID = UUID.fromString("000033f1-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("000033f2-0000-1000-8000-00805f9b34fb");
	public static final UUID SUOTA_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
	private static final UUID BAND_SERVICE_UUID = UUID.fromString("000033f0-0000-1000-8000-00805f9b34fb");
	private static final UUID SUOTA_SERVICE_UUID = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private final int rssi;
	private final BluetoothGattService bandService = new BluetoothGattService(BAND_SERVICE_UUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattService suotaService = new BluetoothGattService(SUOTA_SERVICE_UUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private BluetoothGatt gatt;

	public StandInBand(String address, int rssi) {
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		this.rssi = rssi;
		bandService.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		bandService.addCharacteristic(notifying(NOTIFY_UUID, 0));
		suotaService.addCharacteristic(notifying(SUOTA_STATUS_UUID, BluetoothGattCharacteristic.PROPERTY_READ));
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	private static BluetoothGattCharacteristic notifying(UUID uuid, int moreProperties) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | moreProperties,
				BluetoothGattCharacteristic.PERMISSION_READ);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		return characteristic;
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		shadowGatt.addDiscoverableService(bandService);
		shadowGatt.addDiscoverableService(suotaService);
		shadowGatt.allowCharacteristicNotification(bandService.getCharacteristic(NOTIFY_UUID));
		shadowGatt.allowCharacteristicNotification(suotaService.getCharacteristic(SUOTA_STATUS_UUID));
		shadowGatt.setRssi(rssi);
		shadowGatt.notifyConnection(device.getAddress());
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Answers every scan that is running, as an advertisement would. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback
				: shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			// The scan record is empty here, while a real advertisement gives onLeScan the
			// advertised data.
			callback.onLeScan(device, rssi, new byte[0]);
		}
	}

	/** The last frame the SDK wrote to 000033f1, or null. */
	public byte[] lastFrame() {
		return bandService.getCharacteristic(WRITE_UUID).getValue();
	}

	/** The characteristic of this band with the given UUID, in either service. */
	public BluetoothGattCharacteristic characteristic(UUID uuid) {
		BluetoothGattCharacteristic characteristic = bandService.getCharacteristic(uuid);
		return characteristic != null ? characteristic : suotaService.getCharacteristic(uuid);
	}

	/** Sends a notification of the characteristic with the given UUID, as the GATT stack would. */
	public void sendNotification(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = characteristic(uuid);
		characteristic.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
	}

	public void dropLink() {
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}
}
