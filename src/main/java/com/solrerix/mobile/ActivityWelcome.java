package com.solrerix.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.solrerix.rest.RESTClientList;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * ActivityWelcome allows the user to decide whether to setup an actual client or an evaluation client.
 * <br/>
 * <br/>
 * If an actual client is requested, this activity will pass responsibility to {@link ActivityRESTClientSettings}
 */
public class ActivityWelcome extends RoboActivity
{
    /* Constants
    ------------------------------------------------------------------------------------------- */
	protected static final int REQUEST_CODE_NEW_CLIENT = 10;
	/**
	 * onActivityResult tells the two flows apart by these codes: 10 for client setup, 20 for
	 * login.
	 */
	protected static final int REQUEST_CODE_EXISTING_CLIENT = 20;


	/* Injected Variables
	------------------------------------------------------------------------------------------- */
	@Inject RESTClientList _clientList;


	/* Instance Variables
	------------------------------------------------------------------------------------------- */
	@InjectView(R.id.welcome_evalButton)					Button welcome_evalButton;
	@InjectView(R.id.welcome_setupButton)					Button welcome_setupButton;
	@InjectView(R.id.welcome_requestCredentialsButton)			Button welcome_requestCredentialsButton;

	/* Private Interface
	------------------------------------------------------------------------------------------- */
	View.OnClickListener EvalButton_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// This will ensure an evaluation client exists for use.
			_clientList.EnsureEvalClient();

			// The evaluation client is ensured before login opens, so login always has a client to
			// use.
			Intent intent = new Intent(ActivityWelcome.this, ActivityLogin.class);
			startActivityForResult(intent, ActivityWelcome.REQUEST_CODE_EXISTING_CLIENT);
		}
	};

	View.OnClickListener SetupButton_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Pass responsibility on over to the RESTClient setup activity, ActivityRESTClientSettings.
			Intent addClient = new Intent(ActivityWelcome.this, ActivityRESTClientSettings.class);
			startActivityForResult(addClient, ActivityWelcome.REQUEST_CODE_NEW_CLIENT);
		}
	};

	View.OnClickListener RequestCredentials_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Prompts run in sequence: first name, last name, then agency. A cancel or empty
			// answer at any step ends the chain with a toast naming the missing field.
			HelperMethods.PromptForText(ActivityWelcome.this, "First Name", "Please enter your first name.", new HelperMethods.IPromptForTextHandler(){
                public void DialogClosed(boolean first_name_canceled, final String first_name_result){
					if(!first_name_canceled && !first_name_result.equals(""))
					{
						HelperMethods.PromptForText(ActivityWelcome.this, "Last Name", "Please enter your last name.", new HelperMethods.IPromptForTextHandler(){
							public void DialogClosed(boolean last_name_canceled, final String last_name_result){
								if(!last_name_canceled && !last_name_result.equals("")){
									HelperMethods.PromptForText(ActivityWelcome.this, "Agency", "Please enter the name of your agency.", new HelperMethods.IPromptForTextHandler(){
										public void DialogClosed(boolean agency_canceled, final String agency_result){
											if(!agency_canceled && !agency_result.equals("")){
												// Last name comes first here, matching the method's
												// parameter order.
												SendRequestForCredentials(last_name_result, first_name_result, agency_result);
											}else{
												HelperMethods.LongToastShow(ActivityWelcome.this, "Agency is required in order to request credentials.");
											}
										}
									});
								}else{
									HelperMethods.LongToastShow(ActivityWelcome.this, "Last Name is required in order to request credentials.");
								}
							}
						});
					}else{
						HelperMethods.LongToastShow(ActivityWelcome.this, "First Name is required in order to request credentials.");
					}
				}
			});
		}
	};

	/* Overridden Methods
	------------------------------------------------------------------------------------------- */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_welcome);

	    setTitle("Welcome");

		welcome_evalButton.setOnClickListener(EvalButton_Click);
		welcome_setupButton.setOnClickListener(SetupButton_Click);
		welcome_requestCredentialsButton.setOnClickListener(RequestCredentials_Click);

		// If the user has an actual REST website configured then we will continue to the login screen.
		if(_clientList.HasCustomClient()){
			Intent intent = new Intent(ActivityWelcome.this, ActivityLogin.class);
			startActivityForResult(intent, ActivityWelcome.REQUEST_CODE_EXISTING_CLIENT);
		}
	}

	private void SendRequestForCredentials(String lastName, String firstName, String agency){

		// Subject and body go through Uri.encode so spaces and line breaks survive in the mailto
		// URI; the address is left unencoded.
		String uriText = "mailto:" + "eval@examplesoft.example" +
				"?subject=" + Uri.encode("Request for Mobile Evaluation Credentials") +
				"&body=" + Uri.encode("I would like login credentials for evaluation of the Examplesoft Mobile App. \n\nName: " + firstName + " " +lastName + "\nAgency: " + agency);

		Uri uri = Uri.parse(uriText);

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(uri);
		try {
		    // If no activity can be started, the toast gives the address instead.
		    startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			HelperMethods.LongToastShow(ActivityWelcome.this, "Please email Examplesoft at eval@examplesoft.example to request credentials or for assistance call support at 555-555-0100.");
		}
	}

	/**
	 * A successful new-client setup removes the evaluation client and then opens login. Cancelling
	 * login closes this screen only when a custom client exists. Otherwise the user stays here to
	 * pick a setup option.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When you create a new client, a evaluation client will be wiped out because we only want the custom.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_NEW_CLIENT)
		{
			_clientList.RemoveEvalClient();

			if(_clientList.HasCustomClient()){
				// If they just setup their custom client, let's go ahead and continue of to the login screen
				Intent intent = new Intent(ActivityWelcome.this, ActivityLogin.class);
				startActivityForResult(intent, ActivityWelcome.REQUEST_CODE_EXISTING_CLIENT);
			}
		}
		else if(resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_EXISTING_CLIENT){
			// Only attempt to cancel out of nothing if an actual client is available.
			if(_clientList.HasCustomClient()){
				// Finish the activity and exit the app
				finish();
			}
		}
	}
}
