/*
 * Adds a SolrerixMobileAuthorization header to outgoing requests, whether they are Apache
 * HttpMessage objects or URLConnection objects. The header value is rebuilt on each call from
 * three injected providers: the activation code, the device name and the current user name.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.IDeviceNameProvider;

import java.net.URLConnection;

import org.apache.http.HttpMessage;

@Singleton
public class AuthenticationService {
	IUserNameProvider _currentUserProvider;
	ICurrentActivationCodeProvider _currentUserActivationCodeProvider;
	IDeviceNameProvider _currentDeviceIDProvider;
	
	@Inject
	public AuthenticationService(IUserNameProvider currentUserProvider, ICurrentActivationCodeProvider currentUserActivationCodeProvider, IDeviceNameProvider currentDeviceIDProvider) {
		_currentUserProvider = currentUserProvider;
		_currentUserActivationCodeProvider = currentUserActivationCodeProvider;
		_currentDeviceIDProvider = currentDeviceIDProvider;
	}
	
	public void EnsureRequestAuthenticated(HttpMessage request) {
		request.setHeader("SolrerixMobileAuthorization", GetAuthorizationHeader());
	}	
	
	public void EnsureRequestAuthenticated(URLConnection connection){
		connection.setRequestProperty("SolrerixMobileAuthorization", GetAuthorizationHeader());
	}

	/**
	 * Checks the activation code, the device ID and the user in that order. It throws
	 * NullPointerException at the first one that is null, so no header gets set if any of them is
	 * missing.
	 */
	private String GetAuthorizationHeader() {
		String activationCode = _currentUserActivationCodeProvider.getActivationCodeForCurrentClient();
		
		if (activationCode == null)
			throw new NullPointerException("Activation Code Required");
		
		String deviceID = _currentDeviceIDProvider.getDeviceName();
		
		if (deviceID == null)
			throw new NullPointerException("Device ID Required");
		
		String currentUser = _currentUserProvider.GetCurrentUserName();
		
		if (currentUser == null)
			throw new NullPointerException("Current User Required");
		
		// Example: device TAB1, key K9 and user user1 give DEVICE TAB1 KEY K9 LICENSE
		// WorkOrdersAndroid USERID user1; the license name is fixed.
		return "DEVICE " + deviceID + " KEY " + activationCode + " LICENSE WorkOrdersAndroid USERID " + currentUser;
	}
}
