package com.obtelin.wbnet;

@SuppressWarnings("all")
public final class R {
	public static final class style {
		public static final int AppBaseTheme=2131230720;
		public static final int AppTheme=2131230721;
		public static final int dialog_enteremail=2131230722;
		public static final int dialog_msg=2131230723;
		public static final int CustomCheckboxTheme=2131230724;
	}
	public static final class dimen {
		public static final int title_app=2131099648;
	}
	public static final class id {
		public static final int LinearLayout1=2131296380;
		public static final int actionLabel=2131296383;
		public static final int actionProgressBar=2131296413;
		public static final int agoraGUIDLabel=2131296421;
		public static final int closeButton=2131296303;
		public static final int closeButtonRow=2131296333;
		public static final int descText01=2131296404;
		public static final int dlgok=2131296384;
		public static final int emaillabel=2131296307;
		public static final int enteremailTextField=2131296340;
		public static final int enteremailcontinue=2131296344;
		public static final int enteremailinstrLabel=2131296342;
		public static final int enteremailmsg1=2131296337;
		public static final int enteremailmsg2=2131296338;
		public static final int enterpasswrodCancel=2131296345;
		public static final int forgotPasswordLink=2131296351;
		public static final int loginButton=2131296352;
		public static final int parentalgateCloseButton=2131296385;
		public static final int parentalgateTableRow01=2131296386;
		public static final int parentalgateTableRow02=2131296390;
		public static final int parentalgateTableRow03=2131296392;
		public static final int parentalgateTableRow04=2131296394;
		public static final int parentalgateTextField=2131296391;
		public static final int parentalgatecontinue=2131296395;
		public static final int parentalgateinstrLabel=2131296393;
		public static final int parentalgatemsg1=2131296388;
		public static final int parentalgatemsg2=2131296389;
		public static final int parentalgatetitleLabel=2131296387;
		public static final int passwordCheckmarkLabel=2131296311;
		public static final int passwordDescriptionLabel=2131296320;
		public static final int passwordLabel=2131296309;
		public static final int passwordTextField=2131296310;
		public static final int readPrivacyPolicyLink=2131296324;
		public static final int readTermsOfServieceLink=2131296326;
		public static final int signupButton=2131296424;
		public static final int tableRow1=2131296353;
		public static final int tableRow2=2131296354;
		public static final int title=2131296382;
		public static final int titleLabel=2131296305;
		public static final int enterPasswordEmaillabel=2131296348;
		public static final int enterPasswordTextField=2131296350;
		public static final int enterPasswordTitleLabel=2131296346;
		public static final int headerEmailLabel=2131296347;
		public static final int passwordHeaderLabel=2131296349;
		public static final int enteremailCloseButton=2131296334;
		public static final int entermailTableRow01=2131296335;
		public static final int entermailTableRow02=2131296339;
		public static final int entermailTableRow03=2131296341;
		public static final int entermailTableRow04=2131296343;
		public static final int entermailtitleLabel=2131296336;
		public static final int wbtitle=2131296381;
		public static final int ageCheckmarkLabel=2131296318;
		public static final int ageLabel=2131296312;
		public static final int ageTextField=2131296317;
		public static final int confirmPasswordCheckmarkLabel=2131296316;
		public static final int confirmpasswordTextField=2131296315;
		public static final int TableRowClose=2131296302;
		public static final int TableRow01=2131296304;
		public static final int TableRow02=2131296306;
		public static final int TableRow03=2131296308;
		public static final int TableRow04=2131296313;
		public static final int TableRow05=2131296319;
		public static final int TableRow06=2131296321;
		public static final int TableRow07=2131296328;
		public static final int iAgreeLabel=2131296323;
		public static final int SignupToReceiveEmails=2131296330;
		public static final int andLabel=2131296325;
		public static final int TextView01=2131296314;
		public static final int agreeToTermsCheckBoxButton=2131296322;
		public static final int recieveEmailsCheckBoxButton=2131296329;
		public static final int createAccountButton=2131296327;
		public static final int resetPasswordCancel=2131296402;
		public static final int resetconfirmButton=2131296406;
		public static final int resetpasswordLabel=2131296405;
		public static final int resetpasswordtitleLabel=2131296403;
		public static final int loadingProgressBar=2131296416;
		public static final int loadingProgressLabel=2131296417;
		public static final int termsWebView=2131296415;
		public static final int termstitleLabel=2131296414;
		public static final int viewAccountTitleLabel=2131296418;
		public static final int accountViewlogText=2131296419;
		public static final int viewWBIDLabel=2131296420;
		public static final int viewlogtext=2131296422;
		public static final int autoLoginButton=2131296423;
		}
	public static final class string {
		public static final int app_name=2131165184;
		public static final int cancel=2131165186;
		public static final int ok=2131165185;
		public static final int enterEmail_instructionsLabel=2131165188;
		public static final int enterEmail_titleLabel=2131165187;
		public static final int enterEmail_continueButton=2131165189;
		public static final int createAccount_ageLabel=2131165216;
		public static final int createAccount_andLabel=2131165197;
		public static final int createAccount_confirmPasswordLabel=2131165193;
		public static final int createAccount_createAccountButton=2131165199;
		public static final int createAccount_iAgreeLabel=2131165195;
		public static final int createAccount_passwordDescriptionLabel=2131165194;
		public static final int createAccount_passwordLabel=2131165192;
		public static final int createAccount_privacyPolicyButton=2131165196;
		public static final int createAccount_termsOfServiceButton=2131165198;
		public static final int createAccount_titleLabel=2131165191;
		public static final int logOut_body=2131165221;
		public static final int logOut_title=2131165220;
		public static final int noConnectivity_body=2131165223;
		public static final int noConnectivity_title=2131165222;
		public static final int parentalGate_instructionsLabel=2131165230;
		public static final int parentalGate_titleLabel=2131165229;
		public static final int privacyPolicy_body=2131165224;
		public static final int privacyPolicy_titleLabel=2131165215;
		public static final int resetPassword_confirmButton=2131165211;
		public static final int resetPassword_resetPasswordDesciptionLabel=2131165210;
		public static final int resetPassword_resetPasswordLabel=2131165209;
		public static final int showStore_body=2131165227;
		public static final int showStore_title=2131165226;
		public static final int termsOfService_body=2131165225;
		public static final int termsOfService_titleLabel=2131165214;
		public static final int createAccount_signUpForSpam=2131165219;
		public static final int enterPassword_emailHeaderLabel=2131165203;
		public static final int enterPassword_forgotPasswordButton=2131165204;
		public static final int enterPassword_loginButton=2131165205;
		public static final int enterPassword_passwordHeaderLabel=2131165213;
		public static final int enterPassword_titleLabel=2131165202;
		public static final int loading=2131165201;
		public static final int logInFailed=2131165207;
		public static final int loggingIn=2131165206;
		public static final int loginSucceed=2131165208;
		public static final int creatingAccount=2131165200;
		public static final int sendingPasswordRequestEmail=2131165212;
		public static final int privacyPolicy_url=2131165218;
		public static final int termsOfService_url=2131165217;
		public static final int showStore_url=2131165228;
		public static final int timeout=2131165231;
		public static final int checkingEmailAddress=2131165190;
		
	}
public static final class drawable {
	public static final int ic_launcher=2130837553;
	public static final int wb_background=2130837569;
	public static final int wb_close=2130837570;
	public static final int btn_check_on=2130837504;
	public static final int checkbox_style=2130837510;
	}
	public static final class layout {
	public static final int viewcontroller=2130903060;
		public static final int enteremail=2130903043;
		public static final int messagedialog=2130903048;
		public static final int parentalgate=2130903049;
		public static final int resetpassword=2130903055;
		public static final int createaccount=2130903041;
		public static final int termsofservice=2130903058;
		public static final int viewaccountcontroller=2130903059;
		public static final int enterpassword=2130903044;
		public static final int statusdialog=2130903057;
		
	}
	public static final class color{
		public static final int linkcolor=0x7f050000;
	}
}
