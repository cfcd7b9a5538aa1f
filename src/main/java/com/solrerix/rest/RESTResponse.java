package com.solrerix.rest;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * Success covers 2xx statuses only; the reason phrase becomes the description.
 */
public class RESTResponse extends Response
{
    public HttpResponse Response;
    public int StatusCode;
    public boolean WasCustomError;

    public RESTResponse(HttpResponse response)
    {
        Response = response;

        // parse out the status line bits and pieces (sans body)
        StatusLine statusLine = response.getStatusLine();

        // status codes of 2xx mean success
        StatusCode = statusLine.getStatusCode();
        Success = StatusCode >= 200 && StatusCode < 300;

        // use the reason phrase as the description
        Description = statusLine.getReasonPhrase();
    }

    public RESTResponse(HttpResponse response, HttpEntity entity, SerializationHelper deserializer)
    {
        this(response);

        // only do extra work if we failed
        if (StatusCode >= 400)
        {
            // attempt to read in a custom error from the content
            try
            {
                CustomErrorMessage errorMessage = deserializer.DeserializeSingle(entity.getContent(), CustomErrorMessage.class);
                // An error body without a description keeps the reason phrase and leaves
                // WasCustomError false.
                if (errorMessage.getDescription() != null)
                {
                    WasCustomError = true;
                    Description = errorMessage.getDescription();
                }
            }
            catch (IOException e)
            {
                // keep the reason phrase if the content can't be read
            }

        }
    }
}
