package com.fenrelix.maps.infa;

import android.util.Log;

/**
 * Writes the project's messages to Android's log.
 */
public class Logger {

	public static void log(String message) {
		// Every message goes out at debug level under the one tag.
		Log.d("infa", message);
	}
}
