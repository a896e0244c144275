/*
 * Shows a modal web page behind a loading indicator, with its title and address taken from string
 * resources. init shows the loading label and progress bar and hides the WebView. When the
 * WebViewClient reports a finished page, onLoadFinished swaps them so the page appears. The close
 * button and Back both dismiss the dialog and clear the shared instance; no result goes to any
 * controller.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WBNetViewController_TermsOfService{
	private TextView	titleLabel;
	private TextView	loadingLabel;
	private WebView		TermsWebView;
	private ProgressBar loadingProgress;
	private ImageButton	closeButton;
	private String titleText;
	private String urlText;
	
	private Dialog webViewDialog = null;
	
	private static WBNetViewController_TermsOfService instance = null;
	
	private WBNetViewController_TermsOfService(){}
	   
	public static WBNetViewController_TermsOfService GetTermsOfServiceDialogObject() 
	  {
	      if(instance == null) 
	      {
	         instance = new WBNetViewController_TermsOfService();
	      }
	      return instance;
	  }
	
	/**
	 * Both ids must be string resources; Context.getString throws for an id that is not one.
	 */
	public void init(Context mainContext, int title_id, int url_id)
	{
		
		titleText = mainContext.getString(title_id);
		urlText = mainContext.getString(url_id);
		
		if(webViewDialog == null)
			webViewDialog = new Dialog(mainContext, R.style.dialog_enteremail);
		
		// Back cannot cancel the dialog directly. The listener consumes Back and closes the dialog
		// through closeButtonPressed.
		webViewDialog.setCancelable(false);
		webViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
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
		final View accountView = factory.inflate(R.layout.termsofservice, null);
		
		titleLabel = (TextView) accountView.findViewById(R.id.termstitleLabel);
		// The resource title replaces the label's text only when the inflated label already holds
		// some text. If the layout's text is empty, the label stays empty.
		if(!titleLabel.getText().equals(""))
			titleLabel.setText(titleText);
		loadingLabel = (TextView) accountView.findViewById(R.id.loadingProgressLabel);
		closeButton = (ImageButton) accountView.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v)
			{
				closeButtonPressed();
			}
		});
		
		loadingProgress = (ProgressBar) accountView.findViewById(R.id.loadingProgressBar);
		TermsWebView = (WebView) accountView.findViewById(R.id.termsWebView);
		
		// Starting state: the loading label and bar are shown and the page is hidden until
		// onLoadFinished runs.
		loadingLabel.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		TermsWebView.setVisibility(View.GONE);
		
		TermsWebView.getSettings().setJavaScriptEnabled(true);
		TermsWebView.setWebViewClient(new WebViewClient ()
		{
			public void onProgressChanged(WebView v, int newProgress)
			{

			}
			
			// This can fire more than once for one load, for example on redirects. onLoadFinished
			// only sets visibilities, so repeated calls leave the same state.
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				
				onLoadFinished();
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}
		});
		

		// With a null or empty address nothing is loaded, so the loading indicator stays up until
		// the user closes the dialog.
		if ((urlText != null)
				&& urlText.length() > 0)
		{
			TermsWebView.loadUrl(urlText);
		}
		
		webViewDialog.setContentView(accountView);
		webViewDialog.show();
		
	}
	
	public boolean textFieldShouldReturn(EditText textField)
	{
		return true;
	}
	
	/**
	 * Hides the loading label and progress bar and reveals the page. It relies on the fields that
	 * init set.
	 */
	public void onLoadFinished()
	{
		loadingLabel.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		TermsWebView.setVisibility(View.VISIBLE);
	}
	
	public void confirmButtonPressed()
	{
		WBNetUtils.log("WBNetViewController_ResetPassword.confirmButtonPressed");
	}
	
	public void closeButtonPressed()
	{
		CloseDialog();
		WBNetUtils.log("WBNetViewController_TermsOfService");
	}
	
	/**
	 * Dismisses the dialog and nulls it and the instance, so the next
	 * GetTermsOfServiceDialogObject starts over. A repeat call does nothing.
	 */
	public void CloseDialog()
	{
		if(webViewDialog != null)
		{
			webViewDialog.dismiss();
			webViewDialog = null;
			instance = null;
		}
	}

}
