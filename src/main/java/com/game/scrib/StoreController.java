/*
 * Abstract base for a store integration, whose lifecycle, message handling and activity-result
 * hooks are left to subclasses. The constructor records the newest instance in a static field. The
 * static jni_ entry points use that instance to wrap a string id, plus a product id for purchases,
 * in a Message and pass it to the activity's messageUI. These static methods dereference
 * s_this.m_activity, so a subclass must have been constructed and its activity field assigned
 * before any of them is called. Shared helpers read localized alert text from native code and show
 * an informational dialog when the store cannot be reached.
 */
package com.game.scrib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

public abstract class StoreController
{
	/**
	 * Each construction overwrites this, so the most recently created controller receives every
	 * static call.
	 */
	static protected StoreController 	s_this = null;
	protected GameplayActivity 			m_activity = null;
	protected UIController 				m_uiController = null;


	// text names/ids
	static final protected int DATA_EVENTS_STATIC_UI_ALERT_VIEW = 29220;
	static final protected short UI_ALERT_APPSTORE_UNREACHABLE = 27;
	static final protected short UI_ALERT_SHAKE_WARNING_CANCEL = 10;
	static final protected short UI_ALERT_NO_CONNECTIVITY_TITLE = 13;
	static final protected short UI_ALERT_LEAVE_APP_MSG = 42;
	static final protected short UI_ALERT_LEAVE_APP_GIFT = 43;
	static final protected short UI_ALERT_LEAVE_APP_RATE = 44;


	// native functions
	protected static native String[] nativeGetSkus();
	protected static native void nativeAddAvailableDLC(String text, String price);
	protected static native void nativeAddInstalledDLC(String text, boolean isUnlocked);
	protected static native void nativeRemoveInstalledDLC(String text);
	protected static native void nativeCancelLastDLCPurchase(String skuId);
	protected static native String[] nativeGetSkuPrices();

	public StoreController()
	{
		// set singleton
		s_this = this;
	}

	public abstract void create(GameplayActivity activity, UIController uiController);
	public abstract void start();
	public abstract void resume();
	public abstract void pause();
	public abstract void stop();
	public abstract void destroy();
	public abstract String getWebUrlToStore();

	public abstract void handleMessage(String msgId, Message msg);
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Each jni_ method builds a fresh Message whose obj string names the request; the receiver
	 * tells requests apart by that string.
	 */
	public static void jni_getproductinfo()
	{
		Message m = new Message();
		m.obj = "sc_getproductinfo";
		s_this.m_activity.messageUI(m);
	}

	public static void jni_refreshreceipts()
	{
		Message m = new Message();
		m.obj = "sc_refreshreceipts";
		s_this.m_activity.messageUI(m);
	}

	public static void jni_spawnparentalgate()
	{
		Message m = new Message();
		m.obj = "sc_spawnparentalgate";
		s_this.m_activity.messageUI(m);
	}

	public static void jni_purchase(String id)
	{
		log("jni_purchase id(" + id + ")");
		Bundle b = new Bundle();
		// The product id travels in the Message's data bundle under the key "id".
		b.putString("id", id);

		Message m = new Message();
		m.obj = "sc_purchase";
		m.setData(b);
		s_this.m_activity.messageUI(m);
	}
	
	protected static void log(String str)
	{
		ScribUtil.logv("ScribStore", str);
	}

	protected static SharedPreferences getPreferences()
	{
		// Uses the activity's own private preferences file, so values are shared with anything
		// else reading getPreferences from that activity.
		return s_this.m_activity.getPreferences(Context.MODE_PRIVATE);
	}

	protected boolean isNetworkAvailable()
	{
		return WebController.IsConnectedToNetwork();
	}

	protected void promptForStoreNotReachable(String appStoreName)
	{
		String title = UIController.nativeGetText(DATA_EVENTS_STATIC_UI_ALERT_VIEW, UI_ALERT_NO_CONNECTIVITY_TITLE);
		String message = UIController.nativeGetText(DATA_EVENTS_STATIC_UI_ALERT_VIEW, UI_ALERT_APPSTORE_UNREACHABLE);
		// replaceAll treats its first argument as a regular expression; "App Store" has no special
		// characters, so it matches literally and every occurrence is swapped for the given store
		// name.
		message = message.replaceAll("App Store", appStoreName);

		// just inform the user... don't offer them the chance to OK now, just dismiss the dialog.
		m_uiController.showDialog("", title, message, "OK", "", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				// nothing to do
			}
		},new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				// nothing to do
			}
		});
	}

	protected void notifyActivityOnPurchase(String sku)
	{
		Message m = new Message();
	}

	/**
	 * Unlike the jni_ methods, this posts straight to the activity's mHandler. The SKU goes in the
	 * data bundle under "sku".
	 */
	protected void notifyActivityOnCancelledPurchase(String sku)
	{
		Message m = new Message();
		m.obj = "PlayHavenPurchaseCancelled";

		Bundle b = new Bundle();
		b.putString("sku", sku);
		m.setData(b);

		m_activity.mHandler.sendMessage(m); 
	}
}
