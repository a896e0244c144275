/*
 * Gameplay activity that gives the base class the Play store and Play Games controllers, and
 * points it at the main and patch expansion files in the app's obb folder.
 */
package com.game.scrib;

import android.os.Environment;

import com.google.android.vending.expansion.downloader.Helpers;

public class GoogleGameplayActivity extends GameplayActivity {
	
	//Expansion info
	public static final int obbVersionNumber = 38;
	/**
	 * Static, so every instance of this activity shares the same two controllers, which are made
	 * once when the class loads.
	 */
	private static StoreController store = new GoogleStoreController();
	private static IGameCenterController gameCenter = new GoogleGameCenter();
	
	public GoogleGameplayActivity()
	{
		super(store, gameCenter);
	}
	
	// Expansion info
	// Android/obb/
	private String getExpansionApkDir()
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName();
	}
	
	@Override
	protected String getMainPath()
	{
		// The true flag picks the main expansion file name, while getPatchPath passes false for
		// the patch file name.
		return getExpansionApkDir() + "/" + Helpers.getExpansionAPKFileName(this, true, obbVersionNumber);
	}
	
	@Override
	protected String getPatchPath()
	{
		return getExpansionApkDir() + "/" + Helpers.getExpansionAPKFileName(this, false, obbVersionNumber);
	}
}
