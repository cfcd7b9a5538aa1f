package com.solrerix.rest.translation;

import com.solrerix.rest.RESTResponse;
import com.solrerix.rest.Response;

/**
 * The outcome of a REST call together with the content translated from its body.
 */
public class RESTCallResult<T> extends Response
{
	public T Content;
	public int StatusCode;

	/**
	 * Takes Success, Description and the status code of the response; Content is left to the caller.
	 */
	public void CopyAllButContent(RESTResponse response)
	{
		Success = response.Success;
		Description = response.Description;
		StatusCode = response.StatusCode;
	}

	public boolean isSuccess()
	{
		return Success;
	}
}
