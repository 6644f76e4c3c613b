package com.yc.peddemo.sdk;

/**
 * The statuses that ICallback.OnResult reports.
 */
public interface ICallbackStatus {
	/**
	 * Apps compare these raw ints, so the values must not change.
	 */
	int CONNECTED_STATUS = 1;
	int DISCONNECT_STATUS = 2;
}
