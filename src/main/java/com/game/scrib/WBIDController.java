/*
 * Connects the game to an account login service through WBNetController, which reports back
 * through the IWBDelegate callbacks implemented here. create reads the saved email from the
 * activity's private preferences, treats a non-empty value as already signed up, builds the
 * network controller with this object as its delegate and publishes the static sInstance. Static
 * jni_ methods send message ids through the activity's messageUI. handleMessage maps those ids to
 * login, logout, store, privacy and terms dialogs shown through UIController. Each dialog sets
 * mIsShowingPrompt, and its listeners clear it again. The static query methods expose the sign-up,
 * login and prompt flags and return false when no instance exists.
 */
package com.game.scrib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;

import com.obtelin.wbnet.IWBDelegate;
import com.obtelin.wbnet.R;
import com.obtelin.wbnet.WBNetController;

public class WBIDController implements IWBDelegate {

	private GameplayActivity mActivity = null;
	private UIController mUI = null;
	private WBNetController mWBNetController;

	private String mEmail;
	private boolean mHasSignedUpForWBID = false;
	private boolean mIsLoggedIn = false;
	private boolean mIsShowingPrompt = false;

    public static WBIDController sInstance = null;

	/**
	 * Preference key for the saved email; it is read in create and written after a successful
	 * login.
	 */
	private static String EMAIL_KEY = "WBID_EMAIL";


	public void create(GameplayActivity activity, UIController ui) {
		mActivity = activity;
		mUI = ui;
		
		// get email from preferences file
		SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
		// With no stored value this gives "", which leaves mHasSignedUpForWBID false.
		mEmail = prefs.getString(EMAIL_KEY, "");
		// if this user has an email associated with them,
		if (!mEmail.equals(""))
			mHasSignedUpForWBID = true;
		
		// Passing this as the delegate routes loginComplete, parentalGateSuccess, cancelPressed
		// and emailVerificationComplete back to this object.
		mWBNetController = new WBNetController(mActivity, this);

		sInstance = this;
	}

	public void start() {
	}

	public void resume() {
	}

	public void pause() {
	}
	
	public void stop() {
	}
	
	/**
	 * Clearing sInstance makes the static queries return false and makes messageUI drop messages.
	 */
	public void destroy() {
		mActivity = null;

        sInstance = null;
	}

	/**
	 * Routes a message id to its dialog; ids not listed are ignored.
	 */
	public void handleMessage(String messageId, Message msg) {
		if (messageId == "promptWBID") {
			log("handling message: " + messageId);
			showLoginDialog();
		} else if (messageId == "promptWBLogout") {
			log("handling message: " + messageId);
			showLogoutDialog();
		} else if (messageId == "launchWBPage") {
			log("handling message: " + messageId);
			showStoreDialog();
		} else if (messageId == "launchWBPrivacyPolicy") {
			log("handling message: " + messageId);
			showPrivacyPolicyDialog();
		} else if (messageId == "launchWBTos") {
			log("handling message: " + messageId);
			showTosDialog();
		}
	}
	
	private static void messageUI(String messageId) {
		// Messages are silently dropped when no instance exists or its activity has been cleared.
		if (sInstance != null && sInstance.mActivity != null) {
			Message m = new Message();
			m.obj = messageId;

			sInstance.mActivity.messageUI(m);
		}
	}

	public static void jni_WBID_QueuePrompt_Login() {
		messageUI("promptWBID");
	}
	
	public static void jni_WBID_QueuePrompt_Logout() {
		messageUI("promptWBLogout");
	}

	public static void jni_WBID_QueuePrompt_Privacy() {
		messageUI("launchWBPrivacyPolicy");
	}

	public static void jni_WBID_QueuePrompt_TOS() {
		messageUI("launchWBTos");
	}

	@Override
	public void loginComplete(boolean success, String email) {
		log("WBID loginComplete: " + success + " email: " + email);
		mIsShowingPrompt = false;
		if (success) {
			mEmail = email;
			// store the email associated with the user
			SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(EMAIL_KEY, mEmail);
			// commit writes the preference synchronously, before the avatar unlock and flag
			// updates that follow.
			editor.commit();

            nativeUnlockWbidAvatar();
			mHasSignedUpForWBID = true;
			mIsLoggedIn = true;
		}
	}

	public void spawnParentalGate() {
		// Each operand is a random integer from 11 to 99: Math.random() in [0, 1) times 89 plus 11
		// lies in [11, 100), and floor gives 11 to 99. For example, 0.5 gives 55.5, which floors
		// to 55.
		mWBNetController.spawnParentalGateDialog((int)Math.floor(Math.random() * 89 + 11), (int)Math.floor(Math.random() * 89 + 11));
	}

	@Override
	public void parentalGateSuccess() {

		log("WBID Parental Gate Answered Correctly");

		mActivity.finishParentalGate();
	}
	
	@Override
	public void cancelPressed() {
		
		log("WBID Cancel Pressed");
		mIsShowingPrompt = false;
	}
	
	@Override
	public void emailVerificationComplete(boolean success) {
		
		log("WBID emailVerificationComplete: " + success);
	}
	
	private void showLoginDialog() {
		
		// Offline requests get the no-connectivity dialog instead; a user who is already logged in
		// is offered logout instead.
		if (WebController.IsConnectedToNetwork()) {
			if (!mIsLoggedIn) {
				mIsShowingPrompt = true;
				// The stored email, possibly "", is passed to the login dialog.
				mWBNetController.spawnLoginDialog(mEmail, "");
			} else {
				showLogoutDialog();
			}
		} else {
			// give an error that there's no connectivity.
			promptNoConnectivity();
		}
	}

	/**
	 * Builds a positive-button listener that opens the given URL with an ACTION_VIEW intent
	 * through the activity.
	 */
	DialogInterface.OnClickListener BrowseOnClick(final String url)
	{
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				log("Browsing to: " + url);
				mIsShowingPrompt = false;
			    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    startActivity(browserIntent);
			}
		};
	}

	/**
	 * Logout only clears the local logged-in flag; the saved email and mHasSignedUpForWBID are
	 * left as they are.
	 */
	DialogInterface.OnClickListener LogoutOnClick()
	{
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
                mIsShowingPrompt = false;
                mIsLoggedIn = false;
			}
		};
	}
	
	DialogInterface.OnClickListener NoopOnClick()
	{
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
                mIsShowingPrompt = false;
			}
		};
	}
	
	DialogInterface.OnCancelListener NoopOnCancel()
	{
		return new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) { 
                mIsShowingPrompt = false;
			} 
		};
	}

	private void promptNoConnectivity() {
		String titleString = getString(R.string.noConnectivity_title);
		String bodyString = getString(R.string.noConnectivity_body);
		String yesString = getString(R.string.ok);
		
		log(bodyString);
		mIsShowingPrompt = true;
		// The empty no label gives a single-button dialog, so the second NoopOnClick is never
		// attached.
		mUI.showDialog("", titleString, bodyString, yesString, "", NoopOnClick(), NoopOnClick(), NoopOnCancel());
	}
	
	private void showLogoutDialog() {
		String titleString = getString(R.string.logOut_title);
		String bodyString = getString(R.string.logOut_body);
		String yesString = getString(R.string.ok);
		String noString = getString(R.string.cancel);
		
		log(bodyString);
		mIsShowingPrompt = true;
		mUI.showDialog("", titleString, bodyString, yesString, noString, LogoutOnClick(), NoopOnClick(), NoopOnCancel());
	}

	private void showPrivacyPolicyDialog() {
		String title = getString(R.string.privacyPolicy_titleLabel);
		String message = getString(R.string.privacyPolicy_body);
		String yes = getString(R.string.ok);
		String no = getString(R.string.cancel);

		mIsShowingPrompt = true;
		// The URL string comes from a different resource package than the dialog labels.
		mUI.showDialog("", title, message, yes, no, BrowseOnClick(getString(com.playhaven.android.R.string.privacyPolicy_url)), NoopOnClick(), NoopOnCancel());
	}

	private void showStoreDialog() {
		String title = getString(R.string.showStore_title);
		String message = getString(R.string.showStore_body);
		String yes = getString(R.string.ok);
		String no = getString(R.string.cancel);
		
		mIsShowingPrompt = true;
		mUI.showDialog("", title, message, yes, no, BrowseOnClick(getString(R.string.showStore_url)), NoopOnClick(), NoopOnCancel());
	}

	private void showTosDialog() {
		String title = getString(R.string.termsOfService_titleLabel);
		String message = getString(R.string.termsOfService_body);
		String yes = getString(R.string.ok);
		String no = getString(R.string.cancel);
		
		mIsShowingPrompt = true;
		mUI.showDialog("", title, message, yes, no, BrowseOnClick(getString(com.playhaven.android.R.string.termsOfService_url)), NoopOnClick(), NoopOnCancel());
	}
	
	protected static void log(String str) {
		ScribUtil.logv("ScribWBID", str);
	}

	/**
	 * Needs mActivity, so it must not be called after destroy.
	 */
	private String getString(int id)
	{
		return mActivity.getString(id);
	}

	private void startActivity(Intent intent)
	{
		mActivity.startActivity(intent);
	}

	/**
	 * Reports whether an email has ever been saved or a login has succeeded, not whether the user
	 * is logged in now.
	 */
	public static boolean jni_WBID_HasPlayerSignedUp()
	{
		return sInstance == null ? false : sInstance.mHasSignedUpForWBID;
	}

	public static boolean jni_WBID_IsSignedIn()
	{
		return sInstance == null ? false : sInstance.mIsLoggedIn;
	}

	public static boolean jni_WBID_IsPromptShowing()
	{
		return sInstance == null ? false : sInstance.mIsShowingPrompt;
	}

	private static native void nativeUnlockWbidAvatar();
}
