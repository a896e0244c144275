/*
 * Drives the WB sign-in flow end to end: the game's login prompt, the kit's email, password,
 * create-account, reset, status and terms dialogs, and the kit's network calls to the SignInServer
 * and ProfileServer started by Launcher. The dialog steps finish asynchronously, so tests poll
 * with await() until the expected dialog or message appears instead of idling once. Results are
 * checked from three sides: the game's jni queries and the native calls recorded by Engine, the
 * accounts, operations and requests kept by the servers, and the callbacks heard by a recording
 * Delegate or kit subclass. Some tests stop a server or point WsdlManager.baseConsourl elsewhere
 * to force the failure paths.
 */
package com.game.scrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.host.Engine;
import com.game.host.Launcher;
import com.game.host.ProfileServer;
import com.game.host.SignInServer;
import com.obtelin.wbnet.IWBDelegate;
import com.obtelin.wbnet.R;
import com.obtelin.wbnet.WBNetController;
import com.obtelin.wbnet.WBNetViewController;
import com.obtelin.wbnet.WBNetViewController_CreateAccount;
import com.obtelin.wbnet.WBNetViewController_TermsOfService;
import com.obtelin.wbnet.WsdlManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WBIDSignInTest extends GameTest {

	private static final String EMAIL = "ann@example.com";

	/** The latest kit dialog once it holds this view. */
	private static Dialog awaitDialogWith(final int id) throws Exception {
		// The view check matters because the flow moves from one kit dialog to the next, and a
		// non-null latest dialog could still be the previous step.
		await("a dialog with " + id, () -> kitDialog() != null && kitDialog().findViewById(id) != null);
		return kitDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private void awaitMessage(int text) throws Exception {
		final String expected = activity.getString(text);
		// A message counts only once its dialog has the dlgok button and actionLabel shows exactly
		// the expected string.
		await(expected, () -> kitDialog() != null && kitDialog().findViewById(R.id.dlgok) != null
				&& expected.equals(((TextView) kitDialog().findViewById(R.id.actionLabel)).getText().toString()));
	}

	private static boolean isRed(View view) {
		// The cast assumes that a flagged field has a plain ColorDrawable background. Any other
		// background throws ClassCastException instead of failing the assertion.
		return ((ColorDrawable) view.getBackground()).getColor() == Color.RED;
	}

	private Dialog enterEmail(String email) {
		WBIDController.jni_WBID_QueuePrompt_Login();
		idle();
		Dialog dialog = kitDialog();
		type(dialog, R.id.enteremailTextField, email);
		// The email dialog is returned, so callers can check that it stays open when the address
		// is rejected.
		click(dialog, R.id.enteremailcontinue);
		return dialog;
	}

	private Dialog passwordDialogFor(String email, String password) throws Exception {
		// Adding the account first makes the email known to the server, so the flow goes to the
		// password dialog rather than to account creation.
		Launcher.signIn.addAccount(email, password);
		enterEmail(email);
		return awaitDialogWith(R.id.enterPasswordTextField);
	}

	@Test
	public void aKnownEmailAndTheRightPasswordLogIn() throws Exception {
		Dialog password = passwordDialogFor(EMAIL, "secret1");
		assertEquals(EMAIL, ((TextView) password.findViewById(R.id.enterPasswordEmaillabel)).getText().toString());
		type(password, R.id.enterPasswordTextField, "secret1");
		click(password, R.id.loginButton);

		await("signed in", WBIDController::jni_WBID_IsSignedIn);
		awaitMessage(R.string.loginSucceed);
		// Success stores the email under WBID_EMAIL in the activity's private preferences.
		// WBIDPromptTest reads the same key to decide that the player has signed up.
		assertEquals(EMAIL, activity.getPreferences(Context.MODE_PRIVATE).getString("WBID_EMAIL", ""));
		assertTrue(Engine.calls().contains("nativeUnlockWbidAvatar()"));
		SignInServer.Account account = Launcher.signIn.accounts.get(EMAIL);
		// The login also created a profile for the account's wbId and sent the OptIn choice to the
		// sign-in server.
		assertNotNull(Launcher.profiles.profileOf(account.wbId));
		assertEquals("OptIn", account.optIn);
		assertFalse(WBIDController.jni_WBID_IsPromptShowing());
	}

	/** Fills the create-account dialog with fields that pass its checks, then taps Create. */
	private static void createWithValidFields(Dialog create) {
		type(create, R.id.passwordTextField, "abc123");
		type(create, R.id.confirmpasswordTextField, "abc123");
		type(create, R.id.ageTextField, "30");
		click(create, R.id.agreeToTermsCheckBoxButton);
		click(create, R.id.createAccountButton);
	}

	@Test
	public void anUnknownEmailCreatesAnAccountOnceItsChecksPassAndLogsItIn() throws Exception {
		enterEmail("new@example.com");
		Dialog create = awaitDialogWith(R.id.createAccountButton);
		// Each value breaks a rule: "abcdef" has no digit, the confirmation differs, age 12 is
		// rejected, and the terms box stays unticked. All four fields must turn red and the dialog
		// must stay open.
		type(create, R.id.passwordTextField, "abcdef");
		type(create, R.id.confirmpasswordTextField, "abcdeg");
		type(create, R.id.ageTextField, "12");
		click(create, R.id.createAccountButton);
		assertTrue(create.isShowing());
		for (int field : new int[] { R.id.passwordTextField, R.id.confirmpasswordTextField, R.id.ageTextField, R.id.agreeToTermsCheckBoxButton }) {
			assertTrue(isRed(create.findViewById(field)));
		}

		createWithValidFields(create);
		assertFalse(create.isShowing());

		await("signed in", WBIDController::jni_WBID_IsSignedIn);
		// The server holds the password from the valid attempt, not the one from the rejected
		// attempt.
		assertEquals("abc123", Launcher.signIn.accounts.get("new@example.com").password);
	}

	@Test
	public void passwordAndAgeRules() {
		WBNetViewController_CreateAccount rules = WBNetViewController_CreateAccount.GetCreateAccountDialogObject();
		assertTrue(rules.isValidPassword("abc123"));
		// The rejected passwords are letters only, digits only, one with a space, 3 characters, 33
		// characters and empty. "abc123", six characters mixing letters and digits, passes.
		for (String bad : new String[] { "abcdef", "123456", "abc 123", "ab1", "abc123abc123abc123abc123abc123abc", "" }) {
			assertFalse(bad, rules.isValidPassword(bad));
		}
		// The minimum age depends on the default Locale: 16 for France and 18 for en_AR. The
		// finally block restores the locale so later tests are not affected.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRANCE);
			assertFalse(rules.isValidAge("15"));
			assertTrue(rules.isValidAge("16"));
			Locale.setDefault(new Locale("en", "AR"));
			assertFalse(rules.isValidAge("17"));
			assertTrue(rules.isValidAge("18"));
			// Empty and non-numeric ages must be rejected rather than cause an exception.
			assertFalse(rules.isValidAge(""));
			assertFalse(rules.isValidAge("4x"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aWrongPasswordFailsTheLogIn() throws Exception {
		Dialog password = passwordDialogFor(EMAIL, "secret1");
		type(password, R.id.enterPasswordTextField, "wrong1");
		click(password, R.id.loginButton);
		awaitMessage(R.string.logInFailed);
		assertFalse(WBIDController.jni_WBID_IsSignedIn());
	}

	@Test
	public void anUnreachableSignInServerGivesTheTimeoutMessage() throws Exception {
		// With the sign-in server stopped, the failed request is reported to the player as the
		// timeout message.
		Launcher.signIn.stop();
		enterEmail(EMAIL);
		awaitMessage(R.string.timeout);
		assertFalse(WBIDController.jni_WBID_IsSignedIn());
	}

	@Test
	public void aSignInAnswerWithAnEmptyResultGivesTheTimeoutMessage() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() for the URL.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			// A 200 response whose AuthenticateWbidResult is empty must be handled like an
			// unreachable server.
			byte[] body = "<Envelope><AuthenticateWbidResult/></Envelope>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		empty.start();
		try {
			WsdlManager.baseConsourl = "http://127.0.0.1:" + empty.getAddress().getPort();
			enterEmail(EMAIL);
			awaitMessage(R.string.timeout);
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void aFailedAccountCreationFailsTheLogIn() throws Exception {
		enterEmail("new@example.com");
		Dialog create = awaitDialogWith(R.id.createAccountButton);
		// The account is added only after the create dialog is up. AuthenticateWbid therefore saw
		// an unknown email, while CreateAccount then meets an existing one and fails. The
		// operations list shows exactly these two calls, in this order.
		Launcher.signIn.addAccount("new@example.com", "taken1");
		createWithValidFields(create);
		awaitMessage(R.string.logInFailed);
		assertEquals(Arrays.asList("AuthenticateWbid", "CreateAccount"), Launcher.signIn.operations);
	}

	@Test
	public void anInvalidEmailTurnsRedAndSendsNothing() {
		Dialog email = enterEmail("not-an-email");
		assertTrue(email.isShowing());
		assertTrue(isRed(email.findViewById(R.id.enteremailTextField)));
		// A malformed address is rejected in the dialog, and no operation reaches the server.
		assertEquals(Collections.emptyList(), Launcher.signIn.operations);
	}

	@Test
	public void forgotPasswordSendsTheResetOnConfirmAndTheReturnedPasswordDialogLogsIn() throws Exception {
		Dialog password = passwordDialogFor(EMAIL, "secret1");
		final SignInServer.Account account = Launcher.signIn.accounts.get(EMAIL);
		click(password, R.id.forgotPasswordLink);
		// Cancelling the reset confirmation must return to the still-open password dialog.
		click(awaitDialogWith(R.id.resetconfirmButton), R.id.resetPasswordCancel);
		assertTrue(password.isShowing());

		click(password, R.id.forgotPasswordLink);
		click(awaitDialogWith(R.id.resetconfirmButton), R.id.resetconfirmButton);
		// Confirming sends exactly one reset request for the account.
		await("the reset", () -> account.resetRequests == 1);
		// Typing waits until no shown dialog with actionProgressBar is still showing, so the
		// status dialog has closed and the password dialog is again the one in use.
		await("the status message to close", () -> {
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown.findViewById(R.id.actionProgressBar) != null && shown.isShowing()) {
					return false;
				}
			}
			return true;
		});
		assertTrue(password.isShowing());
		type(password, R.id.enterPasswordTextField, "secret1");
		click(password, R.id.loginButton);
		await("signed in", WBIDController::jni_WBID_IsSignedIn);
		awaitMessage(R.string.loginSucceed);
		assertTrue(Engine.calls().contains("nativeUnlockWbidAvatar()"));
	}

	private static class Delegate implements IWBDelegate {
		/**
		 * The list is synchronized because callbacks can be added from threads other than the test
		 * thread.
		 */
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		public void loginComplete(boolean success, String email) { heard.add("loginComplete " + success + " " + email); }
		public void parentalGateSuccess() { heard.add("parentalGateSuccess"); }
		public void emailVerificationComplete(boolean success) { heard.add("emailVerificationComplete " + success); }
		public void cancelPressed() { heard.add("cancelPressed"); }
	}

	/** A kit that keeps what its profile requests answer, and where members arrive. */
	private WBNetController recordingKit(final List<String> heard) {
		// Only the three completion hooks are overridden. The members hook also records whether it
		// ran on the main looper, because the tests require that.
		return new WBNetController(activity, new Delegate()) {
			public void getAccountComplete(boolean result, Object guid) { heard.add("account " + result); }
			public void hydraUpdateMemberHashTableComplete(boolean result) { heard.add("update " + result); }
			public void hydraGetMembersComplete(boolean result, String members) {
				heard.add("members " + result + (Looper.myLooper() == Looper.getMainLooper() ? " on the main thread" : ""));
			}
		};
	}

	private ProfileServer.Request awaitRequest(final String operation) throws Exception {
		// Only the latest recorded request is examined, so a test must wait for each request
		// before it sends the next one.
		await(operation, () -> !Launcher.profiles.requests.isEmpty()
				&& Launcher.profiles.requests.get(Launcher.profiles.requests.size() - 1).path.endsWith("/profile/" + operation));
		return Launcher.profiles.requests.get(Launcher.profiles.requests.size() - 1);
	}

	@Test
	public void theKitsHydraCallsReachTheProfileServerWithTheEncodedWbId() throws Exception {
		ProfileServer.Profile profile = new ProfileServer.Profile();
		profile.wbId = "wb-1";
		Launcher.profiles.profiles.put(profile.guid, profile);
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		WBNetController kit = recordingKit(heard);
		kit.wbId = profile.wbId;
		kit.agoraGUID = profile.guid;

		HashMap<String, Object> stats = new HashMap<String, Object>();
		stats.put("level", 3);
		assertTrue(kit.hydraUpdateMemberHashTable("stats", stats));
		ProfileServer.Request update = awaitRequest("update");
		// The body is a JSON array of the guid and an object that holds wb_id and the stats
		// member. The wb id also travels separately as request metadata, and the stored profile
		// shows the update applied.
		assertEquals("[\"" + profile.guid + "\",{\"wb_id\":\"wb-1\",\"stats\":{\"level\":3}}]", update.body);
		assertEquals("wb-1", update.metadataWbId);
		assertEquals(3, profile.members.getJSONObject("stats").getInt("level"));
		await("the update", () -> heard.contains("update true"));

		assertTrue(kit.hydraGetMembers(new ArrayList<String>(Arrays.asList("stats", "items"))));
		assertEquals("[\"" + profile.guid + "\",[\"stats\",\"items\"]]", awaitRequest("get").body);
		await("the members", () -> heard.contains("members true on the main thread"));
		// An unknown guid makes the get fail, and that failure must still be delivered on the main
		// thread.
		kit.agoraGUID = "unknown";
		kit.hydraGetMembers(new ArrayList<String>(Arrays.asList("stats")));
		await("no members", () -> heard.contains("members false on the main thread"));
	}

	@Test
	public void profileRequestsThatFailReachTheKitAsFailures() throws Exception {
		// With the profile server stopped, each of autoLogin, update and get must report false to
		// the kit.
		Launcher.profiles.stop();
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		WBNetController kit = recordingKit(heard);
		kit.autoLoginWithWBID("wb-3");
		await("the account", () -> heard.contains("account false"));
		kit.hydraUpdateMemberHashTable("stats", new HashMap<String, Object>());
		await("the update", () -> heard.contains("update false"));
		kit.hydraGetMembers(new ArrayList<String>(Arrays.asList("stats")));
		await("the members", () -> heard.contains("members false on the main thread"));
	}

	@Test
	public void anOptInRefusedForAnExpiredTicketFailsTheLogIn() throws Exception {
		ProfileServer.Profile profile = new ProfileServer.Profile();
		profile.wbId = "wb-4";
		Launcher.profiles.profiles.put(profile.guid, profile);
		Delegate delegate = new Delegate();
		WBNetController kit = new WBNetController(activity, delegate);
		kit.email = EMAIL;
		kit.receiveEmailsOptIn = "OptIn";
		// With an expired ticket the opt-in is refused, and the delegate must hear exactly one
		// loginComplete false for the email.
		kit.authenticationTicket = "expired";
		kit.autoLoginWithWBID("wb-4");
		awaitMessage(R.string.logInFailed);
		assertEquals(Arrays.asList("loginComplete false " + EMAIL), delegate.heard);
	}

	@Test
	public void autoLoginWithAWbIdLogsIntoItsProfileAndTellsTheGame() throws Exception {
		ProfileServer.Profile profile = new ProfileServer.Profile();
		profile.wbId = "wb-2";
		Launcher.profiles.profiles.put(profile.guid, profile);
		// Passing sInstance as the delegate lets a success reach the game, which is seen through
		// IsSignedIn and the recorded nativeUnlockWbidAvatar call.
		final WBNetController kit = new WBNetController(activity, WBIDController.sInstance);
		assertTrue(kit.autoLoginWithWBID("wb-2"));
		await("the profile", kit::loggedIn);
		assertEquals(profile.guid, kit.agoraGUID);
		awaitMessage(R.string.loginSucceed);
		assertTrue(WBIDController.jni_WBID_IsSignedIn());
		assertTrue(Engine.calls().contains("nativeUnlockWbidAvatar()"));
	}

	@Test
	public void theStartDialogsSignupCreatesTheAccountForItsEmailAndLogsIn() throws Exception {
		Delegate delegate = new Delegate();
		// The start dialog gets an email and an empty password. Its signup button opens the create
		// dialog with that email shown in the label.
		new WBNetViewController().init(new WBNetController(activity, delegate), activity, "new.player@example.com", "");
		click(kitDialog(), R.id.signupButton);
		Dialog create = kitDialog();
		assertEquals("new.player@example.com", ((TextView) create.findViewById(R.id.emaillabel)).getText().toString());
		createWithValidFields(create);
		await("the login", () -> delegate.heard.contains("loginComplete true new.player@example.com"));
		assertEquals("abc123", Launcher.signIn.accounts.get("new.player@example.com").password);
	}

	@Test
	public void elevenDigitsTypedIntoTheAgeLeaveThree() throws Exception {
		enterEmail("new@example.com");
		TextView age = (TextView) awaitDialogWith(R.id.createAccountButton).findViewById(R.id.ageTextField);
		// Appending digit by digit through the Editable runs the field's input handling on each
		// character, and only the first three digits remain.
		for (char digit : "12345678901".toCharArray()) {
			age.getEditableText().append(digit);
		}
		assertEquals("123", age.getText().toString());
	}

	@Test
	public void theStartDialogsAutoLoginLogsInWithItsDefaults() throws Exception {
		Launcher.signIn.addAccount(EMAIL, "secret1");
		Delegate delegate = new Delegate();
		WBNetController kit = new WBNetController(activity, delegate);
		// The email and password given to init serve as the defaults that autoLoginButton signs in
		// with.
		new WBNetViewController().init(kit, activity, EMAIL, "secret1");
		click(kitDialog(), R.id.autoLoginButton);
		await("the login", () -> delegate.heard.contains("loginComplete true " + EMAIL));
		assertEquals(EMAIL, kit.email);
		assertTrue(kit.loggedIn());
	}

	@Test
	public void theTermsDialogLoadsItsUrlShowsThePageWhenLoadedAndCloses() {
		WBNetViewController_TermsOfService.GetTermsOfServiceDialogObject().init(activity, R.string.termsOfService_titleLabel, R.string.termsOfService_url);
		Dialog terms = kitDialog();
		WebView page = (WebView) terms.findViewById(R.id.termsWebView);
		String url = activity.getString(R.string.termsOfService_url);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, page.getVisibility());

		// onPageFinished is called by hand, because the Robolectric WebView shadow records the URL
		// without loading the page. Only then must the page show and the progress bar hide.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.loadingProgressBar).getVisibility());
		click(terms, R.id.closeButton);
		assertFalse(terms.isShowing());
	}
}
