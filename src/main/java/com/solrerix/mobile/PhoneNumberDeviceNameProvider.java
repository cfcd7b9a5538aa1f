/*
 * Returns an identifier for the device. It tries the phone's line number, then the hardware serial
 * on API 9 and later, then the Secure ANDROID_ID. The first non-blank result is cached in this
 * singleton and reused.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.solrerix.IDeviceNameProvider;

@Singleton
public class PhoneNumberDeviceNameProvider implements IDeviceNameProvider {
	private String _deviceName;
    Provider<Context> _contextProvider;
    
    @Inject 
    PhoneNumberDeviceNameProvider(Provider<Context> contextProvider){
    	_contextProvider = contextProvider;
    }
    
	@Override
	@SuppressWarnings("deprecation")
	public String getDeviceName(){
		// Once a valid name is cached, later calls skip every lookup.
		if (isDeviceNameValid()) return _deviceName;
		
		TelephonyManager telephonyMgr = (TelephonyManager)_contextProvider.get().getSystemService(Context.TELEPHONY_SERVICE);
		// Can be null or empty, for example when the SIM does not report a number, and then the
		// next source is tried.
		_deviceName = telephonyMgr.getLine1Number(); 
		if(isDeviceNameValid()) return _deviceName;
		
		// Build.SERIAL exists only from API level 9.
		if(Build.VERSION.SDK_INT >= 9) {
			_deviceName = Build.SERIAL;
			if(isDeviceNameValid()) return _deviceName;
		}
		
		_deviceName = Settings.Secure.getString(_contextProvider.get().getContentResolver(), Settings.Secure.ANDROID_ID);	
		if(isDeviceNameValid()) return _deviceName;
		
		// Reached only when all three sources are null or blank.
		throw new RuntimeException("Unable to identify device");
	}

	private boolean isDeviceNameValid(){
		// A string of only whitespace counts as invalid.
		return _deviceName != null && !_deviceName.trim().equals("");
	}
}
