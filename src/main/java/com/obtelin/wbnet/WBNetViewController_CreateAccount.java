/*
 * Shows a non-cancelable account-creation dialog for a given email, checks password, confirmation
 * and age as the user types, and reports the result to a WBNetController.
 * GetCreateAccountDialogObject hands out a shared instance, and init must run before anything else
 * because it builds the dialog, finds every view and wires listeners that all lead into the same
 * few handlers. Each text change calls updateCheckmarks, and the checkmark visibilities it sets
 * are the only record of validity; createAccountbuttonPressed reads those visibilities instead of
 * checking the inputs again. Submitting or closing dismisses the dialog and clears the shared
 * instance, so the next request gets a fresh controller.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Locale;

/**
 * This class is the controller behind the Create Account dialog.
 * 
 * @see WBNetController
 * 
 */
public class WBNetViewController_CreateAccount {

	/**
	 * The title display text features the title of the screen
	 * 
	 * 
	 */
	private TextView titleLabel;

	/**
	 * This label displays the email passed to init.
	 * 
	 * 
	 */
	private TextView emailLabel;

	/**
	 * This label displays the word "Password" above the Password Text Field.
	 * 
	 * 
	 */
	private TextView passwordLabel;

	/**
	 * This label displays the instructions above the Password Text Field.
	 * 
	 * 
	 */
	private TextView passwordDescriptionLabel;

	/**
	 * This text field is for entering a password.
	 * 
	 * 
	 */
	private EditText passwordTextField;

	/**
	 * This text field is for confirming the password.
	 * 
	 * 
	 */
	private EditText confirmPasswordTextField;

	/**
	 * This label displays the word Age above the Age Text Field.
	 * 
	 * 
	 */
	private TextView ageLabel;

	/**
	 * This checkmark will be shown if the password is valid.
	 * 
	 * 
	 */
	private CheckBox passwordCheckmarkLabel;

	/**
	 * This checkmark will be shown if the confirmed password is valid and
	 * matches the password.
	 * 
	 * 
	 */
	private CheckBox confirmPasswordCheckmarkLabel;

	/**
	 * This checkmark will be shown if the age is valid.
	 * 
	 * 
	 */
	private CheckBox ageCheckmarkLabel;

	/**
	 * This text field is for entering the Age.
	 * 
	 * 
	 */
	private EditText ageTextField;

	/**
	 * This label displays the words "I Agree To The" above the agree Terms of
	 * Service.
	 * 
	 * 
	 */
	private TextView iAgreeLabel;

	/**
	 * This checkbox must be checked if the user agrees to the terms of service
	 * and privacy policy.
	 * 
	 * 
	 */
	private CheckBox agreeToTermsCheckboxButton;

	/**
	 * Tapping this link will go to the web page for the terms of service.
	 * 
	 * 
	 */
	private TextView readTermsOfServiceLink;

	/**
	 * This label displays the word "And" above the agree Privacy Policy.
	 * 
	 * 
	 */
	private TextView andLabel;

	/**
	 * Tapping this link will go to the web page for the privacy policy.
	 * 
	 * 
	 */
	private TextView readPrivacyPolicyLink;

	/**
	 * This checkbox is checked if the user agrees to receiving emails.
	 * 
	 * 
	 */
	private CheckBox agreeToReceiveEmailsCheckboxButton;

	/**
	 * Tapping on the Create Account button submits the entered data if it is
	 * valid.
	 * 
	 * 
	 */
	private Button createAccountButton;

	/**
	 * This button will cause the Create Account dialog to dismiss.
	 * 
	 * 
	 */
	private ImageButton closeButton;

	/**
	 * Shown in emailLabel and passed on at submit; the dialog has no field for editing it.
	 */
	private String defaultEmail;
	/**
	 * Seeded by init and prefilled into the password field, then overwritten by
	 * updateContinueButton with the field's current text after every edit, so at submit it holds
	 * what the user typed last.
	 */
	private String defaultPassword;
	/**
	 * Shared instance handed out by GetCreateAccountDialogObject; CloseDialog resets it to null.
	 */
	private static WBNetViewController_CreateAccount instance = null;
	/**
	 * Minimum accepted age keyed by the two-letter country code that Locale.getCountry returns;
	 * isValidAge(int) falls back to the DEFAULT entry for unlisted countries, so that entry must
	 * stay present.
	 */
	private static Hashtable<String, Integer> regionOfAge = new Hashtable<String, Integer>();
	
	private WBNetController netController;

	/**
	 * Reused by init while non-null; CloseDialog dismisses and nulls it, so a later init builds a
	 * new one.
	 */
	private Dialog accountDialog = null;

	/**
	 * Kept from init for starting the browser intent and for reading the link URL strings.
	 */
	private Context mainContext = null;
	static {
		regionOfAge.put("US", 13);
		regionOfAge.put("CA", 13);
		regionOfAge.put("FR", 16);
		regionOfAge.put("DE", 16);
		regionOfAge.put("IT", 16);
		regionOfAge.put("GB", 16);
		regionOfAge.put("ES", 16);
		regionOfAge.put("NL", 16);
		regionOfAge.put("BE", 16);
		regionOfAge.put("MX", 18);
		regionOfAge.put("BR", 14);
		regionOfAge.put("DK", 16);
		regionOfAge.put("NO", 16);
		regionOfAge.put("SE", 16);
		regionOfAge.put("FI", 16);
		regionOfAge.put("RU", 16);
		regionOfAge.put("TR", 18);
		regionOfAge.put("PL", 16);
		regionOfAge.put("AU", 15);
		regionOfAge.put("NZ", 18);
		regionOfAge.put("SG", 18);
		regionOfAge.put("JP", 15);
		regionOfAge.put("KR", 15);
		regionOfAge.put("ZA", 16);

		regionOfAge.put("DEFAULT", 18);
	}

	private WBNetViewController_CreateAccount() {
	}

	/**
	 * Creates the instance on the first call or after CloseDialog has cleared it; otherwise
	 * returns the same object.
	 */
	public static WBNetViewController_CreateAccount GetCreateAccountDialogObject() {
		if (instance == null) {
			instance = new WBNetViewController_CreateAccount();
		}
		return instance;
	}

	/**
	 * Must be called before any handler, since every view field is assigned here; a null email or
	 * defaultPassword leaves the label or password field at its layout default.
	 */
	public void init(WBNetController delegateController, Context mainContext,
			String email,String defaultPassword) {
		this.mainContext = mainContext;
		
		this.defaultEmail = email;
		this.defaultPassword=defaultPassword;
		this.netController = delegateController;
		if (accountDialog == null) {
			accountDialog = new Dialog(mainContext,
					R.style.dialog_enteremail);
		}
		// Not cancelable, so back or an outside tap cannot dismiss it silently; the key listener
		// sends back to closeButtonPressed so the controller still gets the cancel callback.
		accountDialog.setCancelable(false);
		accountDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the back key so the dialog does not handle it as well;
				// other keys fall through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeButtonPressed();
					return true;
				} else {
					return false;
				}
			}
		});

		LayoutInflater inflater = LayoutInflater.from(mainContext);
		View accountView = inflater.inflate(R.layout.createaccount, null);
		this.emailLabel = (TextView) accountView.findViewById(R.id.emaillabel);
		this.titleLabel = (TextView) accountView.findViewById(R.id.titleLabel);
		this.iAgreeLabel = (TextView) accountView.findViewById(R.id.iAgreeLabel);

		this.andLabel = (TextView) accountView.findViewById(R.id.andLabel);

		this.ageLabel = (TextView) accountView.findViewById(R.id.ageLabel);

		this.passwordLabel = (TextView) accountView
				.findViewById(R.id.passwordLabel);

		this.passwordDescriptionLabel = (TextView) accountView
				.findViewById(R.id.passwordDescriptionLabel);

		this.passwordTextField = (EditText) accountView
				.findViewById(R.id.passwordTextField);
		this.passwordTextField.setBackgroundColor(Color.WHITE);
		// Every keystroke rechecks all three inputs, not just this one, because the confirmation
		// checkmark also depends on the password.
		this.passwordTextField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwordTextFieldChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.confirmPasswordTextField = (EditText) accountView
				.findViewById(R.id.confirmpasswordTextField);
		this.confirmPasswordTextField.setBackgroundColor(Color.WHITE);
		this.confirmPasswordTextField.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				confirmPasswordTextFieldChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		this.ageTextField = (EditText) accountView
				.findViewById(R.id.ageTextField);
		this.ageTextField.setBackgroundColor(Color.WHITE);
		this.ageTextField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ageTextFieldChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		this.createAccountButton = (Button) accountView
				.findViewById(R.id.createAccountButton);
		this.createAccountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createAccountbuttonPressed();
			}
		});
		this.closeButton = (ImageButton) accountView
				.findViewById(R.id.closeButton);
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeButtonPressed();
			}
		});
		this.passwordCheckmarkLabel = (CheckBox) accountView
				.findViewById(R.id.passwordCheckmarkLabel);
		this.confirmPasswordCheckmarkLabel = (CheckBox) accountView
				.findViewById(R.id.confirmPasswordCheckmarkLabel);
		this.ageCheckmarkLabel = (CheckBox) accountView
				.findViewById(R.id.ageCheckmarkLabel);
		this.agreeToTermsCheckboxButton = (CheckBox) accountView
				.findViewById(R.id.agreeToTermsCheckBoxButton);
		this.agreeToTermsCheckboxButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						agreeToTermsCheckboxPressed();
					}
				});

		this.agreeToReceiveEmailsCheckboxButton = (CheckBox) accountView
				.findViewById(R.id.recieveEmailsCheckBoxButton);
		// Opt-in starts checked, so a user who never touches it is submitted as OptIn.
		this.agreeToReceiveEmailsCheckboxButton.setChecked(true);
		this.agreeToReceiveEmailsCheckboxButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						agreeToReceiveEmailsCheckboxPressed();
					}
				});

		this.readPrivacyPolicyLink = (TextView) accountView
				.findViewById(R.id.readPrivacyPolicyLink);
		this.readPrivacyPolicyLink
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						privacyPolicyLinkPressed();
					}
				});
		this.readTermsOfServiceLink = (TextView) accountView
				.findViewById(R.id.readTermsOfServieceLink);
		this.readTermsOfServiceLink
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						termsOfServiceLinkPressed();
					}
				});

		// These setText calls come after every view is found because the password watcher runs
		// updateCheckmarks, which also reads the confirmation and age fields; the prefill also
		// runs updateContinueButton, copying the password back into defaultPassword.
		if (this.defaultEmail != null)
			emailLabel.setText(this.defaultEmail);
		if(this.defaultPassword!=null)
		{
			this.passwordTextField.setText(this.defaultPassword);
		}

		// Runs once more so the checkmarks match the fields even when no password was prefilled.
		this.updateCheckmarks();
		accountDialog.setContentView(accountView);
		accountDialog.show();
	}

	public boolean textFieldShouldReturn(EditText textField) {
		return true;
	}

	/**
	 * Besides revalidating, it clears the red tint that a failed submit may have put on this
	 * field.
	 */
	public void passwordTextFieldChanged() {
		this.updateCheckmarks();
		this.updateContinueButton();
		WBNetUtils
				.log("WBNetCreateAccountViewController.passwordTextFieldChanged");
		this.passwordTextField.setBackgroundColor(Color.WHITE);
	}

	public void confirmPasswordTextFieldChanged() {
		this.updateCheckmarks();
		this.updateContinueButton();
		WBNetUtils
				.log("WBNetCreateAccountViewController.confirmPasswordTextFieldChanged");
		this.confirmPasswordTextField.setBackgroundColor(Color.WHITE);
	}

	public void ageTextFieldChanged() {
		this.updateCheckmarks();
		this.updateContinueButton();
		WBNetUtils.log("WBNetCreateAccountViewController.ageTextFieldChanged");
		this.ageTextField.setBackgroundColor(Color.WHITE);
	}

	/**
	 * The visibilities set here are the validity state read by createAccountbuttonPressed, so any
	 * path that changes an input must call this before a submit can see the change.
	 */
	public void updateCheckmarks() {
		int visibility;

		String strText = passwordTextField.getText().toString();
		if (this.isValidPassword(strText)) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.INVISIBLE;
		}
		this.passwordCheckmarkLabel.setVisibility(visibility);

		// The confirmation must pass the same rules and equal the password exactly; password
		// abc123 with confirmation abc124 hides this checkmark.
		String PasswordText = confirmPasswordTextField.getText().toString();
		if (this.isValidPassword(PasswordText)
				&& strText.equals(PasswordText)) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.INVISIBLE;
		}
		this.confirmPasswordCheckmarkLabel.setVisibility(visibility);

		strText = ageTextField.getText().toString();
		if (this.isValidAge(strText)) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.INVISIBLE;
		}
		this.ageCheckmarkLabel.setVisibility(visibility);

	}

	/**
	 * Despite its name, it only copies the password field into defaultPassword, which is the value
	 * the submit sends.
	 */
	public void updateContinueButton() {
		defaultPassword = this.passwordTextField.getText().toString();
	}

	/**
	 * Valid means 6 to 32 characters, no space, at least one digit and at least one ASCII letter;
	 * abc123 passes, abcdef fails for lack of a digit, and abc 123 fails for the space.
	 */
	public boolean isValidPassword(String password) {
		if (password == null)
			return false;
		else if (password.length() < 6 || password.length() > 32)
			return false;
		else if (password.indexOf(" ") != -1)
			return false;
		else if (password.matches(".*\\d+.*") == false)
			return false;
		else if (password.matches(".*[a-zA-Z]+.*") == false)
			return false;
		else
			return true;
	}

	/**
	 * Null or empty text is invalid and is never parsed. Other text is parsed and checked against
	 * the locale's threshold; text that is no int is invalid.
	 */
	public boolean isValidAge(String ageString) {
		if (ageString != null && ageString.length() > 0) {
			try {
				return this.isValidAge(Integer.parseInt(ageString));
			} catch (NumberFormatException e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Proceeds only when terms are checked and all three checkmarks are visible; otherwise each
	 * failing input turns red, and its change handler clears that tint again.
	 */
	public void createAccountbuttonPressed() {
		boolean noErrors;

		noErrors = (agreeToTermsCheckboxButton.isChecked() == true)
				&& passwordCheckmarkLabel.getVisibility() == View.VISIBLE
				&& confirmPasswordCheckmarkLabel.getVisibility() == View.VISIBLE
				&& ageCheckmarkLabel.getVisibility() == View.VISIBLE;
		if (noErrors) {
			// The dialog closes before the callback, so the shared instance is already cleared
			// when the controller reacts.
			this.CloseDialog();
			if (this.netController != null) {
				// The opt-in checkbox state is sent as the string OptIn or OptOut.
				String receiveEmailsOptIn = "OptIn";
				if(this.agreeToReceiveEmailsCheckboxButton.isChecked() ==false)
					receiveEmailsOptIn="OptOut";
				this.netController.onAcceptClickedWithViewemail(this.defaultEmail,
						this.defaultPassword,receiveEmailsOptIn);
			}
			WBNetUtils.log("WBNetCreateAccountViewController.createAccountButtonPressed");
		} else {
			if (agreeToTermsCheckboxButton.isChecked() == false)
				agreeToTermsCheckboxButton.setBackgroundColor(Color.RED);
			if (passwordCheckmarkLabel.getVisibility() != View.VISIBLE)
				passwordTextField.setBackgroundColor(Color.RED);
			if (confirmPasswordCheckmarkLabel.getVisibility() != View.VISIBLE)
				confirmPasswordTextField.setBackgroundColor(Color.RED);
			if (ageCheckmarkLabel.getVisibility() != View.VISIBLE)
				ageTextField.setBackgroundColor(Color.RED);
		}
	}

	/**
	 * Both the back key and the close button end here; the dialog closes before the cancel
	 * callback, in the same order as a submit.
	 */
	public void closeButtonPressed() {
		this.CloseDialog();
		if (this.netController != null)
			this.netController.onCancelClickedWithView();
		WBNetUtils.log("WBNetCreateAccountViewController.cancelButtonPressed");
	}

	/**
	 * Any click, checking or unchecking, clears the red tint from a failed submit; the checked
	 * state itself is read only at submit.
	 */
	public void agreeToTermsCheckboxPressed() {
		this.updateContinueButton();
		WBNetUtils
				.log("WBNetCreateAccountViewController.agreeToTermsCheckboxPressed");
		this.agreeToTermsCheckboxButton.setBackgroundColor(Color.TRANSPARENT);
	}

	public void agreeToReceiveEmailsCheckboxPressed() {
		WBNetUtils
				.log("WBNetCreateAccountViewController.agreeToReceiveEmailsCheckboxPressed");
	}

	public void termsOfServiceLinkPressed() {
		this.gotoWebPage(mainContext.getResources().getString(
				R.string.termsOfService_url));
	}

	public void privacyPolicyLinkPressed() {
		this.gotoWebPage(mainContext.getResources().getString(
				R.string.privacyPolicy_url));
	}

	/**
	 * A repeat call does nothing once accountDialog is null; clearing instance makes
	 * GetCreateAccountDialogObject build a new controller next time.
	 */
	public  void CloseDialog(){
		if(accountDialog != null){
			accountDialog.dismiss();
			accountDialog = null;			
			instance = null;
		}
	}
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW, using the context stored by init, so init
	 * must have run first.
	 */
	public void gotoWebPage(String url) {
		Intent otherApps = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mainContext.startActivity(otherApps);
	}

	/**
	 * Reads the default locale's country on each call; in DE the threshold is 16, so 15 fails and
	 * 16 passes, while a country missing from the table uses DEFAULT, 18.
	 */
	private boolean isValidAge(int age) {
		String country = Locale.getDefault().getCountry();
		WBNetUtils.log("current locale " + country);
		if (regionOfAge.containsKey(country)) {
			return regionOfAge.get(country) <= age;
		} else {
			return regionOfAge.get("DEFAULT") <= age;
		}
	}
}
