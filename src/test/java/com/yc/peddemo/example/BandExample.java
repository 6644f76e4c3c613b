/*
 * The test plays the host first and then the app. Binding, connecting and notification delivery
 * are posted to the main looper, so each is followed by idle() before its result is used. Results
 * are printed rather than asserted: the scan listener, ICallback and broadcast receiver print what
 * reaches them, and band.lastFrame shows each command's bytes.
 */
package com.yc.peddemo.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.yc.peddemo.band.StandInBand;
import com.yc.peddemo.sdk.BLEServiceOperate;
import com.yc.peddemo.sdk.BluetoothLeService;
import com.yc.peddemo.sdk.UTESQLOperate;
import com.yc.peddemo.sdk.WriteCommandToBLE;
import com.yc.pedometer.info.StepInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK the way an app does, against the stand-in band: bind, scan, connect, send two
 * commands, receive a notification and store a day of steps. Run: mvn -q test -Dtest=BandExample
 */
@RunWith(RobolectricTestRunner.class)
public class BandExample {

	@Test
	public void run() {
		// The host's part: Bluetooth permissions and the service registered for binding.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// Registering the service's binder makes Robolectric hand it to bindService. This is how
		// getBleService becomes non-null.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		StandInBand band = new StandInBand("C0:FF:EE:00:00:01", -58);

		// The app's part.
		BLEServiceOperate operate = new BLEServiceOperate(app);
		operate.bindService();
		// The bind result is posted, so getBleService is still null until this idle runs.
		idle();
		// A one-element array lets the lambda store the address, because captured locals must be
		// effectively final.
		String[] found = new String[1];
		operate.setDeviceScanListener((device, rssi) -> {
			found[0] = device.getAddress();
			System.out.println("scan found " + device.getAddress() + " rssi " + rssi);
		});
		operate.startLeScan();
		band.advertise();
		// Stopping right after one advertise leaves found[0] holding the band's address from that
		// single report.
		operate.stopLeScan();

		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("band notified " + intent.getStringExtra("ble_data_hex"));
			}
		}, new IntentFilter("ble_data_action"), Context.RECEIVER_NOT_EXPORTED);
		// The callback is set before connect, so the connected status is not missed.
		operate.getBleService().setICallback((result, status) ->
				System.out.println("OnResult " + result + " status " + status));
		// connect only posts GattConnectTask to the main handler. The idle below runs it and the
		// GATT callbacks that follow.
		operate.getBleService().connect(found[0]);
		idle();

		// A new WriteCommandToBLE on the app context writes over the connection just made.
		// lastFrame then shows the bytes the band got.
		WriteCommandToBLE commands = new WriteCommandToBLE(app);
		commands.findBand(3);
		System.out.println("band received findBand: " + hex(band.lastFrame()));
		commands.syncAllStepData();
		System.out.println("band received syncAllStepData: " + hex(band.lastFrame()));

		// The notify characteristic was enabled during connect. The idle delivers the broadcast,
		// which prints the hex as A25A.
		band.sendNotification(StandInBand.NOTIFY_UUID, new byte[] {(byte) 0xA2, 0x5A});
		idle();

		UTESQLOperate sql = new UTESQLOperate(app);
		// The argument order is date, steps, distance, sport minutes and calories, as the printout
		// and UTESQLOperateTest show.
		sql.inserOneDayOffLineAndBefore("20261211", 8642, 6.1f, 75, 320);
		StepInfo day = sql.queryStepInfo("20261211");
		System.out.println("steps of " + day.getDate() + ": " + day.getStep() + " steps, "
				+ day.getCalories() + " kcal, " + day.getDistance() + " km, " + day.getSportTime() + " min");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes each byte as two upper-case hex digits separated by spaces, so 0xA2, 0x5A becomes A2
	 * 5A.
	 */
	private static String hex(byte[] frame) {
		StringBuilder sb = new StringBuilder();
		for (byte b : frame) {
			sb.append(String.format("%02X ", b));
		}
		return sb.toString().trim();
	}
}
