package com.game.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Store's in-app billing v3 service, which is not rebuilt here. It answers
 * unpaid: it owns nothing, and a purchase goes through only when a test calls completePurchase.
 * Prices come from the catalogue that the launcher or a test fills; response, when a test sets it,
 * is the answer every call gives. Otherwise a buy intent is refused with 4 for an item not in the
 * catalogue and 7 for one already owned.
 */
public class PlayStore extends IInAppBillingService.Stub {

	public final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	public final Set<String> owned = new LinkedHashSet<String>();
	/** the names of the calls asked of it, in order */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public int response = 0;

	private final Context context;
	private String pendingSku;
	private String pendingPayload;

	public PlayStore(Context context) {
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		calls.add("isBillingSupported");
		return apiVersion == 3 && "inapp".equals(type) ? response : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		calls.add("getSkuDetails");
		Bundle answer = answer();
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(json("productId", sku, "type", type, "price", catalogue.get(sku)));
			}
		}
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		calls.add("getBuyIntent");
		Bundle answer = answer();
		if (response == 0 && !catalogue.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 4);
		} else if (response == 0 && owned.contains(sku)) {
			answer.putInt("RESPONSE_CODE", 7);
		} else if (response == 0) {
			pendingSku = sku;
			pendingPayload = developerPayload;
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		calls.add("getPurchases");
		Bundle answer = answer();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : owned) {
			data.add(json("productId", sku, "purchaseState", "0"));
			signatures.add("");
		}
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
		return answer;
	}

	/**
	 * A test's own call: the user pays for the item of the last buy intent. Returns the result data
	 * that the purchase screen hands back.
	 */
	public Intent completePurchase() {
		owned.add(pendingSku);
		return new Intent()
				.putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", json("productId", pendingSku, "developerPayload", pendingPayload, "purchaseState", "0"))
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	private Bundle answer() {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", response);
		return answer;
	}

	private static String json(String... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object.toString();
	}
}
