/*
 * Runs in-app purchases of downloadable content through the Google Play billing service (version
 * 3) and reports results to the native game. create binds the billing service, and the connection
 * callback stores the remote interface in mService, which every later query and purchase uses.
 * handleMessage dispatches the game's requests: price lookup, restoring owned items, starting a
 * purchase, and rating the app. A purchase finishes later in onActivityResult. Ownership is kept
 * as one boolean per SKU in shared preferences, keyed by getKeyFromSku, and the game learns of
 * changes through native calls, mostly queued onto the game thread.
 */
package com.game.scrib;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStoreController extends StoreController {
	/**
	 * Developer payload of the most recent purchase request. onActivityResult accepts a completed
	 * purchase only if its developerPayload equals this value, so starting a new purchase
	 * invalidates any earlier one still pending.
	 */
	private String mUuid = "";

	/**
	 * The two native arrays are parallel: DLC_PRICES_ARRAY[i] is the price of DLC_SKUS_ARRAY[i],
	 * and queryAvailableItems overwrites entries in place with the store's prices.
	 */
	private String[] DLC_SKUS_ARRAY = nativeGetSkus();
	private String[] DLC_PRICES_ARRAY = nativeGetSkuPrices();

	/**
	 * Request code passed to startIntentSenderForResult; onActivityResult ignores any other code.
	 */
	static final int REQUEST_PURCHASE = 100;
	private Context mContext;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the
	 * asynchronous bind completes.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	private static final String GOOGLE_STORE_URL = "market://details?id=com.wb.goog.scribblenauts3";

	public void create(GameplayActivity activity, UIController ui) {
		m_activity = activity;
		m_uiController = ui;

		mContext = activity.getApplicationContext();

		Log.d("ScribStore", "Creating Billing Service");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("ScribStore", "Service Disconnected");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("ScribStore", "Service Connected");
				GoogleStoreController.this.mService = IInAppBillingService.Stub
						.asInterface(service);

				// Check for in-app billing v3 support
				try {
					int response;
					
					Log.d("ScribStore", "Checking for in-app billing 3 support.");
					response = mService.isBillingSupported(3, mContext
							.getPackageName(), "inapp");
					if (response != 0) {
						Log.d("ScribStore", "Failed check for in-app billing 3 support.");
						return;
					} else {
						Log.d("ScribStore", "In-app billing version 3 supported for "
								+ mContext.getPackageName());
					}

				} catch (RemoteException e) {
					Log.d("ScribStore", "Error - Failed check for in-app billing 3 support.");
					e.printStackTrace();
					return;
				}
			}
		};

		// Setting the package targets the Play Store app's billing service. The boolean result
		// only says whether binding was accepted; the actual connection arrives later in
		// onServiceConnected.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean bound = mContext.bindService(serviceIntent, mServiceConn,
				Context.BIND_AUTO_CREATE);
		Log.d("ScribStore", "bindService result: " + bound);
	}

	public void start() {
		Log.d("ScribStore", "Start");  

		// freshInstall defaults to true, so this branch runs only on the first start after install
		// or after the preferences are cleared, and it then stores false.
		if ( getPreferences().getBoolean("freshInstall", true) ) {
			Log.d("ScribStore", "New Install!");

			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putBoolean("freshInstall", false);
			editor.commit();
		}

	}

	public void resume() {		
	}

	public void pause() {
	}

	public void stop() {
		Log.d("ScribStore", "Stop");
	}

	public void destroy() {
		Log.d("ScribStore", "Destroy");    	

		// mService is non-null only between connect and disconnect, so unbinding happens only for
		// an established connection.
		if (mService != null) {
			mContext.unbindService(mServiceConn);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PURCHASE) {
			if (data == null) {
				Log.w("ScribStore", "failed purchase, data = null");
			} else {
				// A missing RESPONSE_CODE extra defaults to 0 and is handled as success.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
    
				if (responseCode == 0) {
					try {
						JSONObject jo = new JSONObject(purchaseData);
						final String sku = jo.getString("productId");
						String devKey = jo.getString("developerPayload");
						Log.w("ScribStore", "successfully purchased: " + sku);

						Log.w("ScribStore", "" + jo);

						// The payload must equal the UUID generated when this purchase started in
						// handleMessage. On a match the flag is persisted before the game is told,
						// so a later receipt refresh reports the item as well.
						if(mUuid.equals(devKey)){
							// mark the sku as purchased
							SharedPreferences prefs = getPreferences();
							SharedPreferences.Editor editor = prefs.edit();
							String key = getKeyFromSku(sku);
							editor.putBoolean(key, true);
							editor.commit();

							nativeAddInstalledDLC(sku, true);		
						} else {
							Log.w("ScribStore", "failed to purchase due to devkey, purchasedata: " + purchaseData);
							
							// notify the game the purchase was canceled
				        	s_this.m_activity.queueGame(new Runnable() {   
				     			public void run()
				     			{
				     				nativeCancelLastDLCPurchase(sku);
				     			}
				        	});
						}
					} catch (JSONException e) {
						Log.w("ScribStore", "failed to purchase: " + purchaseData);
						
						e.printStackTrace();
						
						// notify the game the purchase was canceled
			        	s_this.m_activity.queueGame(new Runnable() {   
			     			public void run()
			     			{
			     				// Unparseable purchase data yields no usable SKU, so the generic
			     				// "cancelLast" tag is sent instead.
			     				nativeCancelLastDLCPurchase("cancelLast");
			     			}
			        	});
					}
				} else {
					Log.w("ScribStore", "failed to purchase: " + purchaseData + " response: " + responseCode);
					
					// notify the game the purchase was canceled
					nativeCancelLastDLCPurchase("cancelLast");
				}
			}
		}
	}

	public void handleMessage(String messageID, Message msg) {		
		// messageID is compared by reference, so callers must pass the same string literal objects
		// used in these checks.
		if ( "sc_getproductinfo" == messageID ) {			
		// Runs synchronously first, so DLC_PRICES_ARRAY holds store prices before the queued
		// runnable reads it. If the query fails, the game receives the native default prices.
		queryAvailableItems();

		m_activity.queueGame(new Runnable() {   
			public void run()
			{
				for(int i = 0; i < DLC_SKUS_ARRAY.length; i++)
				{
					// Each price is upper-cased before it is sent to the game together with the
					// SKU at the same index.
					String upperCase = DLC_PRICES_ARRAY[i].toUpperCase();
					Log.w("ScribStore", "Adding DLC (" + DLC_PRICES_ARRAY[i] + ") UC(" + upperCase + ")");
					nativeAddAvailableDLC(DLC_SKUS_ARRAY[i], upperCase);
				}
			}
		});	
	}
	else if ("sc_refreshreceipts" == messageID) {
		// Refreshes the preference flags from the store before they are read below. If the query
		// fails, the flags stored earlier are still reported.
		queryPurchasedItems();	
				
		//-------------------------------------------------------------------	
		// get DLC info
		SharedPreferences preferences = getPreferences();

		final List<String> installedDLC = new LinkedList<String>();		
		// The TreeSet drops duplicate SKUs and iterates in sorted order, so each owned SKU is
		// reported once.
		Set<String> DLC_SKUS = new TreeSet<String>(Arrays.asList(DLC_SKUS_ARRAY));
		for (String sku: DLC_SKUS) {
			String key = getKeyFromSku(sku);		
			if (preferences.getBoolean(key, false)) {
				installedDLC.add(sku);
			}
		}
		//-------------------------------------------------------------------
		// update the game
		m_activity.queueGame(new Runnable() {   
			public void run()
			{   						
				for (String dlc: installedDLC) {
		    		nativeAddInstalledDLC(dlc, false); 
				}
				   								   								
				// Sent after every owned item has been reported, so the game knows the restore
				// pass is complete.
				nativeCancelLastDLCPurchase("restoreFinished");
			}
		});
	} else if ( "sc_spawnparentalgate" == messageID ){
		m_activity.spawnParentalGate();
	} else if ( "sc_purchase" == messageID ){
		final String id = msg.getData().getString("id");

		Log.w("ScribStore", "sc_purchase: initiating purchase request for " + id);		
		if(isNetworkAvailable())
		{ 
			Log.w("ScribStore", "Purchasing: " + id);

			// Each request gets a new payload, which travels through the purchase flow and is
			// checked in onActivityResult.
			mUuid = UUID.randomUUID().toString();

			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3,
						mContext.getPackageName(), id, "inapp", mUuid);

				// 0 means a buy intent was issued. The Play purchase screen then returns through
				// onActivityResult with REQUEST_PURCHASE.
				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response == 0) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

					m_activity.startIntentSenderForResult(pendingIntent
							.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
				} else {
					Log.w("ScribStore", "Error buying item.  Response: " + response);
					// 3 is billing unavailable, so the user is shown the dialog about Play
					// services, the store app and sign-in.
					if (response == 3) {
						promptUserToFixGooglePlayOrLogin();
					}
					
					// notify the game the purchase was canceled
		        	s_this.m_activity.queueGame(new Runnable() {   
		     			public void run()
		     			{
		     				nativeCancelLastDLCPurchase(id);
		     			}
		        	});
				}

			} catch (IntentSender.SendIntentException e) {
				Log.w("ScribStore", "SendIntentException while launching purchase flow for sku " + id);
				e.printStackTrace();
				
				// notify the game the purchase was canceled
	        	s_this.m_activity.queueGame(new Runnable() {   
	     			public void run()
	     			{
	     				nativeCancelLastDLCPurchase(id);
	     			}
	        	});
			} catch (RemoteException e) {
				Log.w("ScribStore", "RemoteException while launching purchase flow for sku " + id);
				e.printStackTrace();
				
				// notify the game the purchase was canceled
	        	s_this.m_activity.queueGame(new Runnable() {   
	     			public void run()
	     			{
	     				nativeCancelLastDLCPurchase(id);
	     			}
	        	});
			} catch (Exception e) {
				Log.w("ScribStore", "Exception while launching purchase flow for sku " + id);
				e.printStackTrace();
				
				// notify the game the purchase was canceled
	        	s_this.m_activity.queueGame(new Runnable() {   
	     			public void run()
	     			{
	     				nativeCancelLastDLCPurchase(id);
	     			}
	        	});
			}
		}
		else
		{
			// no network available
			// notify native code that the purchase was canceled
        	s_this.m_activity.queueGame(new Runnable() {   
     			public void run()
     			{
     				nativeCancelLastDLCPurchase(id);
     			}
        	});
		}
	} else if( "rateApp" == messageID ) {		
		promptForRatingApp();
	}
}

	// NOTE:  This is a linear search,
	// so ideally we should store things in a HashMap if possible
	public int getDLCArrayPosition(String sku) {
		// Stays -1 when the SKU is absent. If a SKU appears twice, the first index wins.
		int pos = -1;
		for(int i = 0; i < DLC_SKUS_ARRAY.length; i++) {
			if (sku.equals(DLC_SKUS_ARRAY[i])) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/*
	An empty string is returned if the array position is
	greater than or equal to the number of items in the array
	*/
	public String getPrice(int array_pos) {
		// On a valid position, returns the stored price string without its first character.
		if ( array_pos >= DLC_PRICES_ARRAY.length )
			return "";
		else
			return DLC_PRICES_ARRAY[array_pos].substring(1);
	}
	
	public String getWebUrlToStore() {
		return "http://play.google.com/store/apps/details?id=com.wb.goog.scribblenauts3";
	}

	// replaces all instances of a substring in a string for another substring
	private String replaceWordInString(String theString, String strToBeReplaced, String strToReplace) {
		// strToBeReplaced is handled as a regular expression by String.replaceAll, so characters
		// such as '.' match more than themselves.
		return theString.replaceAll(strToBeReplaced, strToReplace);
	}

	private void promptUserToFixGooglePlayOrLogin() {

		String title = "Connectivity issue with Google Play Store";
		String message = "Please check that you have Google Play Services installed, the Google Play Store is up to date, and your Google user is signed in.";
		String yes = "OK";
		String no = "";

		// The dialog is informational only. Both listeners are empty, so dismissing it changes no
		// purchase state.
		m_uiController.showDialog(
				"", //unused for google
				title,
				message, 				
				yes, 			
				no, 
				new DialogInterface.OnClickListener() {    
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// no-op
					} 
				}, 
				new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// no-op
					} 
				});
	}


	private void promptForRatingApp() {

		String title = "Leaving to Rate the App";
		String message = "Clicking OK will open Google Play and leave Scribblenauts Unlimited.";
		String yes = "OK";				

		// The cancel label comes from the native UI text table, while the other strings are fixed
		// English.
		String no = UIController.nativeGetText(DATA_EVENTS_STATIC_UI_ALERT_VIEW, UI_ALERT_SHAKE_WARNING_CANCEL);

		m_uiController.showDialog(
				"", //unused for google
				title,
				message, 				
				yes, 			
				no, 
				new DialogInterface.OnClickListener() {    
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// goto app in marketplace
						goToAppInMarketplace(GOOGLE_STORE_URL);
					} 
				}, 
				new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// no-op
					} 
				});
	}

	private void goToAppInMarketplace(String marketplaceURL) {		
		// FLAG_ACTIVITY_NEW_TASK starts the store in its own task. A launch failure, such as no
		// app handling market: URIs, is logged rather than thrown.
		Intent goToAppstore = new Intent(Intent.ACTION_VIEW, Uri.parse(marketplaceURL));
		goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			m_activity.startActivity(goToAppstore);
		} catch (Exception e) {
			log("Failed to open google play link: " + e);
		}		
	}

	private static String getKeyFromSku(String sku) {
		// Swaps the app package prefix for "store_", so "<prefix>pack1" becomes the key
		// "store_pack1". A SKU without the prefix is used unchanged as its own key.
		return sku.replace("com.wb.goog.scribblenauts3.", "store_");
	}

	/**
	 * Query the store for the prices of the available items.
	 */
	private void queryAvailableItems() {
		Bundle querySkus = new Bundle();
		// All SKUs go in one getSkuDetails request. Each DETAILS_LIST entry is a JSON object whose
		// productId selects the slot and whose price replaces it.
		ArrayList<String> arraylist = new ArrayList<String>(Arrays
				.asList(DLC_SKUS_ARRAY));
		querySkus.putStringArrayList("ITEM_ID_LIST", arraylist);

		Log.w("ScribStore", "Trying to query available items");

		try {
			Bundle skuDetails = mService.getSkuDetails(3, mContext
					.getPackageName(), "inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				Log.w("ScribStore", "Querying available items successful");
				ArrayList<String> responseList = skuDetails
						.getStringArrayList("DETAILS_LIST");

				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					String price = object.getString("price");
					Log.w("ScribStore", "sku: " + sku + " price: " + price);

					Log.w("ScribStore", "object: " + object);
					
					int pos = getDLCArrayPosition(sku);
					
					DLC_PRICES_ARRAY[pos] = price;
				}
			} else {
				Log.w("ScribStore", "Error querying available items.  Response: " + response);
			}

		} catch (JSONException e) {
			Log.w("ScribStore", "json exception while trying to query available items");
			e.printStackTrace();
		} catch (RemoteException e) {
			Log.w("ScribStore", "RemoteException while trying to query available items");
			e.printStackTrace();
		} catch (Exception e) {
			Log.w("ScribStore", "Exception while trying to query available items");
			e.printStackTrace();
		}
	}
	
	/**
	 * Submit the request for querying purchases of items.
	 */
	private void queryPurchasedItems() {
		Log.w("ScribStore", "Trying to query purchased items");
		try {
			// The null continuation token requests the owned items list from its start.
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(),
					"inapp", null);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				Log.w("ScribStore", "Querying purchased items successful");
				ArrayList<String> ownedSkus = ownedItems
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems
				.getStringArrayList("INAPP_DATA_SIGNATURE");

				// The returned lists are parallel by index. Each owned SKU only sets its flag to
				// true; flags are never cleared here.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String sku = ownedSkus.get(i);          
					Log.w("ScribStore", "sku: " + sku);

					// mark the sku as purchased
					SharedPreferences prefs = getPreferences();
					SharedPreferences.Editor editor = prefs.edit();
					String key = getKeyFromSku(sku);
					editor.putBoolean(key, true);
					editor.commit();
				}
			} else {
				Log.w("ScribStore", "Error querying purchased items.  Response: " + response);

				// If error is 3 (billing unavailable), prompt user to fix google play
				if (response == 3) {
					promptUserToFixGooglePlayOrLogin();
				}
			}

		} catch (RemoteException e) {
			Log.w("ScribStore", "RemoteException while trying to query purchased items");
			e.printStackTrace();
		} catch (Exception e) {
			Log.w("ScribStore", "Exception while trying to query purchased items");
			e.printStackTrace();
		}
	}
}
