/*
 * Static logging helpers that wrap android.util.Log at verbose, info, debug, warning and error
 * levels, each emitting only while the compile-time LOG_ENABLED flag is true.
 */
package com.game.scrib;

import android.util.Log;

class ScribUtil {

	public static final boolean LOG_ENABLED = true;
	public static void logv(String tag, String s) { if (LOG_ENABLED) Log.v(tag, s); }
	public static void logi(String tag, String s) { if (LOG_ENABLED) Log.i(tag, s); }
	public static void logd(String tag, String s) { if (LOG_ENABLED) Log.d(tag, s); }
	public static void logw(String tag, String s) { if (LOG_ENABLED) Log.w(tag, s); }
	public static void loge(String tag, String s) { if (LOG_ENABLED) Log.e(tag, s); }
}
