package com.wb.goog.scribblenauts3;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
