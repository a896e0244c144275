/*
 * Shows at most one AlertDialog at a time for the activity and queues any further requests in FIFO
 * order. The public showDialog overloads resolve text, either through native text ids or as given
 * strings, into a DialogData record and pass it to one private showDialog. That method shows the
 * dialog immediately, or adds it to the queue and returns false. While a dialog is up, game
 * rendering is paused. Closing it by yes, no, cancel or outside dismissal clears the active state,
 * resumes rendering and shows the next queued entry. pause() dismisses the visible dialog, and
 * resume() either shows it again or resends its messageID to the activity's handler.
 */
package com.game.scrib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import java.util.LinkedList;

public class UIController {

	private GameplayActivity m_activity = null;
	public   UIController sInstance = null;
	private DialogInterface.OnClickListener m_dialogOnYes = null;
	private DialogInterface.OnClickListener m_dialogOnNo = null;
	public  DialogInterface.OnCancelListener m_dialogOnCancel = null;
	/**
	 * Static, so the one-dialog-at-a-time rule is shared by every UIController instance and
	 * outlives the activity.
	 */
	private static boolean m_dialogActive = false;
	
	// list of pending dialogs to show
	private LinkedList<DialogData> m_dialogQueue = new LinkedList<DialogData>();
	private AlertDialog m_lastShownAlert = null; // need this to check if the dialog is showing or not.
	private DialogData m_lastShownAlertData = null; // need this to store off the currently showing dialog and it's data

	public UIController() {
		sInstance = this;
	}

	public void create(GameplayActivity activity) {
		log("create");
		m_activity = activity;
	}

	public void start() {
		if (sInstance == null)
			return;

		log("start");
	}

	public void resume() {
		if (sInstance == null)
			return;

		log("resume");

		// display the dialog that was shown before we paused, if any
		DialogData lastShown = m_lastShownAlertData;
        // Cleared first because showing the dialog again stores the data afresh.
        m_lastShownAlertData = null;
		// A non-empty messageID means the dialog came from a named message, so that message is
		// posted again for its owner to rebuild the dialog with fresh listeners. Otherwise the
		// saved data is shown as it was.
		if (lastShown != null && !lastShown.messageID.equals("")) {
            log("resending message");

            Message m = new Message();
            m.obj = lastShown.messageID;
            m_activity.mHandler.sendMessage(m);
        } else if (lastShown != null) {
            showDialog(lastShown);
		}
	}

	public void pause() {
		if (sInstance == null)
			return;

		log("pause");

		// dismiss any current alert dialogs
		if (m_dialogActive) {
			if (m_lastShownAlert != null && m_lastShownAlert.isShowing())
			{
				m_lastShownAlert.dismiss();
			}
		}
	}

	public void stop() {
		if (sInstance == null)
			return;
	}
	
	public void destroy() {
		if (sInstance == null)
			return;

		m_activity =  null;
	}
	

	public boolean showDialog(String messageID, int dataEvent, short title, short body, short yes, short no, 
										DialogInterface.OnClickListener onYes, 
										DialogInterface.OnClickListener onNo) {
		return showDialog(messageID, dataEvent, title, body, yes, no, onYes, onNo, null);
	}

	/**
	 * Each short is a text id looked up under dataEvent. A negative no id, such as -1, leaves
	 * noText as "", which later produces a dialog with only the positive button.
	 */
	public boolean showDialog(String messageID, int dataEvent, short title, short body, short yes, short no, 
										DialogInterface.OnClickListener onYes, 
										DialogInterface.OnClickListener onNo,
										DialogInterface.OnCancelListener onCancel) {

		String titleText =  nativeGetText(dataEvent, title);
		String bodyText =  nativeGetText(dataEvent, body);
		String yesText =  nativeGetText(dataEvent, yes);
		String noText = "";

		if (no >= 0) { 
			noText = nativeGetText(dataEvent, no);
		} 

		return showDialog(messageID, titleText, bodyText, yesText, noText, onYes, onNo, onCancel);
	}

	/**
	 * Same as the overload above, except that the positive button's label is passed in directly
	 * rather than looked up.
	 */
	public boolean showDialog(String messageID, int dataEvent, short title, short body, String yesStr, short no, 
										DialogInterface.OnClickListener onYes, 
										DialogInterface.OnClickListener onNo,
										DialogInterface.OnCancelListener onCancel) {

		String titleText =  nativeGetText(dataEvent, title);
		String bodyText =  nativeGetText(dataEvent, body);
		String yesText =  yesStr;
		String noText = "";

		if (no >= 0) { 
			noText = nativeGetText(dataEvent, no);
		} 

		return showDialog(messageID, titleText, bodyText, yesText, noText, onYes, onNo, onCancel);
	}


	public boolean showDialog(String messageID, String title, String body, String yes, String no, 
										DialogInterface.OnClickListener onYes, 
										DialogInterface.OnClickListener onNo) {
		return showDialog(messageID, title, body, yes, no, onYes, onNo, null);
	}
	
	public boolean showDialog(String messageID, String title, String body, String yes, String no, 
										DialogInterface.OnClickListener onYes, 
										DialogInterface.OnClickListener onNo,
										DialogInterface.OnCancelListener onCancel) {

		DialogData d = new DialogData();
		d.messageID = messageID;
		d.title = title;
		d.body = body;
		d.yes = yes;
		d.no = no;
		d.onYes = onYes;
		d.onNo = onNo;
		d.onCancel = onCancel;

		return showDialog(d);
	}

	/**
	 * Returns true if the dialog was shown now, or false if it was queued behind the active one.
	 */
	private boolean showDialog(DialogData dData) {

		boolean showDialogSuccess = true;

		if (!m_dialogActive) {

			m_dialogActive = true;
			
			// The caller's listeners are kept in fields because the button handlers below read
			// these fields rather than dData.
			m_dialogOnYes = dData.onYes;
			m_dialogOnNo = dData.onNo;
			m_dialogOnCancel = dData.onCancel;
			

			AlertDialog.Builder alert = new AlertDialog.Builder(m_activity);
			alert.setTitle(dData.title);
			alert.setMessage(dData.body);
			alert.setCancelable(true);
			
			// remember the dialog so it can be shown again on resume
			m_lastShownAlertData = dData;
			
			// The caller's listener runs before the state is cleared. If that listener requests
			// another dialog, it is queued because m_dialogActive is still true, and the queue
			// check below then shows it at once.
			alert.setPositiveButton(dData.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { 
					log("on positive called");
					if (m_dialogOnYes != null) {
						m_dialogOnYes.onClick(dialog, whichButton);
					} 
					m_dialogActive = false;
					m_lastShownAlert = null;
                    m_lastShownAlertData = null;
					
					m_activity.pauseRendering(false);
					
					// check for other dialogs pending to show
					if (!m_dialogQueue.isEmpty()) {
						showDialog(m_dialogQueue.removeFirst());
					}
				} 
			});
			
			// An empty no string omits the negative button entirely.
			if (dData.no.length() > 0) {
				alert.setNegativeButton(dData.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { 
						log("on negative called");
						if (m_dialogOnNo != null) {
							m_dialogOnNo.onClick(dialog, whichButton);
						} 
						m_dialogActive = false;
						m_lastShownAlert = null;
                        m_lastShownAlertData = null;

						m_activity.pauseRendering(false);
						
						// check for other dialogs pending to show
						if (!m_dialogQueue.isEmpty()) {
							showDialog(m_dialogQueue.removeFirst());
						}
					} 
				});
			}
			

			// setCancelable(true) lets the back key cancel; this handler then does the same
			// cleanup as the buttons.
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) { 
					log("onCancel called");
					if (m_dialogOnCancel != null) {
						m_dialogOnCancel.onCancel(dialog);
					} 
					m_dialogActive = false;
					m_lastShownAlert = null;
                    m_lastShownAlertData = null;

					m_activity.pauseRendering(false);
					
					// check for other dialogs pending to show
					if (!m_dialogQueue.isEmpty()) {
						showDialog(m_dialogQueue.removeFirst());
					}
				} 
			});

			
			// Rendering is paused before the dialog appears and is resumed by whichever close path
			// runs.
			m_activity.pauseRendering(true);
			m_lastShownAlert = alert.show();
			// Catches dismissals not originated through a click or cancel (e.g. pause): after those,
			// m_lastShownAlert is cleared or holds the next dialog. Unlike the button handlers, it
			// leaves m_lastShownAlertData in place, which lets a dialog dismissed by pause() return
			// on resume().
			m_lastShownAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					log("onDismiss called");
					if (dialog != m_lastShownAlert)
						return;
					m_dialogActive = false;
					m_lastShownAlert = null;

					m_activity.pauseRendering(false);
					
					// check for other dialogs pending to show
					if (!m_dialogQueue.isEmpty()) {
						showDialog(m_dialogQueue.removeFirst());
					}
				}
			});
			
		} else {
			// a dialog is already shown, so queue this one until it is closed
			log("queuing a dialog: " + dData.body);
			// Queued dialogs keep their original listeners; they are copied into the fields only
			// when the dialog is shown.
			m_dialogQueue.add(dData);
			showDialogSuccess = false;
		}

		return showDialogSuccess;
	}


	private void log(String str) {
		ScribUtil.logv("ScribDisplay", str);
	}

	public static native String nativeGetText(int dataEvent, short ui_resource);

	/**
	 * Fields default to empty strings so an unset body or no text still works with the equals and
	 * length checks above.
	 */
	private static class DialogData {
		public String messageID = "";
		public String title = "";
		public String body = "";
		public String yes = "";
		public String no = "";

		public DialogInterface.OnClickListener onYes = null;
		public DialogInterface.OnClickListener onNo = null;
		public DialogInterface.OnCancelListener onCancel = null;
	}

}
