/*
 * Stores the name of the last user who logged in, in a private SharedPreferences file, and reads
 * it back or clears it. The Context comes from the provider on every call instead of being held.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class LastLoggedInUser implements ILastLoggedInUser {
	
	Provider<Context> _context;
	/**
	 * The same string names both the preferences file and the single key inside it.
	 */
	private final String lastLoggedInUserName = "lastLoggedInUserName";
	
	@Inject
	public LastLoggedInUser(Provider<Context> context){
		_context = context;
	}

	@Override
	public String getStoredValue() {
		SharedPreferences savedSession = _context.get().getSharedPreferences(lastLoggedInUserName, Context.MODE_PRIVATE);
		// Returns null when nothing has been stored or the key was removed.
		String lastLoggedInUser = savedSession.getString(lastLoggedInUserName, null);
		return lastLoggedInUser;
	}

	@Override
	public void setStoredValue(String value) {
		SharedPreferences savedSession = _context.get().getSharedPreferences(lastLoggedInUserName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();
		
		// A null or empty value removes the key instead of storing "", so getStoredValue then
		// gives null.
		if(value != null && !value.equals("")){
			editor.putString(lastLoggedInUserName, value);
		}
		else{
			editor.remove(lastLoggedInUserName);
		}
		
		// commit writes synchronously before returning.
		editor.commit();
	}

}
