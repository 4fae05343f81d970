package com.ralnenex.framework;

import android.util.Log;

/**
 * Plain stand-in for the RalneNex crash-reporting service's entry: its log tag, and notify, which
 * here only writes the crash to the log (there is no service to send it to).
 */
public class RalneNex {
	public static final String LogTag = "RalneNex";

	public static void notify(Throwable throwable) {
		Log.e(LogTag, "Crash reported", throwable);
	}
}
