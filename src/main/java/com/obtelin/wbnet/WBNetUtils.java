/*
 * Writes debug messages to logcat under the tag Wbnet.
 */
package com.obtelin.wbnet;

import android.util.Log;

public class WBNetUtils {

	public static void log(String text) {
		Log.d("Wbnet", text);
	}
}
