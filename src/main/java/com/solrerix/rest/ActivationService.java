/*
 * Activates a client by serializing an Activation built from a name, a license and a logon name.
 * It sends that object as XML to the activation endpoint and wraps the HTTP response in a
 * RESTResponse. A background variant runs the same call in a FetchTask that is already started
 * when returned. The MetaData dependency is stored, but no method here reads it.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

import org.apache.http.HttpResponse;

@Singleton
public class ActivationService {
	@Inject
	public ActivationService(RESTCommunicationHelper restCommunicationHelper, SerializationHelper serializationHelper, MetaData metaData)
	{
		_restCommunicationHelper = restCommunicationHelper;
		_serializationHelper = serializationHelper;
		_metaData = metaData;
	}
	
	public RESTCommunicationHelper _restCommunicationHelper;
	SerializationHelper _serializationHelper;
	MetaData _metaData;
	
	public RESTResponse Activate(String name, String license, String lgonName) throws RESTCommunicationException {
		Activation activation = new Activation();
		
		activation.setName(name);
		activation.setLicense(license);
		activation.setLogonName(lgonName);
		
		String XML = _serializationHelper.Serialize(activation);
		HttpResponse httpResponse = _restCommunicationHelper.SendXML(XML, "", true, Activation.class);	
		RESTResponse restResponse = new RESTResponse(httpResponse);
		
		// The response is read back into the activation object only on success. That object is
		// local and never returned, so callers see only the RESTResponse.
		if (restResponse.Success){
			_serializationHelper.DeserializeSingle(httpResponse, activation);
		}
				
		return restResponse;
	}
	
	/**
	 * Parameters are final so the anonymous task can capture them; any exception from Activate is
	 * thrown inside the task's Get.
	 */
	public FetchTask<RESTResponse> ActivateAsync(final String name, final String license, final String lgonName, IFetchTaskResultHandler<RESTResponse> handler) {
		FetchTask<RESTResponse> task = new FetchTask<RESTResponse>(handler) {
			@Override
			protected RESTResponse Get() throws Exception {
				return Activate(name, license, lgonName);
			}
		};
		
		task.execute();
		
		return task;
	}
	
}
