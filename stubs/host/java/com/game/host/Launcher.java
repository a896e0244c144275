/*
 * launch() sets the static SKUs, prices and server URLs before it builds the activity. It stops
 * the servers of any earlier launch first, so each launch gets fresh servers. STORE_PRICES is
 * paired by index with the first SKUs, so it must not be longer than skus(). run() prints the view
 * tree, the dialog state, the billing binding and each engine call with its thread.
 */
package com.game.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.game.scrib.GoogleGameplayActivity;
import com.obtelin.wbnet.AgoraHydraManager;
import com.obtelin.wbnet.WsdlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start under Robolectric, the game's host here. It does the host's part only: external
 * storage mounted, the engine's SKUs given, the Play Store billing stand-in bound, the sign-in and
 * profile server stand-ins started and the settings pointed at them. Then it takes
 * GoogleGameplayActivity through create, start, resume and window focus.
 * Run it with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static final String BLOWFISH_KEY = "BLOWFISH_KEY_PLACEHOLDER";

	public static PlayStore playStore;
	public static SignInServer signIn;
	public static ProfileServer profiles;

	/** The engine's SKUs and prices; the Play Store knows the first two, at its own prices. */
	public static String[] skus() {
		String prefix = RuntimeEnvironment.getApplication().getPackageName() + ".";
		return new String[] { prefix + "dlc_pack1", prefix + "dlc_pack2", prefix + "dlc_pack3" };
	}

	public static final String[] ENGINE_PRICES = { "$0.99", "$1.99", "$2.99" };
	public static final String[] STORE_PRICES = { "$1.49", "€2,49" };

	public static ActivityController<GoogleGameplayActivity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Engine.skus = skus();
		Engine.prices = ENGINE_PRICES.clone();

		playStore = new PlayStore(app);
		for (int i = 0; i < STORE_PRICES.length; i++) {
			playStore.catalogue.put(Engine.skus[i], STORE_PRICES[i]);
		}
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), playStore);

		if (signIn != null) {
			signIn.stop();
			profiles.stop();
		}
		signIn = new SignInServer();
		profiles = new ProfileServer(BLOWFISH_KEY);
		WsdlManager.baseConsourl = signIn.url();
		AgoraHydraManager.profileServerUrl = profiles.url();

		ActivityController<GoogleGameplayActivity> controller = Robolectric.buildActivity(GoogleGameplayActivity.class)
				.create().start().resume().visible().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void run() throws Exception {
		GoogleGameplayActivity activity = launch().get();
		System.out.println("Running: " + activity.getClass().getName() + (activity.hasWindowFocus() ? ", focused" : ""));
		System.out.println("Shows:");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("Dialog: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		System.out.println("Billing service bound: " + !shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
		System.out.println("Engine calls:");
		for (String call : Engine.calls()) {
			System.out.println("  " + call + " on " + Engine.threadOf(call));
		}
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
