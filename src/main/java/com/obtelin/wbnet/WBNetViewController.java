package com.obtelin.wbnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Shows the start dialog with login, signup and auto-login buttons. Login and signup lead on to
 * their dialogs; auto-login logs in with the defaults given to init.
 */
public class WBNetViewController {
	public WBNetController wbnetController;
	private Dialog viewDialog;
	private EditText logTextView;
	private Activity mainActivity;
	private Button autoLoginButton;
	private Button loginButton;
	private Button signupButton;
	private String defaultPassword;
	private String defaultEmail;

	/**
	 * Dismisses text input on return for input from user
	 * 
	 * @param textField
	 *            The input text field
	 * @return Whether text input is dismissed
	 */

	public boolean textFieldShouldReturn(EditText textField) {
		return true;
	}

	/**
	 * Button to go to log in displayed on the initial UI for not logged in
	 * users
	 */

	public void loginButtonPressed() {
		WBNetUtils.log("WBNetViewController.loginButtonPressed");
		
		// display login UX
		wbnetController.spawnLoginDialog(defaultEmail,defaultPassword);
	}

	/**
	 * Button to log in with offline email stored in app
	 */

	public void autoLoginButtonPressed() {
		WBNetUtils.log("WBNetViewController.autoLoginButtonPressed");
		wbnetController.autoLogin(defaultEmail, defaultPassword);
	}

	/**
	 * Button to go to create a new account displayed on the initial UI for not
	 * logged in users
	 */

	public void signupButtonPressed() {
		WBNetUtils.log("WBNetViewController.signupButtonPressed");
		wbnetController.email = defaultEmail;
		wbnetController.spawnCreateAccountDialog();
	}

	/**
	 * Called to be informed that login has been successful or not
	 * 
	 * @param bool
	 *            result of the log in call
	 */

	public void loginComplete(boolean bool) {
		WBNetUtils.log("WBNetViewController.loginComplete");
	}

	/**
	 * Called to let the view controller know the outcome of the email
	 * verification
	 */

	public void emailVerificationComplete(boolean bool) {
		WBNetUtils.log("WBNetViewController.loginComplete");
	}

	public void alertView() {

	}

	/**
	 * Logs through WBNetUtils
	 */

	public void log(String text) {
		WBNetUtils.log(text);
	}

	/**
	 * - Builds and shows the account dialog
	 */
	
	public void init(WBNetController delegateController,Context mainContext,String email, String defaultPassword) {
		
		wbnetController = delegateController;
		defaultEmail = email;
		this.defaultPassword = defaultPassword;
		// The context must be an Activity, or this cast throws. The back key handler calls
		// finish() on it.
		mainActivity = (Activity) mainContext;
		// Every call builds a new dialog. Dialogs from earlier calls are not dismissed here.
		this.viewDialog = new Dialog(mainContext, R.style.dialog_enteremail);


		LayoutInflater inflater = LayoutInflater.from(mainContext);
		View accountView = inflater.inflate(R.layout.viewcontroller, null);

		this.logTextView = (EditText) accountView.findViewById(R.id.viewlogtext);
		

		this.loginButton = (Button) accountView.findViewById(R.id.loginButton);

		this.loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				loginButtonPressed();
			}
		});
		this.signupButton = (Button) accountView.findViewById(R.id.signupButton);

		this.signupButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				signupButtonPressed();
			}
		});
		autoLoginButton = (Button) accountView.findViewById(R.id.autoLoginButton);

		autoLoginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				autoLoginButtonPressed();
			}
		});

		this.viewDialog.setContentView(accountView);
		
		// Not cancelable, so back does not close the dialog by itself. The key listener below
		// handles back instead.
		this.viewDialog.setCancelable(false);
		this.viewDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean consumed;
				// The listener receives both key-down and key-up events, so this branch runs for
				// each of them.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					
					WBNetUtils.log("WBNetViewController.onKey KeyEvent.KEYCODE_BACK");
					// Back closes the dialog and finishes the activity
					viewDialog.dismiss();
					// The dialog is dismissed first so it is not left attached to a finishing
					// activity's window.
					mainActivity.finish();
					consumed = true;
					
				} else {
					WBNetUtils.log("WBNetViewController.onKey");
					
					// Returning false lets the dialog handle all other keys as usual.
					consumed = false;
				}
				return consumed;
			}
		});
		this.viewDialog.show();
	}

}
