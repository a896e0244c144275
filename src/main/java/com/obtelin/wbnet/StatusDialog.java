package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A busy message with a progress bar and no button. Only one is tracked at a time: showing another
 * replaces the content of the live one, and closeDialog dismisses it.
 */
public class StatusDialog {

	private static StatusDialog instance = null;
	private Dialog dlg = null;

	private StatusDialog(Context mainContext) {
		dlg = new Dialog(mainContext, R.style.dialog_msg);
		dlg.setCancelable(false);
	}

	public static void showStatusMessage(Context mainContext, int msg_id) {
		if (instance == null) {
			instance = new StatusDialog(mainContext);
		}

		View view = LayoutInflater.from(mainContext).inflate(R.layout.statusdialog, null);
		((TextView) view.findViewById(R.id.actionLabel)).setText(mainContext.getString(msg_id));

		instance.dlg.setContentView(view);
		instance.dlg.show();
	}

	public static void closeDialog() {
		if (instance != null) {
			instance.dlg.dismiss();
			instance = null;
		}
	}
}
