/*
 * Stores preferences per client and user: each read or write opens a private SharedPreferences
 * file named from the current REST client's auto number and the current user name, so each
 * client/user pair gets its own values. Example: client 7 with user "u1" uses file "PREF_7_u1".
 * Booleans are stored as strings and read back as true unless the text is exactly "false".
 * Clearing a key stores null, which removes it.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.IUserNameProvider;

@Singleton
public class SharedPreferencesRepository implements IPreferenceRepository {

    @Inject
    ICurrentRESTClientProvider _restClientProvider;
    @Inject
    IUserNameProvider _userNameProvider;

    @Inject
    public SharedPreferencesRepository(Provider<Context> context) {
        _context = context.get().getApplicationContext();
    }

    Context _context;

    @Override
    public void setStoredValue(String key, String value) {
        // Precondition: a current REST client must be set, because its result is dereferenced
        // here. A null user name still concatenates, giving a name like "PREF_7_null".
        int autoNumberOfClient = _restClientProvider.GetCurrentRESTClient().getAutoNumber();
        String CurrentUserName = _userNameProvider.GetCurrentUserName();
		
		SharedPreferences settings = _context.getSharedPreferences("PREF_" + autoNumberOfClient + "_" + CurrentUserName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (value != null && !value.equals(""))//empty string
			editor.putString(key, value);
		else
			editor.remove(key);
		editor.commit();		
	}

    @Override
    public void setStoredValue(String key, Boolean value) {
        // A null Boolean is ignored, so any existing value for the key stays in place rather than
        // being removed.
        if (value != null) {
            setStoredValue(key, value.toString());
        }
    }

    @Override
    public String getStoredValue(String key) {
        int autoNumberOfClient = _restClientProvider.GetCurrentRESTClient().getAutoNumber();
        String CurrentUserName = _userNameProvider.GetCurrentUserName();
        SharedPreferences settings = _context.getSharedPreferences("PREF_" + autoNumberOfClient + "_" + CurrentUserName, Context.MODE_PRIVATE);
        String retVal = settings.getString(key, null);
        return retVal;
    }

    @Override
    public Boolean getStoredBooleanValue(String key) {
        String valStr = null;
        if (key != null) {
            valStr = getStoredValue(key);
        }
        // A null key, a missing value or any text other than "false" yields true. Only "false"
        // yields false.
        return (valStr == null) ? true : valStr.equals("false") ? false : true;
    }

    @Override
    public void clearStoredValue(String key) {
        // The cast selects the String overload, whose null branch removes the key. The Boolean
        // overload would do nothing with null, and an uncast null would be ambiguous between the
        // two overloads.
        setStoredValue(key, (String) null);
    }
}
