/*
 * Each call is recorded as text built by trimming the brackets from Arrays.toString of its
 * arguments, so record("nativeResize", 4, 5) gives nativeResize(4, 5) and a call without arguments
 * gives nativeUnlockWbidAvatar(), the form the tests look for. threadOf reports the thread of the
 * last identical call, and the SKU and price getters return copies of the static arrays without
 * recording anything.
 */
package com.game.host;

import android.content.res.AssetManager;

import com.game.scrib.GameplayActivity;
import com.game.scrib.InputController;
import com.game.scrib.ScribRenderer;
import com.game.scrib.StoreController;
import com.game.scrib.UIController;
import com.game.scrib.WBIDController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native engine, which is not in this repository: Robolectric shadows of
 * the native methods. Each call is recorded in order with its arguments and its thread; the SKU
 * lists come from the launcher or a test, and nativeGetText makes a text from its two numbers.
 */
public class Engine {

	private static final List<String> calls = new ArrayList<String>();
	private static final List<String> threads = new ArrayList<String>();
	public static String[] skus = new String[0];
	public static String[] prices = new String[0];

	static synchronized void record(String name, Object... args) {
		String list = Arrays.toString(args);
		String call = name + "(" + list.substring(1, list.length() - 1) + ")";
		calls.add(call);
		threads.add(Thread.currentThread().getName());
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	/** The thread of the latest call recorded as this text, or null. */
	public static synchronized String threadOf(String call) {
		int i = calls.lastIndexOf(call);
		return i < 0 ? null : threads.get(i);
	}

	public static synchronized void clear() {
		calls.clear();
		threads.clear();
	}

	@Implements(GameplayActivity.class)
	public static class Activity extends ShadowActivity {
		@Implementation protected static void nativeSaveSandbox() { record("nativeSaveSandbox"); }
		@Implementation protected static void nativeMuteSound() { record("nativeMuteSound"); }
		@Implementation protected static void nativeRestoreSound() { record("nativeRestoreSound"); }
		@Implementation protected static void nativeOnBackPressed() { record("nativeOnBackPressed"); }
		@Implementation protected static void setFileStoragePath(String path) { record("setFileStoragePath", path); }
	}

	@Implements(ScribRenderer.class)
	public static class Renderer {
		@Implementation
		protected static void nativeInit(String mainPath, String patchPath, AssetManager assetMgr, int fastLoad) {
			record("nativeInit", mainPath, patchPath, assetMgr != null ? "assets" : null, fastLoad);
		}
		@Implementation protected static void nativeRender(boolean paused) { record("nativeRender", paused); }
		@Implementation protected static void nativeResize(int w, int h) { record("nativeResize", w, h); }
	}

	@Implements(InputController.class)
	public static class Input {
		@Implementation protected static void nativeTouchDown(int i, float x, float y) { record("nativeTouchDown", i, x, y); }
		@Implementation protected static void nativeTouchMove(int i, float x, float y) { record("nativeTouchMove", i, x, y); }
		@Implementation protected static void nativeTouchUp(int i, float x, float y) { record("nativeTouchUp", i, x, y); }
		@Implementation protected static void nativeClearTouches() { record("nativeClearTouches"); }
	}

	@Implements(StoreController.class)
	public static class Store {
		@Implementation protected static String[] nativeGetSkus() { return skus.clone(); }
		@Implementation protected static String[] nativeGetSkuPrices() { return prices.clone(); }
		@Implementation protected static void nativeAddAvailableDLC(String sku, String price) { record("nativeAddAvailableDLC", sku, price); }
		@Implementation protected static void nativeAddInstalledDLC(String sku, boolean unlocked) { record("nativeAddInstalledDLC", sku, unlocked); }
		@Implementation protected static void nativeRemoveInstalledDLC(String sku) { record("nativeRemoveInstalledDLC", sku); }
		@Implementation protected static void nativeCancelLastDLCPurchase(String sku) { record("nativeCancelLastDLCPurchase", sku); }
	}

	@Implements(UIController.class)
	public static class UI {
		@Implementation
		protected static String nativeGetText(int dataEvent, short id) {
			return "text " + dataEvent + "/" + id;
		}
	}

	@Implements(WBIDController.class)
	public static class WBID {
		@Implementation protected static void nativeUnlockWbidAvatar() { record("nativeUnlockWbidAvatar"); }
	}
}
