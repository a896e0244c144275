package com.game.scrib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.game.host.Engine;
import com.game.host.Launcher;
import com.google.android.gms.games.Games;
import com.obtelin.wbnet.MessageDialog;
import com.obtelin.wbnet.StatusDialog;
import com.obtelin.wbnet.WBNetViewController_CreateAccount;
import com.obtelin.wbnet.WBNetViewController_EnterEmail;
import com.obtelin.wbnet.WBNetViewController_EnterPassword;
import com.obtelin.wbnet.WBNetViewController_ParentalGate;
import com.obtelin.wbnet.WBNetViewController_ResetPassword;
import com.obtelin.wbnet.WBNetViewController_TermsOfService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Starts the game as the launcher does before each test. Robolectric keeps one class loader for
 * all tests, so the statics that outlive an activity are made anew after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected ActivityController<GoogleGameplayActivity> controller;
	protected GoogleGameplayActivity activity;

	@Before
	public void launch() throws Exception {
		Engine.clear();
		Games.sent.clear();
		controller = Launcher.launch();
		activity = controller.get();
		// the focus that follows onResume resumes the controllers; input then clears the touches
		awaitCall("nativeClearTouches()");
	}

	@After
	public void close() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// the controllers as a new process has them
		ReflectionHelpers.setStaticField(UIController.class, "m_dialogActive", false);
		ReflectionHelpers.setStaticField(GameplayActivity.class, "ui", new UIController());
		ReflectionHelpers.setStaticField(GameplayActivity.class, "input", new InputController());
		ReflectionHelpers.setStaticField(GameplayActivity.class, "wbid", new WBIDController());
		ReflectionHelpers.setStaticField(GoogleGameplayActivity.class, "store", new GoogleStoreController());
		ReflectionHelpers.setStaticField(GoogleGameplayActivity.class, "gameCenter", new GoogleGameCenter());
		for (Class<?> dialog : new Class<?>[] { MessageDialog.class, StatusDialog.class, WBNetViewController_EnterEmail.class,
				WBNetViewController_EnterPassword.class, WBNetViewController_CreateAccount.class, WBNetViewController_ResetPassword.class,
				WBNetViewController_ParentalGate.class, WBNetViewController_TermsOfService.class }) {
			ReflectionHelpers.setStaticField(dialog, "instance", null);
		}
	}

	/** A new activity, as at the game's next start; preferences stay. */
	protected void relaunch() throws Exception {
		close();
		launch();
	}

	/** Every network the connectivity service reports is disconnected. */
	protected void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background threads work; fails after 10 s. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	protected static void awaitCall(final String call) throws Exception {
		await(call, () -> Engine.calls().contains(call));
	}

	protected static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static CharSequence titleOf(AlertDialog dialog) {
		return shadowOf(dialog).getTitle();
	}

	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** The latest dialog the wbnet kit showed, while it shows. */
	protected static Dialog kitDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	protected static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		view.performClick();
		idle();
	}
}
