package com.yc.peddemo.sdk;

/**
 * Handed in by the app to hear connection results; status is one of ICallbackStatus.
 */
public interface ICallback {
	/**
	 * Reports DISCONNECT_STATUS both for a dropped link and for one whose services were never
	 * discovered.
	 */
	void OnResult(boolean result, int status);
}
