package com.game.scrib;

import com.obtelin.wbnet.WBNetController;

public class WebController
{
	/**
	 * Asks the running activity's connectivity service; true when any network is connected.
	 */
	public static boolean IsConnectedToNetwork()
	{
		return WBNetController.isNetworkAvailable(GameplayActivity.app);
	}
}
