/*
 * Keeps two activation codes, a preliminary one and a stored one, under separate preference keys.
 * Setting either one to null or to an empty string clears its key. The effective code is the
 * preliminary one whenever its getter returns non-null; otherwise it is the stored one.
 */
package com.solrerix.mobile;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.rest.ICurrentActivationCodeProvider;

/**
 * The injector shares one instance of this class.
 */
@Singleton
public class CurrentActivationCodeTracker implements ICurrentActivationCodeProvider
{
	@Inject IPreferenceRepository _preferences;
	
	private final String key = "activationCode";
	private final String prelimkey = "preliminaryActivationCode";
	
	public CurrentActivationCodeTracker()
	{
		// Probably doesn't do anything.  Just didn't want to use the default constructor.
	}

	public void setPreliminaryCodeActivationCodeForCurrentClient(String preliminaryCode) {
		if(preliminaryCode == null || preliminaryCode.isEmpty()){
			_preferences.clearStoredValue(prelimkey);
		}else{
			_preferences.setStoredValue(prelimkey, preliminaryCode);
		}		
	}
	
	public String getPreliminaryCodeActivationCodeForCurrentClient(){
		return _preferences.getStoredValue(prelimkey);
	}

	public void setStoredActivationCodeForCurrentClient(String activationCode) {
		if(activationCode == null || activationCode.isEmpty()){
			_preferences.clearStoredValue(key);
		}else{
			_preferences.setStoredValue(key, activationCode);
		}		
	}
	public String getStoredActivationCodeForCurrentClient(){
		return _preferences.getStoredValue(key);
	}
	public String getActivationCodeForCurrentClient(){
		// For example, with preliminary "A" and stored "B" the result is "A". After the
		// preliminary code is cleared, the result is "B", provided the cleared key then reads as
		// null.
		return (getPreliminaryCodeActivationCodeForCurrentClient() == null) ? getStoredActivationCodeForCurrentClient() : getPreliminaryCodeActivationCodeForCurrentClient();
	}

}
