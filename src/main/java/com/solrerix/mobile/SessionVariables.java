/*
 * Keeps session state (the current user name, the active category code and the current REST
 * client's auto number) as strings in one private SharedPreferences file, opened through the
 * application context on every read and write. The current REST client is found by matching the
 * stored auto number against the injected client list, and the result is cached. Writing a new
 * auto number clears that cache. A null or empty value removes its key, so a later read returns
 * null.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.solrerix.rest.IActiveCategoryCodeTracker;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.IUserNameProvider;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTClientList;

@Singleton
public class SessionVariables implements ICurrentRESTClientProvider, IUserNameProvider, IActiveCategoryCodeTracker{
	Context _context;
	
	@Inject
	public SessionVariables(Provider<Context> context, Provider<RESTClientList> restClientListProvider) {
		_context = context.get().getApplicationContext();
		_clientListProvider = restClientListProvider;
	}
	
	@Override
	public String GetCurrentUserName(){
		return getValueOf("CurrentUserName");
	}
	public void SetCurrentUserName(String value){
		setStoredValue("CurrentUserName", value);
	}
	private RESTClient currentClient;
	Provider<RESTClientList> _clientListProvider;
	@Override
	public RESTClient GetCurrentRESTClient(){
		//cached until the stored auto number changes
		if (currentClient == null){
			// With no stored number this returns null without caching anything. A non-numeric
			// stored value would make parseInt throw NumberFormatException.
			String autoNum = getRESTClientAutoNumber();
			if (autoNum == null || autoNum.equals(""))
				return null;
			int autoNumerAsInt = Integer.parseInt(autoNum);
			// The loop has no break, so the last matching client wins. Example: stored "3" selects
			// the client whose getAutoNumber() is 3. If none matches, currentClient stays null and
			// the search runs again on the next call.
			for (RESTClient client : _clientListProvider.get()){
				if (client.getAutoNumber() == autoNumerAsInt)
					currentClient = client;
			}		
		}
		return currentClient;
	}
	public void SetCurrentRESTClient(RESTClient value){
		if (value == null)
			setRESTClientAutoNumber(null);
		else
			setRESTClientAutoNumber(String.valueOf(value.getAutoNumber()));
	}
	
	public String getRESTClientAutoNumber(){
		return getValueOf("CurrentRESTClientAutoNumber");
	}
	
	public void setRESTClientAutoNumber(String value){
		setStoredValue("CurrentRESTClientAutoNumber", value);
		// Clearing the cache makes the next GetCurrentRESTClient resolve the new number instead of
		// returning the old client.
		currentClient = null;//uncache it
	}
	@Override
	public String getActiveCategoryCode(){
		return getValueOf("ActiveCategoryCode");
	}
	
	public void setActiveCategoryCode(String value){
		setStoredValue("ActiveCategoryCode", value);
	}

	private String getValueOf(String key){
		SharedPreferences settings = _context.getSharedPreferences("com.solrerix.SessionVariables", Context.MODE_PRIVATE);
		String value = settings.getString(key, null);
		return value;
	}
	private void setStoredValue(String key, String value) {
		SharedPreferences settings = _context.getSharedPreferences("com.solrerix.SessionVariables", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Null and "" both remove the key, so getValueOf returns null for either. commit writes
		// synchronously before returning.
		if (value != null && !value.equals(""))//empty string
			editor.putString(key, value);
		else
			editor.remove(key);
		editor.commit();
	}
}
