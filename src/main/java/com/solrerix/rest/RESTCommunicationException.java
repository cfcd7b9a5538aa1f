/*
 * Reports a failed REST call in one of two ways. It either holds a RESTResponse built from the
 * HTTP response, with the message status code plus description, or it wraps a lower-level
 * exception, and then Response stays null.
 */
package com.solrerix.rest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class RESTCommunicationException extends Exception {

	private static final long serialVersionUID = -8906378840993522070L;
	public RESTResponse Response;
	
	public RESTCommunicationException(HttpResponse response){
		this(new RESTResponse(response));
	}

	public RESTCommunicationException(HttpResponse response, HttpEntity responseEntity, SerializationHelper deserializer){
		this(new RESTResponse(response, responseEntity, deserializer));
	}
	
	public RESTCommunicationException(RESTResponse response){
		super(response.StatusCode + ": " + response.Description);
		this.Response = response;
	}
	
	public RESTCommunicationException(Exception e){
		super(e);
	}


}
