package com.yc.peddemo.utils;

/**
 * Values shared across the SDK.
 */
public class GlobalVariable {
	/** Name of the settings preferences file. */
	public static final String SettingSP = "setting_sp";

	/** Set by the app while it runs a firmware update, so GATT events reach its SuotaManager. */
	public static boolean BLE_UPDATE = false;
}
