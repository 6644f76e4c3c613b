package com.yc.peddemo.utils;

import java.util.UUID;

/**
 * UUIDs of the firmware-update (SUOTA) service.
 */
public class SuotaConstants {
	/**
	 * UUID.fromString accepts either letter case.
	 */
	public static final UUID SERVICE_STATUS_UUID = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88");
}
