/*
 * Checks two REST client edge cases under Robolectric: a path ending in an empty query value comes
 * back from RestPathBuilder unchanged, and a body that fails while being read surfaces as a
 * RESTCommunicationException whose cause is the original IOException.
 */
package com.solrerix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the REST client reads from paths and answers that no screen brings with plain input. */
@RunWith(RobolectricTestRunner.class)
public class RestParsingTest
{
	@Test
	public void aQueryValueMayBeEmpty()
	{
		assertEquals("h/S.svc/Items?x=", new RestPathBuilder("h/S.svc/Items?x=").getPath());
	}

	@Test
	public void aBodyThatBreaksOffIsAFailure() throws Exception
	{
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The first read throws, and length -1 marks the size as unknown, so the body breaks off
		// despite the 200 status.
		response.setEntity(new InputStreamEntity(new InputStream()
		{
			@Override
			public int read() throws IOException
			{
				throw new IOException("Connection reset");
			}
		}, -1));
		try
		{
			new RESTCommunicationHelper(null, null, null).GetResponseBody(response);
			fail("no failure");
		}
		catch (RESTCommunicationException e)
		{
			assertEquals("Connection reset", e.getCause().getMessage());
		}
	}
}
