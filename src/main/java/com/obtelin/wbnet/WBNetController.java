/*
 * Runs a sign-in flow as a chain of asynchronous steps: an email check leads to a password dialog
 * or an account-creation dialog, then authentication, a subscription lookup, a Hydra account fetch
 * or creation and, with a ticket, an opt-in request. Dialogs are posted to the UI thread with
 * runOnUiThread. WS_State records the current step so that one accept handler can serve every
 * dialog. The WsdlManager and AgoraHydraManager built in the constructor report back through the
 * ...Complete methods, which share email, password, the ticket, wbId and agoraGUID. The delegate
 * must implement IWBDelegate, because every call to it is made through a cast.
 */
package com.obtelin.wbnet;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;


public class WBNetController {
	
	
	/**
	 * Sent as the last key argument with every Hydra request. setWBBlowfishKey replaces it, so
	 * call that before autoLoginWithWBID or any hydra call.
	 */
	public String blowfishKey = "BLOWFISH_KEY_PLACEHOLDER";
	/**
	 * Set by getAccountComplete or by the Hydra createAccountComplete. logout sets it to null, so
	 * loggedIn then returns false.
	 */
	public String agoraGUID; 
	/**
	 * Set only by a successful authenticationComplete. getAccountComplete uses a null value here
	 * to decide that no opt-in request can be sent.
	 */
	public String authenticationTicket;
	public String email;
	public String wbId;
	public String receiveEmailsOptIn;
	public long logintime;
	
	/**
	 * Read and reset to -1 by emailAuthenticationComplete. It must hold 12 or 13 when that method
	 * runs, otherwise the outcome is reported as a timeout.
	 */
	public int emailAuthentication_State = -1;
	public static final int emailAuthenticationSucess= 12;
	public static final int emailAuthenticationFail= 13;
	public static final int timeout= 14;


	

	/**
	 * Steps stored in WS_State. Only steps 1, 2 and 3 are read, by onAcceptClickedWithViewemail;
	 * the other values only mark where the flow stands.
	 */
	public static final int WS_NONE = 0;
	public static final int WS_AMS_AUTHENTICATING_EMAIL = 1;
	public static final int WS_AMS_AUTHENTICATING_ACCOUNT = 2;
	public static final int WS_AMS_CREATING_ACCOUNT = 3;
	public static final int WS_AMS_GETTING_SUBSCRIPTION = 4;
	public static final int WS_AMS_RESET_PASSWORD = 5;
	public static final int WS_SETOPTINSTATUS = 6;
	public static final int WS_AGORA_GETTING_ACCOUNT = 7;
	public static final int WS_AGORA_CREATING_ACCOUNT = 8;
	public static final int WS_AGORA_UPDATING_MEMBER = 9;
	public static final int WS_AGORA_GETTING_MEMBERS = 10;
	public static final int WS_AMS_PARENTAL_GATE = 11;
	/**
	 * Starts at WS_INVALID until a spawn method sets a state.
	 */
	int WS_State = WS_INVALID;
	public String password;
	AgoraHydraManager mAgoraHydraManager;
	WsdlManager mWsdlManager;

	private Context mainContext;
	private Object mDelegate;
	
	/**
	 * Lets the anonymous Runnables pass this controller to the dialogs, since "this" inside them
	 * names the Runnable.
	 */
	WBNetController Me;
	
	/**
	 * realm, title and uniqueId form the first three arguments of every WsdlManager request.
	 */
	public String realm = "WBID";
	public String title = "Sputnik";
	public String uniqueId = "003292393";
	public String platformId = "PLATFORM_ID_PLACEHOLDER";
	static public final int WS_INVALID = -1;
	
	Activity mainActivity;
	
	public WBNetController(Context argContext,
			Object delegate) {

		mainContext = argContext;
		// The cast throws ClassCastException unless the context is an Activity, and every
		// runOnUiThread call and dialog depends on this field.
		mainActivity = ((Activity) mainContext); 
		Me = this;
		mDelegate = delegate;
		mWsdlManager = new WsdlManager();
		// Both managers get this controller as their delegate, so their results come back to the
		// methods below on whatever thread they call from.
		mWsdlManager.initWithDelegate(this);
		mAgoraHydraManager = new AgoraHydraManager();
		mAgoraHydraManager.initWithDelegate(this);
	}
	/**
	 * Which fields are stored and which request is sent depend on WS_State. The email step does
	 * not keep the opt-in value. In any other state the arguments are dropped and no status
	 * message is shown.
	 */
	public void onAcceptClickedWithViewemail(String email,String pass,String receiveEmail) {
		switch (WS_State) {
		case WS_AMS_AUTHENTICATING_EMAIL:
			StatusDialog.showStatusMessage(mainContext,
					R.string.checkingEmailAddress);
			this.email = email;
			this.password = pass;
			// Only the email is checked at this step, so an empty password is sent; the typed
			// password stays in the field for later use.
			mWsdlManager.amsAuthenticate(realm, title, uniqueId, email, "");
			break;
		case WS_AMS_AUTHENTICATING_ACCOUNT:
			StatusDialog.showStatusMessage(mainContext, R.string.loggingIn);
			this.email = email;
			this.password = pass;
			this.receiveEmailsOptIn = receiveEmail;
			mWsdlManager.amsAuthenticate(realm, title, uniqueId, email, pass);
			break;
		case WS_AMS_CREATING_ACCOUNT:
			StatusDialog.showStatusMessage(mainContext, R.string.creatingAccount);
			this.email = email;
			this.password = pass;
			this.receiveEmailsOptIn = receiveEmail;
			// Only the email and password are filled in; the twelve remaining arguments are sent
			// as empty strings.
			mWsdlManager.amsCreateAccount(realm, title, uniqueId, email, pass, "", "", "", "", "", "", "", "", "", "", "", "");
			break;
		default:
			break;
		}
	}

	

	public void onCancelClickedWithView() {
		// A later accept in WS_NONE falls through to the default branch and does nothing.
		WS_State = WS_NONE;
		
		((IWBDelegate) mDelegate).cancelPressed();
	}
	
	public void onParentalGateSuccess() {
		WS_State = WS_NONE;
		
		((IWBDelegate) mDelegate).parentalGateSuccess();
	}

	public void onResetPasswordClickedWithView(String email) {

		StatusDialog
				.showStatusMessage(mainContext, R.string.sendingPasswordRequestEmail);

		resetPassword(email);
	}
	
	public void setWBRealm(String WBRealm) {
		realm = WBRealm;
	}

	public void setWBTitle(String WBTitle) {
		title = WBTitle;
	}

	public void setWBPlatformId(String WBPlatformId) {
		platformId = WBPlatformId;
	}

	public void setWBBlowfishKey(String WBBlowfishKey) {
		blowfishKey = WBBlowfishKey;
	}


	/**
	 * Logs in as the password step does, with these credentials.
	 */
	public boolean autoLogin(String mail,String pass)
	{
		WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
		// When no choice has been stored it falls back to "OptIn", which getAccountComplete later
		// sends with amsSetOptInStatus.
		onAcceptClickedWithViewemail(mail, pass, receiveEmailsOptIn != null ? receiveEmailsOptIn : "OptIn");
		return true;
	}
	
	public boolean autoLoginWithWBID(String wbid)
	{
		wbId = wbid;
		// This skips authentication and the subscription lookup, so authenticationTicket keeps
		// whatever an earlier login left in it.
		mAgoraHydraManager.getAccountForWBID(wbid, platformId, blowfishKey);
		return true;
	}
	

	public boolean spawnEnterPasswordDialog()
	{
		// Set before the dialog is posted, so its accept is routed as a password login.
		WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
		mainActivity.runOnUiThread(new Runnable()
		{		
			public void run() {
				WBNetViewController_EnterPassword enterMail =  WBNetViewController_EnterPassword.GetEnterPasswordDialogObject();
				// The dialog is prefilled with the email stored at the email step and an empty
				// password.
				enterMail.init(Me,mainContext, email,"");
				
			}});
		
		return true;
	}
	
	public boolean spawnLoginDialog( String defaultEmail,String defaultPassword)
	{
		Log.e("DEB", "___WBNetController__spawLoginDialog__");
		WS_State = WS_AMS_AUTHENTICATING_EMAIL;
		// The step is set even when no network is found, so only the failure message appears in
		// that case.
		if(isNetworkAvailable(mainContext))
		{mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					Log.e("DEB", "In_UI__Thread___WBNetController__spawLoginDialog__");
					WBNetViewController_EnterEmail enterMail =  WBNetViewController_EnterEmail.GetEnterEmailDialogObject();
					enterMail.init(Me,mainContext, defaultEmail, defaultPassword);
					
				}});
		}
		else
		{
			mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.logInFailed);
					
				}});
		}
		return true;
	}
	
	public boolean spawnParentalGateDialog( final int param1,  final int param2)
	{
		Log.e("DEB", "___WBNetController__spawParentalGateDialog__");
		// Not read in this class. onParentalGateSuccess or onCancelClickedWithView sets it back to
		// WS_NONE.
		WS_State = WS_AMS_PARENTAL_GATE;
		
		mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					Log.e("DEB", "In_UI__Thread___WBNetController__spawParentalGateDialog__");
					WBNetViewController_ParentalGate parentalGate =  WBNetViewController_ParentalGate.GetParentalGateDialogObject();
					parentalGate.init(Me,mainContext, param1, param2);
					
				}});
		
		return true;
	}

	public boolean spawnCreateAccountDialog()
	{
		WS_State =WS_AMS_CREATING_ACCOUNT;
		mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					WBNetViewController_CreateAccount enterMail =  WBNetViewController_CreateAccount.GetCreateAccountDialogObject();
					enterMail.init(Me,mainContext, email,"");
					
				}});
		
		return true;
	}
	/**
	 * Records the state and the email and asks for the reset. It always returns true.
	 */
	public boolean resetPassword(String email)
	{
	    WS_State = WS_AMS_RESET_PASSWORD;
	    this.email = email;
	    mWsdlManager.amsResetPassword(realm, title, uniqueId, email);
		return true;
	}
	public boolean loggedIn()
	{
		// Both ids must be non-null and non-empty. After logout, wbId is "" and agoraGUID is null,
		// so this returns false.
		return wbId != null && agoraGUID != null && !wbId.isEmpty()&& agoraGUID.length() != 0;
	}
	public void logout()
	{
		wbId = "";
		agoraGUID = null;
	}
	public boolean hydraUpdateMemberHashTable(String member, HashMap<String, Object> attributeDictionary ) 
	{
		// Passes the current wbId and agoraGUID, so call it only after a login has set them.
		mAgoraHydraManager.hydraUpdateMemberHashTable(member, wbId, agoraGUID, platformId, blowfishKey, attributeDictionary);
		return true;
	}

	public boolean hydraGetMembers(ArrayList<String> keys)
	{
		mAgoraHydraManager.hydraGetMembers(keys, wbId, agoraGUID, platformId, blowfishKey);
		return true;
	}


	//Delegate messages
	
	public void hydraUpdateMemberHashTableComplete(boolean result) {
	}

	public void hydraGetMembersComplete(boolean result,String response) {
	}
	/**
	 * Branches on emailAuthentication_State, not on the result or response arguments. A known
	 * email leads to the password dialog, an unknown one to account creation. Any other value is
	 * reported as a timeout.
	 */
	public void emailAuthenticationComplete(boolean result,String response)
	{
		
		// Cleared first, so a dialog spawned below can set its own step again.
		WS_State = WS_NONE;

		
		if (emailAuthentication_State == emailAuthenticationSucess) {
			
			 StatusDialog.closeDialog();
			spawnEnterPasswordDialog();

			// Reset in every branch, so a later call does not reuse this outcome.
			emailAuthentication_State = -1;
	        
		} else if (emailAuthentication_State == emailAuthenticationFail){
		    
			StatusDialog.closeDialog();
	        
			spawnCreateAccountDialog();

			emailAuthentication_State = -1;
	        
		} else {
	        StatusDialog.closeDialog();
	        
	        ((IWBDelegate)mDelegate).loginComplete(false,email);
				
				mainActivity.runOnUiThread(new Runnable()
				{		
					public void run() {
						MessageDialog.showMessage(mainContext, R.string.timeout);
						
					}});
			
			emailAuthentication_State = -1;
		}
	}
	
	/**
	 * On success this stores the ticket and asks for the subscription information with it. The
	 * status dialog stays open and the delegate is not called.
	 */
	public void authenticationComplete(boolean result,String response) {
		WBNetUtils.log("WBNetController.authenticationComplete");
		if(result)
		{
			authenticationTicket = response;
			// The ticket is also kept for the opt-in request that getAccountComplete sends later.
			mWsdlManager.amsGetSubscriptionInformation(realm, title, uniqueId, email, authenticationTicket);
		}
		else
		{
			Log.e("______Logging_____Failed______", "______Logging_____Failed______");
			((IWBDelegate)mDelegate).loginComplete(false,email);
	        StatusDialog.closeDialog();  
	        
	        mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.logInFailed);
					
				}});
		}
		
	}

	public void getSubscriptionInformationComplete(boolean result,String accountId ,String uid ,String wbid) {
		WBNetUtils.log("WBNetController.getSubscriptionInformationComplete");
	    // Stored before result is checked, so a failed lookup still overwrites wbId with the wbid
	    // that came back.
	    wbId = wbid;
	    if(!result)
	    {
			Log.e("______Logging_____Failed______", "______Logging_____Failed______");
	        StatusDialog.closeDialog();
			((IWBDelegate)mDelegate).loginComplete(false,email);

			mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.logInFailed);
					
				}});
	    }
	    else
	    {
	    	// Continues with the Hydra account for the id just stored, using the current
	    	// platformId and blowfishKey.
	    	mAgoraHydraManager.getAccountForWBID(wbId, platformId, blowfishKey);
	    }
	}
	/**
	 * Last step of a ticketed login. The delegate hears the result before the status dialog closes
	 * and the message shows.
	 */
	public void setOptInStatusComplete(boolean result) {
	   WBNetUtils.log("WBNetController.setOptInStatusComplete success:"+result);

		((IWBDelegate) mDelegate).loginComplete(result,email);
	    
	   StatusDialog.closeDialog();
	    
	    if(result)
        {
        	
			mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.loginSucceed);
					
				}});
        }else {

			Log.e("______Logging_____Failed______", "______Logging_____Failed______");
			
			mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.logInFailed);
					
				}});
		}
		
	    
	}
	/**
	 * This one-argument form answers the sign-in account creation; the two-argument overload below
	 * answers the Hydra profile creation.
	 */
	public void createAccountComplete(boolean result) {
		WBNetUtils.log("WBNetController.createAccountComplete success:"+ result);
		 if(result)
		 {
			 // the new account logs in as the password step does
			 mWsdlManager.amsAuthenticate(realm, title, uniqueId, email, password);
		 }
		 else
		    {

				Log.e("______Logging_____Failed______", "______Logging_____Failed______");
		        StatusDialog.closeDialog(); 
				((IWBDelegate)mDelegate).loginComplete(false,email);
				
				mainActivity.runOnUiThread(new Runnable()
				{		
					public void run() {
						MessageDialog.showMessage(mainContext, R.string.logInFailed);
						
					}});
		    }
	}
	public void resetPasswordComplete(boolean result) {
		 // the password dialog shows again, so its step is the current one
		 WS_State = WS_AMS_AUTHENTICATING_ACCOUNT;
		 StatusDialog.closeDialog();
	}
	/**
	 * On success the opt-in choice is sent with the ticket, if any, and its answer tells the
	 * delegate; without a ticket the delegate is told here. On failure the profile is created,
	 * which answers here again. On success the argument must be a String, or the cast throws.
	 */
	public void getAccountComplete(boolean result, Object agoraGUID) {
		 WBNetUtils.log("WBNetController.getAccountComplete success: "+ result);
		 if(result)
		    {
			  this.agoraGUID = (String)agoraGUID;

		      StatusDialog.closeDialog();
		        
		      mainActivity.runOnUiThread(new Runnable()
				{		
					public void run() {
						MessageDialog.showMessage(mainContext, R.string.loginSucceed);
						
					}});
		      // autoLoginWithWBID signs in without the sign-in service, so it has no ticket to send
		      if (authenticationTicket != null)
		    	  mWsdlManager.amsSetOptInStatus(realm, title, uniqueId, email, receiveEmailsOptIn, authenticationTicket);
		      else
		    	  ((IWBDelegate) mDelegate).loginComplete(true, email);
		    }
		 else
		    {
			  // wbId here is the value stored by getSubscriptionInformationComplete or by
			  // autoLoginWithWBID.
			  mAgoraHydraManager.createAccountForWBID(wbId, platformId, blowfishKey);
		    }
	}

	/**
	 * Tells the delegate before anything else and closes the status dialog on both outcomes. On
	 * success it stores the new id, so loggedIn becomes true if wbId is also set.
	 */
	public void createAccountComplete(boolean result, String agoraGUID) {
		WBNetUtils.log("WBNetController.createAccountComplete success: "+ result);

		((IWBDelegate) mDelegate).loginComplete(result,email);
		if (result) {
			this.agoraGUID = agoraGUID;
			StatusDialog.closeDialog();

			mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.loginSucceed);
					
				}});
		} else {

			Log.e("______Logging_____Failed______",
					"______Logging_____Failed______");
			StatusDialog.closeDialog();
			mainActivity.runOnUiThread(new Runnable()
			{		
				public void run() {
					MessageDialog.showMessage(mainContext, R.string.logInFailed);
					
				}});
		}

	}

    /**
     * Returns true at the first network whose state is CONNECTED. A null manager, a null list or
     * an empty list returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = 
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
          NetworkInfo[] info = cm.getAllNetworkInfo();
          if (info != null) {
            for (int i = 0; i < info.length; i++) {
              if (info[i].getState() == NetworkInfo.State.CONNECTED)
              {
                return true;
              }
            }
          }
        }
        return false;
      }
}
