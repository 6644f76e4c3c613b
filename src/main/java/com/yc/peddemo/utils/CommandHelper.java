package com.yc.peddemo.utils;

import android.content.Context;

/**
 * Holds the context that command builders work in.
 */
public class CommandHelper {
	/**
	 * Set once at construction and never replaced.
	 */
	private final Context context;

	public CommandHelper(Context context) {
		this.context = context;
	}
}
