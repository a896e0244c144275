/*
 * Shows one non-cancelable message dialog at a time, sized 432×270 dp, with text taken from a
 * string resource and an OK button that closes it. The static instance holds the current dialog.
 * showMessage reuses that instance and replaces its content view. closeDialog dismisses the dialog
 * and clears instance, so the next showMessage builds a new Dialog. hideDialog hides the dialog
 * but keeps instance.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog{

	public static MessageDialog instance = null;
	private Dialog dlg = null;
	private Button btn = null;
	private String msg = "";

	private MessageDialog(Context mainContext, String msg) {
		this.msg = msg;
		dlg = new Dialog(mainContext, R.style.dialog_msg);
		dlg.setCancelable(false);
	}

	public static void showMessage(Context mainContext, int msg_id) {
		String msg = mainContext.getString(msg_id);
		// When a dialog already exists, it keeps the Context from the call that created it, and
		// the text comes from this call's msg.
		if (instance == null) {
			instance = new MessageDialog(mainContext, msg);
		}

		LayoutInflater inflater = LayoutInflater.from(mainContext);
		View view = inflater.inflate(R.layout.messagedialog, null);

		TextView txtview = (TextView) view.findViewById(R.id.actionLabel);
		txtview.setText(msg);

		instance.btn = (Button)view.findViewById(R.id.dlgok);
		
		instance.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("___CLOSE__MSG__DIALOG___", "___CLOSE__MSG__DIALOG___");
				closeDialog();
			}
		});

		instance.dlg.setContentView(view);

		WindowManager.LayoutParams params = instance.dlg.getWindow().getAttributes();

		int dpWidth = 432;
		int dpHeight = 270;
		params.width = dip2px(mainContext, dpWidth);
		params.height = dip2px(mainContext, dpHeight);

		instance.dlg.getWindow().setAttributes(params);
		instance.dlg.show();
	}
	
	public static void closeDialog() {
		if(instance != null) {
			instance.dlg.dismiss();
			instance = null;
		}
	}

	public static void hideDialog() {
		if(instance != null) {
			// instance stays set, so a later showMessage shows the same Dialog again.
			instance.dlg.hide();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 432 dp at density 1.33 gives
		// 574.56, which becomes 575.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
