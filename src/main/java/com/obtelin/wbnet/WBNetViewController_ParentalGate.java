/*
 * Shows a modal addition question built from two operands and lets the user through only on the
 * exact answer. Continue parses the typed text and compares it with the sum. A match closes the
 * dialog and calls onParentalGateSuccess; anything else goes through closeButtonPressed, which
 * closes the dialog and reports onCancelClickedWithView. Back and the close button take the same
 * cancel path. Closing clears the shared instance, so each gate needs GetParentalGateDialogObject
 * and then init again.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class WBNetViewController_ParentalGate{
	
	private EditText	answerTextField;
	private TextView	formulaTextField;
	private Button		continueButton;
	private ImageButton	closeButton;
	private WBNetController netController;
	
	private Dialog gateDialog = null;

	/**
	 * Cleared by CloseDialog, so a finished gate is never reused.
	 */
	private static WBNetViewController_ParentalGate instance = null;

	private int firstOperand;
	private int secondOperand;

	private WBNetViewController_ParentalGate() {
	}

	public static WBNetViewController_ParentalGate GetParentalGateDialogObject() 
	{
		if (instance == null) {
			instance = new WBNetViewController_ParentalGate();
		}
		return instance;
	}

	/**
	 * Stores the operands that continueButtonPressed reads later. The question text and the check
	 * both use these fields, so the two stay in step.
	 */
	public void init(WBNetController delegateController, Context mainContext,
			int firstOperand, int secondOperand) {
		this.firstOperand = firstOperand;
		this.secondOperand = secondOperand;
		netController = delegateController;

		if (gateDialog == null)
			gateDialog = new Dialog(mainContext, R.style.dialog_enteremail);

		// Back cannot dismiss the dialog directly. The listener consumes Back and treats it as a
		// failed gate through closeButtonPressed.
		gateDialog.setCancelable(false);
		gateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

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
		final View accountView = factory.inflate(R.layout.parentalgate, null);

		answerTextField = (EditText) accountView.findViewById(R.id.parentalgateTextField);
		// Every edit calls answerTextFieldChanged, whose body is empty, so the answer is read only
		// when Continue is pressed.
		answerTextField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				answerTextFieldChanged();
			}
		});

		continueButton = (Button) accountView.findViewById(R.id.parentalgatecontinue);
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				continueButtonPressed();
			}
		});

		closeButton = (ImageButton) accountView.findViewById(R.id.parentalgateCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeButtonPressed();
			}
		});

		formulaTextField = (TextView) accountView.findViewById(R.id.parentalgatemsg2);
		// For operands 3 and 4 this shows "3 + 4 = ?".
		String formula = String.format("%d + %d = ?", this.firstOperand, this.secondOperand);
		formulaTextField.setText(formula);

		gateDialog.setContentView(accountView);
		gateDialog.show();
	}

	public boolean textFieldShouldReturn(EditText textField) {
		return true;
	}
	
	public void answerTextFieldChanged() {
	}

	public void continueButtonPressed() {
		String answerText = answerTextField.getText().toString();
		// An empty field counts as 0, so it passes only when the operands sum to 0. Text that is no
		// int counts as -1, a wrong answer.
		int answer = 0;
		if (answerText.length() > 0) { 
			try {
				answer = Integer.parseInt(answerText);
			} catch (NumberFormatException e) {
				answer = -1;
			}
		}
		
		// With 3 and 4, typing "7" passes, while "8", "x" or an empty field fails and reports a
		// cancel. A wrong answer therefore gives no second try in the same dialog.
		if (answer == (this.firstOperand + this.secondOperand)) {
			CloseDialog();
			
			if (netController != null) 
				netController.onParentalGateSuccess();
		} else {
			closeButtonPressed();
		}
	}

	/**
	 * Closes the dialog before notifying the controller. This runs for the close button, for Back
	 * and for a wrong answer alike.
	 */
	public void closeButtonPressed() 
	{
		CloseDialog();

		if (netController != null)
			netController.onCancelClickedWithView();

		WBNetUtils.log("WBNetViewController_ParentalGate.continueButtonPressed");
	}

	/**
	 * Dismisses the dialog, then nulls it and the instance. A repeat call finds the dialog null
	 * and does nothing.
	 */
	public void CloseDialog()
	{
		if (gateDialog != null) {
			gateDialog.dismiss();
			gateDialog = null;
			instance = null;
		}
	}
}
