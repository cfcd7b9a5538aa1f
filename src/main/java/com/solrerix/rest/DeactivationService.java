/*
 * Deactivates this device for the current user by sending an HTTP DELETE to a path built from the
 * device and user names. It reports the outcome as a DeleteResult. The async variant runs the same
 * call in a started FetchTask, passing the injected providers.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.IDeviceNameProvider;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

import org.apache.http.HttpResponse;

@Singleton
public class DeactivationService {
	IDeviceNameProvider _deviceNameProvider;
	IUserNameProvider _userNameProvider;
	RESTCommunicationHelper _restCommunicationHelper;
	
	@Inject
	DeactivationService(IDeviceNameProvider deviceNameProvider, IUserNameProvider userNameProvider, RESTCommunicationHelper restCommunicationHelper)
	{
		_deviceNameProvider = deviceNameProvider;
		_userNameProvider = userNameProvider;
		_restCommunicationHelper = restCommunicationHelper;
	}

	/**
	 * The task reads the device and user names when it runs, not when this method is called.
	 */
	public FetchTask<DeleteResult> DeactivateAsync(IFetchTaskResultHandler<DeleteResult> handler) {
		FetchTask<DeleteResult> task = new FetchTask<DeleteResult>(handler) {
			@Override
			protected DeleteResult Get() throws Exception {
				return Deactivate(_deviceNameProvider, _userNameProvider);
			}
		};

		task.execute();

		return task;
	}

	/**
	 * The path is WorkOrdersAndroid/device/user, for example WorkOrdersAndroid/TAB1/user1; a null
	 * name is joined in as the text null, not rejected.
	 */
	public DeleteResult Deactivate(IDeviceNameProvider deviceNameProvider, IUserNameProvider userNameProvider) throws RESTCommunicationException {
        String deviceName = deviceNameProvider.getDeviceName();
        String user = userNameProvider.GetCurrentUserName();
        HttpResponse httpResponse = _restCommunicationHelper.Delete("WorkOrdersAndroid/" + deviceName + "/" + user, Deactivation.class);
		// Only the status line is kept; the response body is not read.
		return new DeleteResult(httpResponse.getStatusLine());
	}
}
