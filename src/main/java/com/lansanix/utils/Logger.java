/*
 * Each method forwards one message straight to the matching android.util.Log level, adding no
 * filtering or formatting of its own.
 */
package com.lansanix.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. The one-argument forms log under the app tag.
 */
public class Logger {

	private static final String TAG = "Inventory";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
