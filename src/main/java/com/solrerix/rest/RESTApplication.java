/*
 * Sends HTTP requests to one configured server over a pooled Apache HttpClient and adds a custom
 * authorization header. RESTClient supplies the host, port, scheme and timeout, and Initialize
 * builds the connection manager and client from them. Execute runs Initialize on first use. It
 * then attaches a cached header from GetHeader and retries once with a fresh header after a 401.
 * Accepted status codes return the response, while other codes and I/O errors become
 * RESTCommunicationException. Each call logs a one-line summary to MessageLog, and rejected status
 * codes also get a detailed dump from LogFailedRequest.
 */
package com.solrerix.rest;

import com.solrerix.IDeviceNameProvider;
import com.solrerix.logging.MessageLog;

import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.mindrot.jbcrypt.BCrypt;

public class RESTApplication {
	public static final int RESTAPI = 2;
	/**
	 * Static, so it affects every instance: when true, Execute hands a 400 response back to the
	 * caller instead of throwing.
	 */
	public static boolean RETURN_RESPONSE_ON_FAILURE = false;
	private RESTClient _client;
	private HttpHost _targetHost;
	private HttpClient _httpclient;
    private volatile boolean _initialized = false;
	/**
	 * Set only by set_applicationPath and null until that is called.
	 */
	public String ApplicationUrl;
	private RESTVersionFactory _restVersionProvider;
	private String _applicationPath;
	private String phoneName;
	private IUserNameProvider _userNameProvider;
    public ICurrentActivationCodeProvider _iCurrentActivationCodeProvider;
    private SerializationHelper _serializationHelper;
    /**
     * Reused on every request until a 401 makes Execute rebuild it through GetHeader.
     */
    private String _lastHeader;

	
	/**
	 * The device name is read once here, so headers keep that value, while the user name and
	 * activation code are queried on each header build.
	 */
	public RESTApplication(RESTClient client, IDeviceNameProvider nameProvider, IUserNameProvider userNameProvider, ICurrentActivationCodeProvider iCurrentActivationCodeProvider, SerializationHelper serializationHelper, RESTVersionFactory restVersionProvider){
		_client = client;
		
		this._restVersionProvider = restVersionProvider;
		
		phoneName = nameProvider.getDeviceName();
		_userNameProvider = userNameProvider;
        _iCurrentActivationCodeProvider = iCurrentActivationCodeProvider;
        _serializationHelper = serializationHelper;
	}
	
	public String get_applicationPath() {
		return _applicationPath;
	}

	public void set_applicationPath(String _applicationPath) {
		this._applicationPath = _applicationPath;
		ApplicationUrl = _client.getScheme() + "://" + _client.getHost() + "/" + _applicationPath + "/"; 
	}

	public void Initialize(){
		_targetHost = new HttpHost(_client.getHost(), _client.getPort(), _client.getScheme());

		HttpParams httpParameters = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SocketFactory sf;

		// A case-insensitive match on http picks plain sockets; any other scheme value gets the
		// default SSL socket factory.
		if(_client.getScheme().equalsIgnoreCase("http"))
			sf = PlainSocketFactory.getSocketFactory();
		else
			sf = SSLSocketFactory.getSocketFactory();
		
		schemeRegistry.register(
		        new Scheme(_client.getScheme(), sf,_client.getPort()));
		
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);      
		
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, _client.getConnectionTimeout());
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, _client.getConnectionTimeout());
		// One ConnectionTimeout value bounds connecting, waiting for data and waiting for a pooled
		// connection, so 12000 means 12 seconds for each.
		ConnManagerParams.setTimeout(httpParameters, _client.getConnectionTimeout());
		// At most ten connections are pooled across all threads that share this client.
		ConnManagerParams.setMaxTotalConnections(httpParameters, 10);
		
		_httpclient = new DefaultHttpClient(cm, httpParameters);
        // Set last, so a request on another thread never finds the flag set before the client.
        _initialized = true;
	}
	
	public HttpResponse Execute(HttpRequestBase request) throws RESTCommunicationException {
		return Execute(request, false);
	}
	
	/**
	 * skipAuthHeader suppresses both the first authorization header and its rebuild on retry. The
	 * response is returned on 200 to 299, on 409, or on 400 when RETURN_RESPONSE_ON_FAILURE is
	 * set, and the caller must then consume its entity.
	 */
	public HttpResponse Execute(HttpRequestBase request, boolean skipAuthHeader) throws RESTCommunicationException  {
        if(!_initialized)
            Initialize();

		// Every request type other than HttpGet gets this header.
		if(!HttpGet.class.isInstance(request))
			request.addHeader("SolrerixSF", "0");
		
		HttpResponse response;
		StatusLine statusLine;
		int statusCode;
		
		// Built up during the call and written in finally, so a summary is logged whether the call
		// returns or throws.
		String message = "";
		
		String URL = request.getURI().toString();
		String method = request.getClass().getSimpleName();

		// No authorization header is sent while the provider reports no activation code.
		if(!skipAuthHeader && _iCurrentActivationCodeProvider.getActivationCodeForCurrentClient() != null)
		{
			if(_lastHeader == null)
				_lastHeader = GetHeader();
			
			request.addHeader("SolrerixMobileAuthorization", _lastHeader);
		}
		
		try
		{
			response = _httpclient.execute(_targetHost, request);

			statusLine = response.getStatusLine();
			
			statusCode = statusLine.getStatusCode();
			
			message += statusLine + ": " + statusLine.getReasonPhrase() + " - " + method + ": " + URL;
			
			if(RETURN_RESPONSE_ON_FAILURE && statusCode == 400)
				return response;
			
			if(statusCode == 401)
			{
				//we got a 401 Unauthorized response.  So we'll consume this response, generate a new header, and try one more time.
				response.getEntity().consumeContent();
				
				// With skipAuthHeader set, the same request is resent unchanged.
				if(!skipAuthHeader)
				{
					_lastHeader = GetHeader();
					// setHeader replaces the stale value added earlier instead of adding a second
					// one.
					request.setHeader("SolrerixMobileAuthorization", _lastHeader);
				}
				
				response = _httpclient.execute(_targetHost, request);
				statusCode = response.getStatusLine().getStatusCode();
				if(statusCode == 401)
				{
					//got a second 401 in a row...something must be wrong....
					HttpEntity entity = new BufferedHttpEntity(response.getEntity());
					message += " twice.";
					throw new RESTCommunicationException(response, entity, _serializationHelper);
				}
			}
			
			// For example, 204 and 409 return here, while 302, 404 or 500 go on to logging and an
			// exception; a 401 that succeeded on retry is judged by its new status.
			if((statusCode == 409 || statusCode < 300) && statusCode >= 200)
				return response;

			// Buffering makes the body repeatable, so LogFailedRequest can read it and the
			// exception can still read it afterwards.
			HttpEntity entity = new BufferedHttpEntity(response.getEntity());

            LogFailedRequest(request, response, entity);

			throw new RESTCommunicationException(response, entity, _serializationHelper);
		}
		catch (Exception e) 	{
			// Runs for every exception, including the RESTCommunicationException thrown above for
			// a bad status.
			request.abort();

			// Status failures are rethrown as they are; only other failures, such as timeouts or
			// I/O errors, are wrapped and add a FAILURE note to the summary.
			if(RESTCommunicationException.class.isInstance(e))
				throw (RESTCommunicationException)e;
		
			message += "FAILURE: " + e.toString() + " for " + method + ": " + URL;
			throw new RESTCommunicationException(e);
		}
		finally {
            MessageLog.Insert("REST", message);

		}
		
	}

    /**
     * Builds one multi-line report of the request and response and logs it under its own tag. Any
     * Throwable while building it is caught and logged instead, so this method never replaces the
     * exception Execute throws next.
     */
    private void LogFailedRequest(HttpRequestBase request, HttpResponse response, HttpEntity responseEntity){
        try{
            String MessageDetails = "Failed Request Information: \n\n";
            MessageDetails += "Request Information:\n\n";
            MessageDetails += "Destination: " + request.getURI().toString() + "\n\n";
            MessageDetails += "Method: " + request.getClass().getSimpleName() + "\n\n";

            // Only entity-enclosing requests such as POST or PUT carry a body; if reading it
            // fails, the text just says Unable to Read.
            if(HttpEntityEnclosingRequestBase.class.isInstance(request)) {
                try {
                    MessageDetails += "Body: " + EntityUtils.toString(((HttpEntityEnclosingRequestBase)request).getEntity()) + "\n\n";
                }
                catch (Throwable e){
                    MessageDetails += "Body: [Unable to Read]" + "\n\n";
                }
            }

            MessageDetails += "\n\nResponse Information:\n\n";
            if(response != null)   {
                MessageDetails += "Status Code: " + response.getStatusLine().getStatusCode() + "\n\n";
                MessageDetails += "Reason: " + response.getStatusLine().getReasonPhrase() + "\n\n";

                try {
                    MessageDetails += "Body: " + EntityUtils.toString(responseEntity) + "\n\n";
                }
                catch (Throwable e){
                    MessageDetails += "Body: [Unable to Read]" + "\n\n";
                }
            }
            else
                MessageDetails += "No response was logged.\n\n";

            MessageLog.Insert("REST Call Failed", MessageDetails);

        }
        catch (Throwable t) {
            MessageLog.Insert("REST Call Failed - Unable to Log", t);
        }
    }
	
	/**
	 * In pre-75 mode the activation code itself is not sent: a random UUID is appended, the result
	 * is hashed with BCrypt at cost 4, and the UUID goes along as SESSIONID, so each call yields a
	 * different key. Otherwise the code is sent as plain text.
	 */
	private String GetHeader(){
        String header;
        if(_restVersionProvider.ShouldUsePre75Authentication())
        {
            //TODO: does this String-ization ruin the uniqueness of the guid? need to test to make sure it always works
            String uniqueRequestIdentifier = UUID.randomUUID().toString();
            String salt = BCrypt.gensalt(4);
            String key = BCrypt.hashpw(_iCurrentActivationCodeProvider.getActivationCodeForCurrentClient() + uniqueRequestIdentifier, salt);

            header = "DEVICE " + phoneName + " KEY " + key + " SESSIONID " + uniqueRequestIdentifier + " LICENSE " + "WorkOrdersAndroid" + " USERID " + _userNameProvider.GetCurrentUserName();
        }
        else
            header = "DEVICE " + phoneName + " KEY " + _iCurrentActivationCodeProvider.getActivationCodeForCurrentClient() + " LICENSE " + "WorkOrdersAndroid" + " USERID " + _userNameProvider.GetCurrentUserName();

		return header;	
	}
}
