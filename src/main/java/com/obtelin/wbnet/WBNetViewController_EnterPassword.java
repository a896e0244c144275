/*
 * Shows one modal password dialog, prefilled with an email and an optional password, and reports
 * what the user does to a WBNetController. Login closes the dialog and passes the email, the typed
 * password and an opt-in string. Close or Back closes it and reports a cancel. Forgot-password
 * only hides this dialog and opens the reset-password dialog with this object as its callback;
 * that dialog later calls onAcceptClickedWithView or onCancelClickedWithView, and both show this
 * dialog again. CloseDialog drops both the dialog and the shared instance, so the next
 * GetEnterPasswordDialogObject builds a fresh object.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class WBNetViewController_EnterPassword{
	private TextView	titleLabel;
	private TextView	emailLabel;
	private EditText	passwordTextField;
	private CheckBox	agreeToReceiveEmailsCheckboxButton;
	private Button		loginButton;
	private ImageButton	closeButton;
	private TextView	forgotPasswordLink;
	private WBNetController netController;
	
	private TextView    emailHeaderLabel;
	private TextView    passwordHeaderLabel;
	private Dialog passwordDialog = null;
	
	private Context mainContext;
	private String defaultEmail;
	private String defaultPassword;
	
	/**
	 * Shared instance. CloseDialog clears it, while HideDialog keeps it, so the reset-password
	 * flow returns to the same object and its stored fields.
	 */
	private static WBNetViewController_EnterPassword instance = null;
	
	private WBNetViewController_EnterPassword(){}
	   
	public static WBNetViewController_EnterPassword GetEnterPasswordDialogObject() 
	  {
	      if(instance == null) 
	      {
	         instance = new WBNetViewController_EnterPassword();
	      }
	      return instance;
	  }
	
	/**
	 * Call after GetEnterPasswordDialogObject. Each call stores the arguments, inflates and
	 * rebinds the whole view, and shows it. A dialog kept from a hide is reused rather than
	 * created again.
	 */
	public void init(WBNetController delegateController, Context mainContext, String email, String pwd)
	{
		defaultEmail = email;
		defaultPassword = pwd;
		netController = delegateController;
		this.mainContext = mainContext;
		
		if(passwordDialog == null)
			passwordDialog = new Dialog(mainContext, R.style.dialog_enteremail);
		
		// Not cancelable, so Back cannot dismiss the dialog by itself. The key listener below
		// catches Back, consumes it and routes it through closeButtonPressed, so the controller
		// hears a cancel.
		passwordDialog.setCancelable(false);
		passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						result = true;
						closeButtonPressed();
						}
					return result;
					}
		});
		
		LayoutInflater factory = LayoutInflater.from(mainContext);
		final View accountView = factory.inflate(R.layout.enterpassword, null);
		
		titleLabel = (TextView) accountView.findViewById(R.id.enterPasswordTitleLabel);
		emailLabel = (TextView) accountView.findViewById(R.id.enterPasswordEmaillabel);
		emailHeaderLabel = (TextView) accountView.findViewById(R.id.headerEmailLabel);
		passwordHeaderLabel = (TextView) accountView.findViewById(R.id.passwordHeaderLabel);
		passwordTextField = (EditText) accountView.findViewById(R.id.enterPasswordTextField);
		agreeToReceiveEmailsCheckboxButton = (CheckBox) accountView.findViewById(R.id.recieveEmailsCheckBoxButton);
		
		// Reset to checked on every init, so the result is OptIn unless the user unticks the box.
		agreeToReceiveEmailsCheckboxButton.setChecked(true);
		
		agreeToReceiveEmailsCheckboxButton.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v)
			{
				agreeToReceiveEmailsCheckboxPressed();
			}
		});
		
		loginButton	= (Button) accountView.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v)
			{
				loginButtonPressed();
			}
		});
		
		closeButton = (ImageButton) accountView.findViewById(R.id.enterpasswrodCancel);
		closeButton.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v)
			{
				closeButtonPressed();
			}
		});
		
		forgotPasswordLink = (TextView) accountView.findViewById(R.id.forgotPasswordLink);
		forgotPasswordLink.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.e("sss", "================Forget link clicked=============");
				forgotPasswordButtonPressed();
				
			}
		});
		
		// A null argument leaves the layout's own text in place. The email goes into a label, not
		// into an editable field.
		if( defaultEmail != null )
			emailLabel.setText(defaultEmail);
		if( defaultPassword != null)
			passwordTextField.setText(defaultPassword);
		
		passwordDialog.setContentView(accountView);
		passwordDialog.show();
		
	}
	
	public boolean textFieldShouldReturn(EditText textField)
	{
		return true;
	}
	
	public void agreeToReceiveEmailsCheckboxPressed()
	{
		WBNetUtils.log("WBNetViewController_EnterPassword.agreeToReceiveEmailsCheckboxPressed");
	}
	
	public void loginButtonPressed()
	{
		// Dismissing first does not affect the reads below, because the widget fields still hold
		// their views and text after the dialog is gone.
		CloseDialog();
		
		if (netController != null)
		{
			// A ticked box gives "OptIn" and an unticked one gives "OptOut"; this string is the
			// third argument to the controller.
			String optin = "OptIn";
			if(!agreeToReceiveEmailsCheckboxButton.isChecked())
				optin = "OptOut";
			
			netController.onAcceptClickedWithViewemail( emailLabel.getText().toString(), 
							passwordTextField.getText().toString(), 
							optin);
		}
		
		WBNetUtils.log("WBNetViewController_EnterPassword.loginButtonPressed");
	}
	
	public void closeButtonPressed()
	{
		CloseDialog();
		
		if (netController != null)
			netController.onCancelClickedWithView ();
		
		WBNetUtils.log("WBNetViewController_EnterPassword.cancelButtonPressed");
	}
	
	public void forgotPasswordButtonPressed()
	{
		// Hidden rather than closed, so the dialog and the instance survive until the reset dialog
		// calls back.
		HideDialog();
		
		WBNetViewController_ResetPassword resetPassword = WBNetViewController_ResetPassword.GetResetPasswordDialogObject();
		
		// Hands over the current label email and the typed password. The reset dialog's confirm
		// later sends that email back through onAcceptClickedWithView.
		resetPassword.init( this,  mainContext, emailLabel.getText().toString(), passwordTextField.getText().toString());
		
		WBNetUtils.log("WBNetViewController_EnterPassword.forgotPasswordButtonPressed");
	}
	
	/**
	 * Callback from the reset dialog's confirm. It asks the controller to reset the password for
	 * email, then shows this dialog again.
	 */
	public void onAcceptClickedWithView(String email)
	{
		if (netController != null)
			netController.onResetPasswordClickedWithView(email);
		
		ShowDialog();
		
		WBNetUtils.log("WBNetViewController_EnterPassword.onAcceptClickedWithView");
	}
	
	/**
	 * Callback from the reset dialog's cancel. It only brings this hidden dialog back.
	 */
	public void onCancelClickedWithView()
	{
		ShowDialog();
		
		WBNetUtils.log("WBNetViewController_EnterPassword.onCancelClickedWithView");
	}
	
	/**
	 * A second call does nothing because the dialog field is already null. Nulling instance makes
	 * the next GetEnterPasswordDialogObject build a new object.
	 */
	public void CloseDialog()
	{
		if(passwordDialog != null)
		{
			passwordDialog.dismiss();
			passwordDialog = null;
			instance = null;
		}
	}
	
	public void HideDialog()
	{
		if(passwordDialog != null)
			passwordDialog.hide();
	}
	
	public void ShowDialog()
	{
		if(passwordDialog != null)
			passwordDialog.show();
	}

	
}
