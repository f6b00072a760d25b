package app.util;

import android.util.Log;

/**
 * Logs under one fixed tag onto android.util.Log.
 */
public class TagLogger {
	private final String tag;

	public TagLogger(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void warnWithCause(String msg, Throwable cause) {
		Log.w(tag, msg, cause);
	}

	public void errorWithCause(String msg, Throwable cause) {
		Log.e(tag, msg, cause);
	}
}
