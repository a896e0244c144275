/*
 * Shows a modal confirm-or-cancel dialog for a password reset; the enter-password dialog opens it
 * with itself as the callback. Confirm closes this dialog and hands the email captured at init
 * back through onAcceptClickedWithView. Cancel, the close button and Back close it and call
 * onCancelClickedWithView. Both callbacks show the hidden enter-password dialog again. The dialog
 * has no input field, so the email it sends is the one passed to init.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class WBNetViewController_ResetPassword{
	private String defaultEmail;
	private String defaultPassword;
	private TextView	titleLabel;
	private TextView	resetPasswordDesciptionLabel;
	private Button		confirmButton;
	private ImageButton	closeButton;
	/**
	 * The enter-password dialog object that receives the result, not a WBNetController.
	 */
	private WBNetViewController_EnterPassword netController;
	
	private Dialog resetPasswordDialog = null;
	
	private static WBNetViewController_ResetPassword instance = null;
	
	private WBNetViewController_ResetPassword(){}
	   
	public static WBNetViewController_ResetPassword GetResetPasswordDialogObject() 
	  {
	      if(instance == null) 
	      {
	         instance = new WBNetViewController_ResetPassword();
	      }
	      return instance;
	  }
	
	/**
	 * Stores the email and the callback, then builds and shows the dialog. The title and
	 * description labels are looked up, but their text stays as the layout defines it.
	 */
	public void init(WBNetViewController_EnterPassword enterpwd, Context mainContext, String email, String pwd)
	{
		defaultEmail = email;
		defaultPassword = pwd;
		netController = enterpwd;
		if(resetPasswordDialog == null)
			resetPasswordDialog = new Dialog(mainContext, R.style.dialog_enteremail);
		
		// Back cannot dismiss the dialog directly. The listener consumes Back and routes it
		// through cancelButtonPressed, so the enter-password dialog is shown again.
		resetPasswordDialog.setCancelable(false);
		resetPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						result = true;
						cancelButtonPressed();
						}
					return result;
					}
		});
		
		LayoutInflater factory = LayoutInflater.from(mainContext);
		final View accountView = factory.inflate(R.layout.resetpassword, null);
		
		titleLabel = (TextView) accountView.findViewById(R.id.resetpasswordtitleLabel);
		resetPasswordDesciptionLabel = (TextView) accountView.findViewById(R.id.resetpasswordLabel);
		
		confirmButton	= (Button) accountView.findViewById(R.id.resetconfirmButton);
		confirmButton.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v)
			{
				confirmButtonPressed();
			}
		});
		
		closeButton = (ImageButton) accountView.findViewById(R.id.resetPasswordCancel);
		closeButton.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancelButtonPressed();
			}
		});
		
		resetPasswordDialog.setContentView(accountView);
		resetPasswordDialog.show();
	}
	
	public boolean textFieldShouldReturn(EditText textField)
	{
		return true;
	}
	
	public void confirmButtonPressed()
	{
		// Closed first, so this dialog is already gone when the callback shows the enter-password
		// dialog again.
		CloseDialog();
		
		if (netController != null)
		{
			netController.onAcceptClickedWithView(defaultEmail);
		}
		
		WBNetUtils.log("WBNetViewController_ResetPassword.confirmButtonPressed");
	}
	
	/**
	 * Used by the close button and by Back. It closes this dialog and returns control to the
	 * enter-password dialog without a reset.
	 */
	public void cancelButtonPressed()
	{
		CloseDialog();
		
		if (netController != null)
		{
			netController.onCancelClickedWithView();
		}
		
		WBNetUtils.log("WBNetViewController_ResetPassword.cancelButtonPressed");
	}
	
	/**
	 * Dismisses the dialog and clears the instance. A repeat call does nothing because the dialog
	 * field is then null.
	 */
	public void CloseDialog()
	{
		if(resetPasswordDialog != null)
		{
			resetPasswordDialog.dismiss();
			resetPasswordDialog = null;
			instance = null;
		}
	}

}
