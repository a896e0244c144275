/*
 * Checks in-app purchases against the recorded store in Launcher.playStore and the engine's
 * recorded calls: product info, restoring owned items, buying and its result in onActivityResult,
 * the parental gate and the rate-app prompt. Ownership is kept in the activity's private
 * preferences under a key made from each sku's last part. The outcomes here that do not end in
 * ownership are reported through nativeCancelLastDLCPurchase, with either the sku or a word naming
 * the flow.
 */
package com.game.scrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.game.host.Engine;
import com.game.host.Launcher;
import com.obtelin.wbnet.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class StoreTest extends GameTest {

	private final String[] skus = Launcher.skus();

	private SharedPreferences prefs() {
		return activity.getPreferences(Context.MODE_PRIVATE);
	}

	/**
	 * Keeps only the text after the last dot of the sku, so a.b.c gives store_c.
	 */
	private static String key(String sku) {
		return "store_" + sku.substring(sku.lastIndexOf('.') + 1);
	}

	@Test
	public void billingConnectsAtCreateAndAsksForV3() {
		// A bound connection shows that billing was connected during launch, and the only store
		// call so far is the support check.
		assertFalse(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
		assertEquals(Arrays.asList("isBillingSupported"), Launcher.playStore.calls);
	}

	@Test
	public void theFirstStartRecordsThatTheInstallIsNoLongerFresh() {
		// The default read here is true, so false shows that the first start wrote the flag.
		assertFalse(prefs().getBoolean("freshInstall", true));
	}

	@Test
	public void productInfoGivesTheEngineStorePricesUpperCasedAndKeepsPricesTheStoreLacks() throws Exception {
		// Prices arrive asynchronously, so the third one is awaited before the last three calls
		// are compared in sku order; the second price is not in dollars.
		StoreController.jni_getproductinfo();
		awaitCall("nativeAddAvailableDLC(" + skus[2] + ", $2.99)");
		assertEquals(Arrays.asList("nativeAddAvailableDLC(" + skus[0] + ", $1.49)", "nativeAddAvailableDLC(" + skus[1] + ", €2,49)",
				"nativeAddAvailableDLC(" + skus[2] + ", $2.99)"), Engine.calls().subList(Engine.calls().size() - 3, Engine.calls().size()));
	}

	@Test
	public void restoreMarksOwnedItemsAndTellsTheEngine() throws Exception {
		// Only skus[1] is owned, so only its key is set and only it is reported, with false,
		// before restoreFinished ends the restore.
		Launcher.playStore.owned.add(skus[1]);
		Engine.clear();
		StoreController.jni_refreshreceipts();
		awaitCall("nativeCancelLastDLCPurchase(restoreFinished)");
		assertTrue(prefs().getBoolean(key(skus[1]), false));
		assertFalse(prefs().getBoolean(key(skus[0]), false));
		assertEquals(Arrays.asList("nativeAddInstalledDLC(" + skus[1] + ", false)", "nativeCancelLastDLCPurchase(restoreFinished)"), Engine.calls());
	}

	@Test
	public void restoreWithBillingUnavailableShowsTheConnectivityDialog() throws Exception {
		// A store response of 3 still ends the restore, and the connectivity dialog is shown.
		Launcher.playStore.response = 3;
		StoreController.jni_refreshreceipts();
		awaitCall("nativeCancelLastDLCPurchase(restoreFinished)");
		assertEquals("Connectivity issue with Google Play Store", titleOf(alert()));
	}

	/**
	 * Returns the intent-sender request the purchase launched, or null when none was launched.
	 */
	private ShadowActivity.IntentSenderRequest purchase(String sku) {
		StoreController.jni_purchase(sku);
		idle();
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	@Test
	public void aPaidPurchaseWithItsPayloadMarksTheItemOwned() {
		// Purchases use request code 100.
		assertEquals(100, purchase(skus[0]).requestCode);
		Intent paid = Launcher.playStore.completePurchase();
		Engine.clear();
		// A paid result reports the sku with true, unlike a restore's false.
		activity.onActivityResult(100, Activity.RESULT_OK, paid);
		assertTrue(prefs().getBoolean(key(skus[0]), false));
		assertEquals(Arrays.asList("nativeAddInstalledDLC(" + skus[0] + ", true)"), Engine.calls());
	}

	@Test
	public void eachPurchaseHasAFreshPayloadAndAnotherPayloadCancels() throws Exception {
		// After two purchases in a row, the first result no longer carries the payload that is
		// expected, so it cancels that sku and nothing is marked owned.
		purchase(skus[0]);
		Intent first = Launcher.playStore.completePurchase();
		purchase(skus[1]);
		Intent second = Launcher.playStore.completePurchase();
		assertNotEquals(payload(first), payload(second));

		activity.onActivityResult(100, Activity.RESULT_OK, first);
		awaitCall("nativeCancelLastDLCPurchase(" + skus[0] + ")");
		assertFalse(prefs().getBoolean(key(skus[0]), false));
	}

	@Test
	public void anOwnedOrUnsoldItemCancelsWithNoPurchaseScreenAndEachBuyIntentNamesItsItem() throws Exception {
		// Each buy intent carries its sku as an extra; after the first purchase completes, buying
		// it again, or buying skus[2], cancels with no screen launched.
		purchase(skus[0]);
		assertEquals(skus[0], shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
		Launcher.playStore.completePurchase();
		purchase(skus[1]);
		assertEquals(skus[1], shadowOf(activity).getNextStartedActivity().getStringExtra("sku"));
		for (String sku : new String[] { skus[0], skus[2] }) {
			StoreController.jni_purchase(sku);
			awaitCall("nativeCancelLastDLCPurchase(" + sku + ")");
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	/**
	 * Reads the developer payload out of the purchase data JSON in the result.
	 */
	private static String payload(Intent result) throws Exception {
		return new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA")).getString("developerPayload");
	}

	@Test
	public void unreadableDataOrAFailedResponseCancelsTheLastAndNoDataChangesNothing() throws Exception {
		purchase(skus[0]);
		// Data that is not JSON cancels with the cancelLast marker, a failed response code does
		// the same, and a result with no intent sends nothing.
		activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
		awaitCall("nativeCancelLastDLCPurchase(cancelLast)");

		Engine.clear();
		activity.onActivityResult(100, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(Arrays.asList("nativeCancelLastDLCPurchase(cancelLast)"), Engine.calls());

		Engine.clear();
		activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(), Engine.calls());
	}

	@Test
	public void aBuyIntentAnswerOfBillingUnavailableShowsTheDialogAndCancels() throws Exception {
		// With response 3, no purchase screen is launched; the sku is cancelled and the
		// connectivity dialog shows.
		Launcher.playStore.response = 3;
		assertNull(purchase(skus[1]));
		awaitCall("nativeCancelLastDLCPurchase(" + skus[1] + ")");
		assertEquals("Connectivity issue with Google Play Store", titleOf(alert()));
	}

	@Test
	public void withoutANetworkThePurchaseIsCancelledAndTheStoreIsNotAsked() throws Exception {
		// When offline, the purchase is cancelled before getBuyIntent is ever called.
		offline();
		assertNull(purchase(skus[1]));
		awaitCall("nativeCancelLastDLCPurchase(" + skus[1] + ")");
		assertFalse(Launcher.playStore.calls.contains("getBuyIntent"));
	}

	/**
	 * Opens the gate, reads its question as five space-separated parts ending in = ?, and returns
	 * the first and third parts as the operands.
	 */
	private int[] openParentalGate() {
		StoreController.jni_spawnparentalgate();
		idle();
		String formula = ((TextView) kitDialog().findViewById(R.id.parentalgatemsg2)).getText().toString();
		String[] parts = formula.split(" ");
		assertEquals("= ?", parts[3] + " " + parts[4]);
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[2]) };
	}

	@Test
	public void theParentalGateOpensOnTheRightSumOnly() {
		int[] operands = openParentalGate();
		for (int operand : operands) {
			// Both operands are two-digit numbers from 11 to 99.
			assertTrue(operand >= 11 && operand <= 99);
		}
		Dialog gate = kitDialog();
		((EditText) gate.findViewById(R.id.parentalgateTextField)).setText(String.valueOf(operands[0] + operands[1]));
		// Only a right answer sends parentalGateFinished, while the gate closes either way.
		Engine.clear();
		click(gate, R.id.parentalgatecontinue);
		assertFalse(gate.isShowing());
		assertEquals(Arrays.asList("nativeCancelLastDLCPurchase(parentalGateFinished)"), Engine.calls());
	}

	@Test
	public void aWrongSumTheCloseButtonOrBackCloseTheGateSendingNothing() {
		Engine.clear();
		int[] operands = openParentalGate();
		Dialog gate = kitDialog();
		((EditText) gate.findViewById(R.id.parentalgateTextField)).setText(String.valueOf(operands[0] + operands[1] + 1));
		click(gate, R.id.parentalgatecontinue);
		assertFalse(gate.isShowing());

		openParentalGate();
		gate = kitDialog();
		((EditText) gate.findViewById(R.id.parentalgateTextField)).setText("12345678901");
		click(gate, R.id.parentalgatecontinue);
		assertFalse(gate.isShowing());

		openParentalGate();
		gate = kitDialog();
		click(gate, R.id.parentalgateCloseButton);
		assertFalse(gate.isShowing());

		openParentalGate();
		gate = kitDialog();
		gate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(gate.isShowing());
		// None of the four ways of closing sends anything to the engine.
		assertEquals(Arrays.asList(), Engine.calls());
	}

	@Test
	public void rateAppOpensTheMarketInANewTaskOnOkOnly() {
		Message rate = new Message();
		rate.obj = "rateApp";
		activity.messageUI(rate);
		idle();
		assertEquals("Leaving to Rate the App", titleOf(alert()));
		// Declining the rate prompt starts nothing, while accepting it opens the market page in a
		// new task.
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// This is the same message built with Message.obtain, with the id as obj.
		activity.messageUI(Message.obtain(null, 0, "rateApp"));
		idle();
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.wb.goog.scribblenauts3"), market.getData());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
