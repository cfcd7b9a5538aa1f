package com.solrerix.rest;

/**
 * Base result holding a success flag, a description and an optional wrapped inner response.
 */
public class Response
{
	public String Description;
	public boolean Success;
	Response InnerResponse;

	public Response(){}

	public Response(Response innerResponse)
	{
		InnerResponse = innerResponse;
	}
}
