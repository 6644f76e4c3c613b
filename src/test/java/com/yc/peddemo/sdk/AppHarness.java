/*
 * Gives every test a bound BluetoothLeService before the test body runs. The constructor idles the
 * main looper so the binding is delivered, then attaches the status-recording callback. connect
 * and preferences expose the two things tests check most.
 */
package com.yc.peddemo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.yc.peddemo.band.StandInBand;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part and the app's, as the example does: permissions, the service registered
 * for binding, the stand-in band, then bindService and an ICallback that keeps each status.
 */
final class AppHarness {
	static final String ADDRESS = "C0:FF:EE:00:00:01";
	static final int RSSI = -58;

	final Application app = RuntimeEnvironment.getApplication();
	final StandInBand band;
	final BLEServiceOperate operate;
	/**
	 * Keeps each ICallback status in arrival order, so tests can compare the whole sequence.
	 */
	final List<Integer> statuses = new ArrayList<>();

	AppHarness() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		band = new StandInBand(ADDRESS, RSSI);
		operate = new BLEServiceOperate(app);
		operate.bindService();
		idle();
		// This runs after idle because getBleService is null until the bind result is delivered.
		operate.getBleService().setICallback((result, status) -> statuses.add(status));
	}

	/**
	 * Returns the same bound service once idle has run the posted connect task and its GATT
	 * callbacks.
	 */
	BluetoothLeService connect() {
		operate.getBleService().connect(ADDRESS);
		idle();
		return operate.getBleService();
	}

	SharedPreferences preferences() {
		// This is the default preferences file that BluetoothLeService.initialize opens, so tests
		// read what the service wrote.
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
