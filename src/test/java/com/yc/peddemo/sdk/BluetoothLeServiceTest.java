/*
 * Drives BluetoothLeService through AppHarness and StandInBand under Robolectric: binding,
 * scanning, connecting, the discovery watchdog, a dropped link, notifications, RSSI reads and
 * firmware-update routing. Each test builds a fresh harness, which binds the service. Most tests
 * then connect, which idles the main looper so posted GATT work completes before the asserts.
 * Results come from the band's last frame, the default preferences, the harness's status list and
 * the application's recorded broadcasts.
 */
package com.yc.peddemo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yc.peddemo.band.StandInBand;
import com.yc.peddemo.utils.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
	/**
	 * This is the descriptor UUID the service writes to enable notifications, kept here to read
	 * the band's copy back.
	 */
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private AppHarness harness;

	@Before
	public void setUp() {
		harness = new AppHarness();
	}

	/**
	 * BLE_UPDATE is static, so a test that sets it would otherwise send GATT events to a
	 * SuotaManager in later tests.
	 */
	@After
	public void tearDown() {
		GlobalVariable.BLE_UPDATE = false;
	}

	@Test
	public void bindServiceHandsTheBoundServiceToTheApp() {
		// A non-null writeCommand shows that initialize ran as part of binding.
		assertNotNull(harness.operate.getBleService());
		assertNotNull(harness.operate.getBleService().writeCommand);
	}

	@Test
	public void scanPassesTheBandAndItsRssiToTheListener() {
		List<String> found = new ArrayList<>();
		harness.operate.setDeviceScanListener((device, rssi) -> found.add(device.getAddress() + " " + rssi));
		harness.operate.startLeScan();
		harness.band.advertise();
		harness.operate.stopLeScan();
		// This advertise comes after stopLeScan and must add nothing, so the list holds exactly
		// one address with its RSSI.
		harness.band.advertise();

		assertEquals(Arrays.asList(AppHarness.ADDRESS + " " + AppHarness.RSSI), found);
	}

	@Test
	public void connectingSyncsTheClockResetsTheSyncDatesAndTurnsOnNotifications() {
		// Stale values are stored first, so the asserts prove that connecting overwrites the
		// address and resets all three sync keys to one fixed start value.
		harness.preferences().edit().putString("last_connect_device_address", "00:00:00:00:00:00")
				.putString("b2fd_calendar_sp", "20260101").putString("b3fd_calendar_sp", "20260101")
				.putString("last_rate_calendar_sp", "20260101").commit();

		harness.connect();

		assertEquals(Arrays.asList(ICallbackStatus.CONNECTED_STATUS), harness.statuses);
		byte[] frame = harness.band.lastFrame();
		// The last frame the band got is 8 bytes long and starts with 0xA3, with the current year
		// big-endian in bytes 1 and 2.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(8, frame.length);
		assertEquals((byte) 0xA3, frame[0]);
		// Masking with 0xff stops a byte above 0x7F from sign-extending before the high byte is
		// shifted left 8.
		assertEquals(year, ((frame[1] & 0xff) << 8) | (frame[2] & 0xff));
		assertTrue(harness.preferences().getBoolean("ble_connected", false));
		assertEquals(AppHarness.ADDRESS, harness.preferences().getString("last_connect_device_address", null));
		assertEquals("20100101", harness.preferences().getString("b2fd_calendar_sp", null));
		assertEquals("20100101", harness.preferences().getString("b3fd_calendar_sp", null));
		assertEquals("20100101", harness.preferences().getString("last_rate_calendar_sp", null));
		// This descriptor holds the enable value because isSupportCalibrate wrote it while
		// connecting.
		BluetoothGattDescriptor config = harness.band.characteristic(StandInBand.NOTIFY_UUID)
				.getDescriptor(CLIENT_CONFIG_UUID);
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
		// The first broadcast after connect has the action send_device_info_action.
		assertEquals("send_device_info_action",
				shadowOf(harness.app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void watchdogDropsALinkWhoseServicesAreNotDiscoveredIn4Seconds() {
		BluetoothDevice device = harness.band.getDevice();
		// The interceptor replaces the normal connect with a bare connection notice, so no service
		// discovery result reaches the service.
		shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).notifyConnection(AppHarness.ADDRESS));
		harness.connect();
		// After 3900 ms no status has arrived yet, and 100 ms more reaches the 4000 ms limit. This
		// pins the watchdog's delay to that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertTrue(harness.statuses.isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(Arrays.asList(ICallbackStatus.DISCONNECT_STATUS), harness.statuses);
		assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void droppedLinkReportsDisconnectAndLaterCommandsAreNotWritten() {
		harness.connect();
		byte[] lastFrame = harness.band.lastFrame();

		harness.band.dropLink();
		// The band's last frame stays the clock frame from connect, so this findBand wrote nothing
		// after the link dropped.
		new WriteCommandToBLE(harness.app).findBand(3);

		assertEquals(Arrays.asList(ICallbackStatus.CONNECTED_STATUS, ICallbackStatus.DISCONNECT_STATUS),
				harness.statuses);
		// The default here is true, so only a false that was actually stored passes.
		assertFalse(harness.preferences().getBoolean("ble_connected", true));
		assertArrayEquals(lastFrame, harness.band.lastFrame());
		assertTrue(shadowOf(shadowOf(harness.band.getDevice()).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void bandNotificationIsBroadcastWithItsHexAndBytes() {
		harness.connect();
		byte[] value = {(byte) 0xA2, 0x5A};

		harness.band.sendNotification(StandInBand.NOTIFY_UUID, value);

		Intent intent = lastBroadcast();
		assertEquals("ble_data_action", intent.getAction());
		// The hex extra is upper-case with no separators, so 0xA2, 0x5A becomes A25A.
		assertEquals("A25A", intent.getStringExtra("ble_data_hex"));
		assertArrayEquals(value, intent.getByteArrayExtra("ble_data_bytes"));
	}

	@Test
	public void rssiReadingReachesTheAppsHandler() {
		BluetoothLeService service = harness.connect();
		List<Message> messages = new ArrayList<>();
		// Message.obtain copies each message, because the looper recycles the original after
		// dispatch.
		service.setRssiHandler(new Handler(Looper.getMainLooper(), message -> messages.add(Message.obtain(message))));

		service.readRssi();
		AppHarness.idle();

		assertEquals(1, messages.size());
		assertEquals(10, messages.get(0).what);
		assertEquals(AppHarness.RSSI, messages.get(0).getData().getInt("RSSI"));
		assertEquals(BluetoothGatt.GATT_SUCCESS, messages.get(0).getData().getInt("RSSI_STATUS"));
	}

	@Test
	public void firmwareUpdateEventsReachTheSuotaManagerOnlyWhileBleUpdateIsSet() {
		BluetoothLeService service = harness.connect();
		List<String> events = new ArrayList<>();
		service.setRssiHandler(new Handler(Looper.getMainLooper()));
		service.setSuotaManager(new SuotaManager() {
			public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
				events.add("read " + characteristic.getUuid());
			}

			public void onCharacteristicWriteStatus(int status) {
				events.add("write " + status);
			}

			public void onReadRemoteRssi(int rssi) {
				events.add("rssi " + rssi);
			}

			public void onSuotaServiceStatusChange(BluetoothGattCharacteristic characteristic) {
				events.add("status " + characteristic.getValue()[0]);
			}
		});
		// Reads the GATT that connect opened, so the raw characteristic read goes over the same
		// link.
		BluetoothGatt gatt = shadowOf(harness.band.getDevice()).getBluetoothGatts().get(0);
		BluetoothGattCharacteristic status = harness.band.characteristic(StandInBand.SUOTA_STATUS_UUID);
		// The characteristic starts at 0x10, but the notification carries 2 and the event records
		// 2. The event therefore sees the notified value.
		status.setValue(new byte[] {0x10});
		// The count is taken before both runs, so neither run, with or without BLE_UPDATE, may add
		// a broadcast.
		int broadcasts = shadowOf(harness.app).getBroadcastIntents().size();

		// With BLE_UPDATE false, none of the four events reaches the manager.
		runFirmwareUpdateEvents(service, gatt, status);
		assertTrue(events.isEmpty());

		GlobalVariable.BLE_UPDATE = true;
		runFirmwareUpdateEvents(service, gatt, status);

		// The order follows runFirmwareUpdateEvents: the read, then write status 0 (GATT_SUCCESS),
		// then the RSSI, then the status notification.
		assertEquals(Arrays.asList("read " + StandInBand.SUOTA_STATUS_UUID, "write 0", "rssi " + AppHarness.RSSI,
				"status 2"), events);
		assertEquals(broadcasts, shadowOf(harness.app).getBroadcastIntents().size());
	}

	private void runFirmwareUpdateEvents(BluetoothLeService service, BluetoothGatt gatt,
			BluetoothGattCharacteristic status) {
		// A raw read, a command write, an RSSI read and a SUOTA notification each cause one
		// SuotaManager event. The idle delivers those posted to the main looper.
		gatt.readCharacteristic(status);
		new WriteCommandToBLE(harness.app).sendToReadBLEBattery();
		service.readRssi();
		harness.band.sendNotification(StandInBand.SUOTA_STATUS_UUID, new byte[] {2});
		AppHarness.idle();
	}

	private Intent lastBroadcast() {
		// Idling first records any posted broadcasts before the last one is taken.
		AppHarness.idle();
		List<Intent> intents = shadowOf(harness.app).getBroadcastIntents();
		return intents.get(intents.size() - 1);
	}
}
