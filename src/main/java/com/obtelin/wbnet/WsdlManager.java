/*
 * Starts account web-service requests and routes their responses back to a WBNetController. Each
 * ams method records the kind of request it starts in the single state field, fills a request
 * object built with this manager from its arguments, and executes it. handleResponse then switches
 * on that state, resets it to WS_NONE and calls the matching controller completion. With one state
 * field only one request is tracked at a time, so starting another before a response arrives makes
 * handleResponse treat that response as the newer kind. initWithDelegate must run before any
 * response is handled, since handleResponse calls the controller without a null check.
 */
package com.obtelin.wbnet;

import java.util.HashMap;

public class WsdlManager {
	
	/**
	 * Request kinds stored in state. WS_NONE means nothing is pending; it and WS_INVALID match no
	 * case in handleResponse, so a response arriving then is ignored.
	 */
	public static final int WS_INVALID 					= -1;
	public static final int WS_NONE 					= 0;
	public static final int WS_AUTHENTICATING_EMAIL		= 1;
	public static final int WS_AUTHENTICATING_ACCOUNT	= 2;
	public static final int WS_RETRIEVING_SUBSCRIPTION 	= 3;
	public static final int WS_LOOKING_UP_WBID 			= 4;
	public static final int WS_CREATING_ACCOUNT 		= 5;
	public static final int WS_RESETTING_PASSWORD		= 6;
	public static final int WS_SETTING_OPTINSTATUS      = 7;
	
	int 		state;
	WBNetController mWBNetController;
	
	/**
	 * The sign-in service's address, a setting.
	 */
	public static String baseConsourl = "https://cls.example";
	
	void initWithDelegate(WBNetController delegateController)
	{
		mWBNetController = delegateController;
	}
	
	
	boolean amsAuthenticate(String realm, String title, String uniqueId, String email, String password)
	{
		
		// An empty password selects the email-only check and any other password selects full
		// sign-in: "" gives 1 and "x" gives 2. A null password throws NullPointerException.
		state = (password.equalsIgnoreCase("") ? WS_AUTHENTICATING_EMAIL : WS_AUTHENTICATING_ACCOUNT);
		
		AmsAuthenticate request = new AmsAuthenticate( this );
		
		// An empty ticket is sent because no ticket exists yet. The email fills both UserId and
		// Username.
		String AuthenTicket = "";
		String UserId = email;
		String BrandId = realm;
		String BrandWebSite = title;
		String BrandPasswordSite = uniqueId;
		String Username = email;
		String PasswordClear = password;
		request.SetparamsData( AuthenTicket, BrandId, UserId, Username, PasswordClear, BrandWebSite, BrandPasswordSite );
		
		request.execute();
		
		return true;
	}
	
	boolean amsLookupWBID(String realm, String title, String uniqueId, String email, String authenticationTicket)
	{
		state = WS_LOOKING_UP_WBID;
		
		AmsLookupWBID request = new AmsLookupWBID( this );
		
		String AuthenTicket = authenticationTicket;
		String UserId = email;
		String BrandId = realm;
		String BrandWebSite = title;
		String BrandPasswordSite = uniqueId;
		String Username = email;
		// The lookup sends the ticket, so the password slot is empty.
		String PasswordClear = "";
		request.SetparamsData( AuthenTicket, BrandId, UserId, Username, PasswordClear, BrandWebSite, BrandPasswordSite );
		
		request.execute();
		
		return true;
	}
	
	boolean amsCreateAccount(String realm, String title, String uniqueId, String email, String password,
							 String firstName, String lastName, String gender, String dateOfBirth, String primaryLanguage,
							 String primaryPhone, String secondaryPhone, String address1, String country, String city, String state, String zip)
	{

		// this. is required because the parameter named state shadows the field and holds the
		// postal state.
		this.state = WS_CREATING_ACCOUNT;
		
		AmsCreateAccount request = new AmsCreateAccount( this );
		
		String BrandId = realm;
		String BrandWebsite = title;
		String BrandPasswordSite = uniqueId;
		String Username = email;
		String PasswordClear = password;
		String FirstName = firstName;
		String LastName = lastName;
		String BirthDate = dateOfBirth;
		String Gender = gender;
		String PrimaryLang = primaryLanguage;
		String PrimaryPhone = primaryPhone;
		String SecondaryPhone = secondaryPhone;
		String Address1 = address1;
		String Country = country;
		String City = city;
		String State = state;
		String ZipCode = zip;
		// Address2 is always empty, and the email fills both Username and Email.
		String Address2 = "";
		String Email = email;
		request.SetparamsData(BrandId, BrandWebsite, BrandPasswordSite, Username, PasswordClear, FirstName, LastName, BirthDate, Gender, PrimaryLang, PrimaryPhone, SecondaryPhone, Address1, Country, City, State, ZipCode, Address2, Email);
		
		request.execute();
		
		return true;
		
	}
	
	boolean amsGetSubscriptionInformation(String realm, String title, String uniqueId, String email, String authenticationTicket)
	{
		state = WS_RETRIEVING_SUBSCRIPTION;
		
		AmsGetSubscriptionInformation request = new AmsGetSubscriptionInformation( this );
		
		String BrandId = realm;
		String BrandWebsite = title;
		String BrandPasswordSite = uniqueId;
		String Username = email;
		// The authentication ticket goes in the slot named Password.
		String Password = authenticationTicket;
		
		request.SetparamsData(BrandId, BrandWebsite, BrandPasswordSite, Username, Password);
		
		request.execute();
		
		return true;
	}
	
	boolean amsSetOptInStatus(String realm, String title, String uniqueId, String email, String receiveEmailsOptIn, String authenticationTicket) 
	{
		state = WS_SETTING_OPTINSTATUS;
		
		AmsSetEmailOptInStatus request = new AmsSetEmailOptInStatus( this );
		
		String BrandId = realm;
		String BrandWebsite = title;
		String BrandPasswordSite = uniqueId;
		String Username = email;
		// The opt-in string goes in the slot named Password, and the ticket goes in
		// AuthRequestParameters.
		String Password = receiveEmailsOptIn;
		String AuthRequestParameters = authenticationTicket;
		
		request.SetparamsData(BrandId, BrandWebsite, BrandPasswordSite, Username, Password, AuthRequestParameters);
		
		request.execute();
		
		return true;
	}
	
	
	boolean amsResetPassword(String realm, String title, String uniqueId, String email)
	{
		state = WS_RESETTING_PASSWORD;
		
		AmsResetPassword request = new AmsResetPassword( this );
		
		String BrandId = realm;
		String BrandWebsite = title;
		String BrandPasswordSite = uniqueId;
		String Username = email;
		
		request.SetparamsData(BrandId, BrandWebsite, BrandPasswordSite, Username);
		
		request.execute();
		
		return true;
	}
	
	
	void handleResponse(Object response, boolean success) {
		// Each case resets state to WS_NONE before calling the controller, so a second response
		// for the same request falls to default and is ignored.
		switch (state) {
		case WS_AUTHENTICATING_EMAIL:
			state = WS_NONE;
			// handleEmailAuthenticationResponse sets the controller's emailAuthentication_State
			// and returns true, so emailAuthenticationComplete runs as well. The response must be
			// a String or the casts throw ClassCastException.
			if (handleEmailAuthenticationResponse(response))
				mWBNetController.emailAuthenticationComplete(success, (String) response);
			break;

		case WS_AUTHENTICATING_ACCOUNT:
			state = WS_NONE;
			if (handleAuthenticationResponse(response))
				mWBNetController.authenticationComplete(success, (String) response);
			break;

		case WS_RETRIEVING_SUBSCRIPTION:
			state = WS_NONE;
			if (handleSubscriptionManagementResponse(response)) {
				// The response must be a HashMap. A missing key passes null to the controller.
				mWBNetController.getSubscriptionInformationComplete(success,
						((HashMap<String, String>) response).get("AccountId"),
						((HashMap<String, String>) response).get("SubscriptionId"),
						((HashMap<String, String>) response).get("WbidAccountId"));
			}
			break;

		case WS_LOOKING_UP_WBID: {
			state = WS_NONE;
			// Only the helper runs here; no controller completion is called after a lookup.
			handleAccountManagementResponse(response);
			break;
		}

		case WS_CREATING_ACCOUNT:
			state = WS_NONE;
			if(handleAccountManagementResponse(response))
				mWBNetController.createAccountComplete(success);
			break;
			
		case WS_RESETTING_PASSWORD:
			state = WS_NONE;
			// Success here comes from the response text, not from the success flag. "1" in any
			// case counts as done and any other text as failed; a null response throws.
			mWBNetController.resetPasswordComplete(((String)response).equalsIgnoreCase("1"));
			break;
			
		case WS_SETTING_OPTINSTATUS:
			state = WS_NONE;
			if(handleOptInManagementResponse(response))
				mWBNetController.setOptInStatusComplete(success);
			break;
		default:
			break;
		
		}
	}
	
	
	/**
	 * Returns true, so authenticationComplete is called for every account response.
	 */
	boolean handleAuthenticationResponse(Object response)
	{
		return true;
	}
	
	/**
	 * Sets emailAuthentication_State from the message text. "Authentication failure" gives
	 * emailAuthenticationSucess, "was not found" gives emailAuthenticationFail, and anything else
	 * gives timeout. The checks run in that order, so text containing both phrases gives
	 * emailAuthenticationSucess.
	 */
	boolean handleEmailAuthenticationResponse(Object response)
	{
		String EmailAuthenticationState = (String)response;
		if( EmailAuthenticationState.contains("Authentication failure"))
		{
			mWBNetController.emailAuthentication_State = WBNetController.emailAuthenticationSucess;
		}
		else if( EmailAuthenticationState.contains("was not found"))
		{
			mWBNetController.emailAuthentication_State = WBNetController.emailAuthenticationFail;
		}
		else
		{
			mWBNetController.emailAuthentication_State = WBNetController.timeout;
		}
		
		return true;
	}
	
	boolean handleOptInManagementResponse(Object response)
	{
		return true;
	}
	
	boolean handleSubscriptionManagementResponse(Object response)
	{
		return true;
	}
	
	boolean handleAccountManagementResponse(Object response)
	{
		return true;
	}
}
