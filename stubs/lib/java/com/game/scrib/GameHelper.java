package com.game.scrib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper (a sign-in service, not rebuilt here). The app's
 * preferences remember a sign-in: onStart connects a player who signed in before and has not
 * cancelled or signed out since, and tells the listener either way.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** the request code of the sign-in screen */
	static final int RC_RESOLVE = 9001;

	private SharedPreferences mPrefs;
	private GoogleApiClient mClient = new GoogleApiClient();
	private GameHelperListener mListener;
	private boolean mConnected = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mPrefs = activity.getSharedPreferences("GameHelper", Context.MODE_PRIVATE);
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public void onStart(Activity activity) {
		if (mPrefs.getBoolean("signedIn", false) && !mPrefs.getBoolean("cancelled", false)) {
			connect();
		} else {
			mListener.onSignInFailed();
		}
	}

	public void onStop() {
		mConnected = false;
	}

	public void beginUserInitiatedSignIn() {
		mPrefs.edit().putBoolean("signedIn", true).putBoolean("cancelled", false).commit();
		connect();
	}

	private void connect() {
		mConnected = true;
		mListener.onSignInSucceeded();
	}

	public void signOut() {
		mConnected = false;
		mPrefs.edit().putBoolean("signedIn", false).commit();
	}

	public void setSignInDidCancel() {
		mPrefs.edit().putBoolean("cancelled", true).commit();
	}

	public void clearSignInDidCancel() {
		mPrefs.edit().putBoolean("cancelled", false).commit();
	}

	public boolean isSignedIn() {
		return mConnected;
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	/**
	 * The sign-in screen's answer: OK signs the player in, anything else is a cancel.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			beginUserInitiatedSignIn();
		} else {
			setSignInDidCancel();
			mListener.onSignInFailed();
		}
	}
}
