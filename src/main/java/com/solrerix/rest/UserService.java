/*
 * Validates a user name and password by serializing a User with SerializationHelper and posting it
 * with Function=Validate. RESTVersionFactory chooses between two schemes: the older one sends a
 * BCrypt hash bound to a per-request identifier, and the newer one sends the password as given.
 * ValidateAsync runs the same call in a FetchTask that is started before it is returned.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.mindrot.jbcrypt.BCrypt;

@Singleton
public class UserService
{
	RESTCommunicationHelper _restCommunicationHelper;
	SerializationHelper _restSerializer;
	MetaData _metaData;
	private RESTVersionFactory _restVersionProvider;

	@Inject
	public UserService(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData, RESTVersionFactory restVersionProvider)
	{
		_restCommunicationHelper = restCommunicationHelper;
		_restSerializer = restSerializer;
		_metaData = metaData;
		_restVersionProvider = restVersionProvider;
	}

	public RESTResponse Validate(String userName, String password) throws RESTCommunicationException
    {
	    RESTResponse response;
        if (_restVersionProvider.ShouldUsePre75Authentication())
        {
            String uniqueRequestIdentifier = UUID.randomUUID().toString();
            String salt = GetSaltForUser(userName);

            // The password is hashed with the user's salt, then that hash joined with a new random
            // UUID is hashed again with the same salt, so the value sent differs on every call;
            // the UUID goes in the Salt query parameter.
            String hashedpassword = BCrypt.hashpw(password, salt);
            hashedpassword = BCrypt.hashpw(hashedpassword + uniqueRequestIdentifier, salt);

            User user = new User();
            user.setInitials(userName);
            user.setPassword(hashedpassword);

            String XML = _restSerializer.Serialize(user);

            HttpResponse httpResponse = _restCommunicationHelper.SendXML(XML, "?Function=Validate&Salt=" + uniqueRequestIdentifier, true, User.class);
            response = new RESTResponse(httpResponse);
        }
        else
        {
            // The user name goes in Initials in both schemes.
            User user = new User();
            user.setInitials(userName);
            user.setPassword(password);

            String XML = _restSerializer.Serialize(user);

            // The password is sent unhashed inside the XML body.
            HttpResponse httpResponse = _restCommunicationHelper.SendXML(XML, "?Function=Validate", true, User.class);
            
            response = new RESTResponse(httpResponse);
        }
        return response;
    }

    private String GetSaltForUser(String userName) throws RESTCommunicationException
	{
		// The salt is read as the plain body of <userName>/Salt under User's service path.
		String salt = _restCommunicationHelper.GetBodyAsString(userName + "/Salt", User.class);
		return salt;
	}

	public FetchTask<RESTResponse> ValidateAsync(final String userName, final String password, IFetchTaskResultHandler<RESTResponse> handler)
	{
		FetchTask<RESTResponse> task = new FetchTask<RESTResponse>(handler)
		{
			@Override
			protected RESTResponse Get() throws Exception
			{
				return UserService.this.Validate(userName, password);   
			}
		};

		task.execute();

		return task;
	}
}
