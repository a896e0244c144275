package com.game.scrib;

import android.app.Application;

/**
 * Loads the native engine, which every native method of the game's classes calls into.
 */
public class ScribApplication extends Application
{
	static {
		System.loadLibrary("scrib");
	}
}
