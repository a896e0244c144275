package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Replacement for the APK expansion downloader library's Helpers: Play's expansion file names.
 */
public class Helpers {

	/**
	 * "main." or "patch.", then the version, the package and ".obb".
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}
}
