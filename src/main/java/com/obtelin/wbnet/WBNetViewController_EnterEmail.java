/*
 * Shows a non-cancelable dialog that asks for an email address, checks its format when Continue is
 * tapped, and passes it to a WBNetController with empty password and opt-in strings.
 * GetEnterEmailDialogObject hands out a shared instance, and init must run first to build the
 * dialog and wire its listeners. Editing clears the red tint that a failed Continue sets. Both
 * Continue and close dismiss the dialog and clear the shared instance before calling back the
 * controller.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WBNetViewController_EnterEmail {

	/**
	 *  Tells user to enter the email for the site
	 * 
	 * 
	 */
	private TextView titleLabel;

	/**
	 * Instructions for use
	 * 
	 * 
	 */
	private TextView instructionsLabel;

	/**
	 * This field is for entering the email.
	 * 
	 * 
	 */
	private EditText emailTextField;

	/**
	 * This button submits the entered email if it is valid.
	 * 
	 * 
	 */
	private Button continueButton;

	/**
	 * This button will cause the dialog to dismiss.
	 * 
	 * 
	 */
	private ImageButton closeButton;

	/**
	 * Prefilled into the email field by init; Continue sends the field's current text, not this
	 * value.
	 */
	private String defaultEmail;
	
	private String defaultPassword;
	private WBNetController netController;
	/**
	 * Shared instance; CloseDialog resets it so the next GetEnterEmailDialogObject call builds a
	 * new controller.
	 */
	private static WBNetViewController_EnterEmail instance = null;
	/**
	 * Reused by init while non-null and nulled by CloseDialog.
	 */
	private Dialog mailDialog = null;

	private WBNetViewController_EnterEmail() {
	}

	public static WBNetViewController_EnterEmail GetEnterEmailDialogObject() {
		if (instance == null) {
			instance = new WBNetViewController_EnterEmail();
		}
		return instance;
	}

	public void init(WBNetController delegateController, Context mainContext,String email , String defaultPassword ) {
		this.defaultEmail = email;
		this.defaultPassword=defaultPassword;
		this.netController = delegateController;
		if (mailDialog == null) {
			mailDialog = new Dialog(mainContext,
					R.style.dialog_enteremail);
		}
		// Back goes to closeButtonPressed, so the controller's cancel callback runs instead of a
		// silent dismiss.
		mailDialog.setCancelable(false);
		mailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeButtonPressed();
					return true;
				} else {
					return false;
				}
			}
		});
		LayoutInflater inflater = LayoutInflater.from(mainContext);
		View accountView = inflater.inflate(R.layout.enteremail, null);


		this.titleLabel = (TextView) accountView.findViewById(R.id.entermailtitleLabel);
		this.instructionsLabel = (TextView) accountView.findViewById(R.id.enteremailinstrLabel);
		this.emailTextField = (EditText) accountView.findViewById(R.id.enteremailTextField);
		this.emailTextField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				emailTextFieldChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		this.continueButton = (Button) accountView.findViewById(R.id.enteremailcontinue);
		this.continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				continueButtonPressed();
			}
		});
		
		this.closeButton = (ImageButton) accountView.findViewById(R.id.enteremailCloseButton);
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeButtonPressed();
			}
		});
		 // The watcher this triggers only resets the field's background, which is already assigned
		 // at this point.
		 if(this.defaultEmail !=null)
		 {
			 this.emailTextField.setText(this.defaultEmail);
		 }
		 mailDialog.setContentView(accountView);
		 mailDialog.show();
	}

	public boolean textFieldShouldReturn(EditText textField) {
		return true;
	}

	public void emailTextFieldChanged() {
		this.emailTextField.setBackgroundColor(Color.WHITE);
		WBNetUtils.log("WBNetViewController_EnterEmail.emailTextFieldChanged");
	}
	
	public boolean isValidEmail(String emailAddress){
		Log.i("ss","______________________________Checking email format...");
		
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(emailAddress);
		return m.matches();
	}
	
	/**
	 * On failure only the field turns red, and the dialog stays open for another try.
	 */
	public void continueButtonPressed() {
		boolean noErrors;
		String strText = emailTextField.getText().toString();
		noErrors = this.isValidEmail(strText) ;
		if (noErrors)
		{
			this.CloseDialog();
			if(this.netController !=null)
			{
				Log.e("ss","====================Continue button pressed and jump to send info");
				// This dialog collects only the email, so the password and opt-in arguments go as
				// empty strings.
				this.netController.onAcceptClickedWithViewemail(
						this.emailTextField.getText().toString(),
						"",
						"");
			}
			WBNetUtils.log("WBNetViewController_EnterEmail.continueButtonPressed");
		}
		else{
			this.emailTextField.setBackgroundColor(Color.RED);
		}
	}
	
	/**
	 * Dismisses first, then tells the controller the user cancelled.
	 */
	public void closeButtonPressed() {
		this.CloseDialog();
		if(this.netController !=null)
		{
			this.netController.onCancelClickedWithView();
		}
		WBNetUtils.log("WBNetViewController_EnterEmail.continueButtonPressed");
	}
	
	/**
	 * A repeat call does nothing once mailDialog is null.
	 */
	public  void CloseDialog(){
		if(mailDialog != null){
			mailDialog.dismiss();
			mailDialog =null;		
			instance = null;
		}
	}
}
