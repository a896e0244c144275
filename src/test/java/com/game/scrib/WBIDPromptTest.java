/*
 * Exercises the WBIDController prompts that the game starts through its static jni_ entry points,
 * then drives the dialogs they raise and checks what the prompt and login queries report
 * afterwards. Each test queues a prompt and runs idle() before it inspects alert() or kitDialog()
 * from GameTest, then acts on the dialog and reads jni_WBID_IsPromptShowing, IsSignedIn and
 * HasPlayerSignedUp. Login state is set up in one of two ways: an email stored in preferences
 * followed by relaunch(), or a direct loginComplete call on sInstance. checkBrowsePrompt runs the
 * same OK, Cancel and back-cancel checks for the three prompts that open a web page.
 */
package com.game.scrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obtelin.wbnet.R;

import org.junit.Test;

public class WBIDPromptTest extends GameTest {

	@Test
	public void offlineTheLoginPromptIsTheNoConnectivityMessage() {
		offline();
		WBIDController.jni_WBID_QueuePrompt_Login();
		idle();
		assertEquals(activity.getString(R.string.noConnectivity_title), titleOf(alert()));
		// Offline, the negative button is hidden, so OK is the only way out, and pressing it must
		// clear the prompt-showing flag.
		assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertTrue(WBIDController.jni_WBID_IsPromptShowing());
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(WBIDController.jni_WBID_IsPromptShowing());
	}

	@Test
	public void aStoredEmailMeansSignedUpNotSignedInAndFillsTheEmailDialog() throws Exception {
		// commit() writes synchronously, so the email is stored before relaunch() builds the new
		// activity. The test expects a stored email alone to make HasPlayerSignedUp true while
		// IsSignedIn stays false.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("WBID_EMAIL", "ann@example.com").commit();
		relaunch();
		assertTrue(WBIDController.jni_WBID_HasPlayerSignedUp());
		assertFalse(WBIDController.jni_WBID_IsSignedIn());

		WBIDController.jni_WBID_QueuePrompt_Login();
		idle();
		EditText email = (EditText) kitDialog().findViewById(R.id.enteremailTextField);
		assertEquals("ann@example.com", email.getText().toString());
		assertTrue(WBIDController.jni_WBID_IsPromptShowing());
	}

	@Test
	public void closingTheEmailDialogEndsThePrompt() {
		WBIDController.jni_WBID_QueuePrompt_Login();
		idle();
		assertTrue(WBIDController.jni_WBID_IsPromptShowing());
		click(kitDialog(), R.id.enteremailCloseButton);
		// Closing must both dismiss the kit dialog and clear the prompt flag, so both are checked.
		assertNull(kitDialog());
		assertFalse(WBIDController.jni_WBID_IsPromptShowing());
	}

	@Test
	public void loggedInTheLoginPromptOffersLogout() {
		// Calling loginComplete directly on the controller reaches the signed-in state without any
		// server round-trip.
		WBIDController.sInstance.loginComplete(true, "ann@example.com");
		WBIDController.jni_WBID_QueuePrompt_Login();
		idle();
		// When already signed in, the login prompt is expected to show the logout body instead of
		// the email dialog.
		assertEquals(activity.getString(R.string.logOut_body), shadowOf(alert()).getMessage());
	}

	@Test
	public void logoutCancelKeepsTheStateAndOkLogsOutStillSignedUp() {
		WBIDController.sInstance.loginComplete(true, "ann@example.com");
		WBIDController.jni_WBID_QueuePrompt_Logout();
		idle();
		assertEquals(activity.getString(R.string.logOut_title), titleOf(alert()));
		// Cancel must leave the session as it was. OK then logs out, but the sign-up is kept, so
		// HasPlayerSignedUp stays true.
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(WBIDController.jni_WBID_IsSignedIn());

		WBIDController.jni_WBID_QueuePrompt_Logout();
		idle();
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(WBIDController.jni_WBID_IsSignedIn());
		assertTrue(WBIDController.jni_WBID_HasPlayerSignedUp());
		assertFalse(WBIDController.jni_WBID_IsPromptShowing());
	}

	/**
	 * OK must start one ACTION_VIEW intent whose data is the given URL resource.
	 * getNextStartedActivity consumes that intent, so the final null check shows that neither
	 * Cancel nor cancel() started another.
	 */
	private void checkBrowsePrompt(Runnable prompt, int url) {
		prompt.run();
		idle();
		assertTrue(WBIDController.jni_WBID_IsPromptShowing());
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(activity.getString(url), browse.getDataString());

		prompt.run();
		idle();
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		prompt.run();
		idle();
		// cancel() goes through the dialog's cancel path, the one a back press takes, rather than
		// through a button.
		alert().cancel();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(WBIDController.jni_WBID_IsPromptShowing());
	}

	@Test
	public void privacyTermsAndTheWbPageOpenTheirUrlOnOkOnly() {
		checkBrowsePrompt(WBIDController::jni_WBID_QueuePrompt_Privacy, R.string.privacyPolicy_url);
		checkBrowsePrompt(WBIDController::jni_WBID_QueuePrompt_TOS, R.string.termsOfService_url);
		// The WB page has no jni entry, so it is reached through messageUI with a Message whose
		// what is 0 and whose obj is the text launchWBPage.
		checkBrowsePrompt(() -> activity.messageUI(android.os.Message.obtain(null, 0, "launchWBPage")), R.string.showStore_url);
	}

	@Test
	public void afterDestroyTheQueriesAnswerFalse() {
		WBIDController.sInstance.loginComplete(true, "ann@example.com");
		WBIDController.jni_WBID_QueuePrompt_Logout();
		idle();
		// After pause, stop and destroy, all three queries must answer false, even though the user
		// was signed in and a logout prompt was open.
		controller.pause().stop().destroy();
		assertFalse(WBIDController.jni_WBID_IsSignedIn());
		assertFalse(WBIDController.jni_WBID_HasPlayerSignedUp());
		assertFalse(WBIDController.jni_WBID_IsPromptShowing());
	}
}
