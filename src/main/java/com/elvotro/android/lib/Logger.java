package com.elvotro.android.lib;

import android.util.Log;

/**
 * Per-class logger of the SDK: writes to the Android log under the class's simple name.
 */
public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void debug(Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void info(Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void error(Object msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
