/*
 * Builds request URLs from per-type metadata and sends GET, POST, PUT and DELETE requests through
 * the REST application that the same metadata selects. Path resolution goes through GetFinalPath
 * and application lookup through GetRESTApplicationFor, and both read MetaData for the given class
 * together with the client from ICurrentRESTClientProvider. Each request method picks its
 * application this way even when isFinalPath skips path resolution. The body-sending overloads all
 * funnel into one SendXML that sets the UTF-8 entity and headers. The read helpers turn responses
 * into strings, ints or deserialized objects, and GetResponseBody raises
 * RESTCommunicationException for any status of 400 or above.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

@Singleton
public class RESTCommunicationHelper
{
    /**
     * The provider is asked for the current REST client on every lookup rather than once at
     * construction, so a client switch applies to later requests.
     */
    ICurrentRESTClientProvider _clientProvider;
    SerializationHelper _serializationHelper;
    MetaData _metaData;

    @Inject
    public RESTCommunicationHelper(ICurrentRESTClientProvider clientProvider, SerializationHelper serializationHelper, MetaData metaData)
    {
        _clientProvider = clientProvider;
        _serializationHelper = serializationHelper;
        _metaData = metaData;
    }

    /**
     * Recurses up the IMetaParentType chain, putting each parent's result in front of the child's
     * path. A type whose parent is null yields an empty string, so only types that have a parent
     * contribute their own commanding path: for C with parent P, where P has no parent, the result
     * is "" + path(C).
     */
    public String GetCommandingPath(Class<? extends EditableBusinessBase> type)
    {
        String path = _metaData.GetFor(type, IMetaCommandingServicePath.class).getCommandingServicePath();
        Class<? extends EditableBusinessBase> parentType = _metaData.GetFor(type, IMetaParentType.class).getParentType();
        return parentType == null ? "" : GetCommandingPath(parentType) + path;
    }

    public HttpResponse SendXML(String XML, String path, boolean isNew, Class<?> type) throws RESTCommunicationException
    {
        return SendXML(XML, path, isNew, type, null);
    }

    public HttpResponse SendXML(String XML, String path, boolean isNew, Class<?> type, HashMap<String, String> additionalHeaders) throws RESTCommunicationException
    {
        return SendXML(XML, path, isNew, type, additionalHeaders, false);
    }

    /**
     * isNew chooses POST for new items and PUT otherwise; the shorter overloads default to no
     * extra headers and to a path that still has to be resolved.
     */
    public HttpResponse SendXML(String XML, String path, boolean isNew, Class<?> type, HashMap<String, String> additionalHeaders, boolean isFinalPath) throws RESTCommunicationException
    {
        return isNew ? PostXML(XML, path, type, additionalHeaders, isFinalPath) : PutXML(XML, path, type, additionalHeaders, isFinalPath);
    }

    public HttpResponse PostXML(String XML, String requestPath, Class<?> type, HashMap<String, String> additionalHeaders, boolean isFinalPath) throws RESTCommunicationException
    {
        String finalPath;
        if (isFinalPath)
        {
            finalPath = requestPath;
        }
        else
        {
            // A relative path is turned into a full, encoded URL from the type's metadata; with
            // isFinalPath the caller's string is used as given, without encoding.
            finalPath = GetFinalPath(requestPath, type);
        }

        return SendXML(XML, new HttpPost(finalPath),  type, additionalHeaders);
    }

    public HttpResponse PutXML(String XML, String requestPath, Class<?> type, HashMap<String, String> additionalHeaders, boolean isFinalPath) throws RESTCommunicationException
    {
        // Makes the same path choice as PostXML, written as one expression.
        return (isFinalPath ? SendXML(XML, new HttpPut(requestPath), type, additionalHeaders) : SendXML(XML, new HttpPut(GetFinalPath(requestPath, type)), type, additionalHeaders));
    }

    public HttpResponse SendXML(String XML, HttpEntityEnclosingRequestBase request, Class<?> type) throws RESTCommunicationException
    {
        return SendXML(XML, request, type, null);
    }

    public HttpResponse SendXML(String XML, HttpEntityEnclosingRequestBase request, Class<?> type, HashMap<String, String> additionalHeaders) throws RESTCommunicationException
    {
        try
        {
            // The XML is sent as UTF-8, which the Content-Type below names. The StringEntity
            // constructor declares a checked encoding exception, which is rethrown unchecked here.
            request.setEntity(new StringEntity(XML, "UTF-8"));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        request.setHeader("Content-Type", "application/xml; charset=utf-8");

        // Extra headers are applied after Content-Type, and setHeader replaces by name, so an
        // extra Content-Type entry overrides the default.
        if (additionalHeaders != null)
        {
            for (String header : additionalHeaders.keySet())
            {
                    request.setHeader(header, additionalHeaders.get(header));
            }
        }

        // The application that executes the request is picked by the type's
        // IMetaServiceApplication, whatever URL is already on the request.
        return GetRESTApplicationFor(type).Execute(request);
    }

    private RESTApplication GetRESTApplicationFor(Class<?> type)
    {
        // The integer from the metadata is a key into the current client's Applications map,
        // looked up fresh on each call.
        IMetaServiceApplication pathProvider = _metaData.GetFor(type, IMetaServiceApplication.class);
        return _clientProvider.GetCurrentRESTClient().Applications.get(pathProvider.GetRESTApplication());
    }

    public HttpResponse Get(String requestPath, Class<?> type) throws RESTCommunicationException
    {
        return Get(requestPath, type, false);
    }

    public HttpResponse Get(String requestPath, Class<?> type, boolean skipAuthorizationHeader) throws RESTCommunicationException
    {
        return Get(requestPath, type, skipAuthorizationHeader, false);
    }

    /**
     * skipAuthorizationHeader is handed on to RESTApplication.Execute; the two shorter overloads
     * pass false for it and for isFinalPath.
     */
    public HttpResponse Get(String requestPath, Class<?> type, boolean skipAuthorizationHeader, boolean isFinalPath) throws RESTCommunicationException
    {
        String finalPath = requestPath;
        if ( !isFinalPath )
        {
            finalPath = GetFinalPath(requestPath, type);
        }

        HttpGet get = new HttpGet( finalPath );
        return GetRESTApplicationFor(type).Execute(get, skipAuthorizationHeader);
    }

    /**
     * A full service path takes priority. Otherwise the URL is the application's base URL, then
     * the type's service path, then requestPath. Either way the whole concatenation goes through
     * EncodeUrl. With neither metadata present, an unchecked RuntimeException is thrown rather
     * than RESTCommunicationException.
     */
    public String GetFinalPath(String requestPath, Class<?> type) throws RESTCommunicationException
    {
        String url;
        IMetaFullServicePath fullPathProvider = _metaData.GetFor(type, IMetaFullServicePath.class);
        if(fullPathProvider != null)
        {
            try
            {
            url = EncodeUrl(fullPathProvider.getFullServicePath() + requestPath);
            }
            catch (FullServicePathAcquisitionException e)
            {
                throw new RESTCommunicationException(e);
            }
        }
        else
        {
            IMetaServicePath pathProvider = _metaData.GetFor(type, IMetaServicePath.class);
            if (pathProvider != null )
            {
                String finalPath = _clientProvider.GetCurrentRESTClient().Applications.get(pathProvider.GetRESTApplication()).ApplicationUrl + pathProvider.getServicePath() + requestPath;
                url = EncodeUrl(finalPath);
            }
            else
            {
                throw new RuntimeException("IMetaFullServicePath or IMetaServicePath not implemented for " + type.getSimpleName() + "'s meta class.");
            }
        }

        return url;
    }

    /**
     * Escapes only spaces, braces and double quotes, so "a b{1}" becomes "a%20b%7B1%7D"; other
     * reserved characters and existing percent signs pass through unchanged.
     */
    private String EncodeUrl(String url)
    {
       return url.replace(" ", "%20").replace("{", "%7B").replace("}", "%7D").replace("\"", "%22");
    }

    public String GetBodyAsString(String requestPath, Class<?> type) throws RESTCommunicationException
    {
        return GetResponseBody(Get(requestPath, type));
    }

    public int GetBodyAsInt(String requestPath, Class<?> type) throws RESTCommunicationException
    {
        HttpResponse response = Get(requestPath, type);
        String responseBody = GetResponseBody(response);
        // A body that is not a plain integer makes parseInt throw NumberFormatException, which is
        // unchecked.
        return Integer.parseInt(responseBody);
    }

    public String GetResponseBody(HttpResponse response) throws RESTCommunicationException
    {
        // Any status of 400 or above becomes a RESTCommunicationException carrying the response,
        // and the body is never read.
        if (response.getStatusLine().getStatusCode() > 399)
        {

            throw new RESTCommunicationException(response);
        }

        String responseText = null;
        HttpEntity entity = null;
        try
        {
                // A null entity makes getResponseBody throw IllegalArgumentException, which this
                // method does not catch, so it reaches the caller unwrapped.
                entity = response.getEntity();
            responseText = getResponseBody(entity);
        }
        catch (ParseException e)
        {
            throw new RESTCommunicationException(e);
        } catch (IOException e) {
            // On a read failure the entity is drained, and the failure is then thrown instead of
            // a body.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e1) {
                    // A failure while draining is thrown in place of the original read failure.
                    throw new RESTCommunicationException(e1);
                }
            }
            throw new RESTCommunicationException(e);
        }
        return responseText;
    }

    /**
     * Reads the whole entity into memory, decoding with the Content-Type charset, or ISO-8859-1
     * when none is given; a null content stream yields an empty string. The size check only
     * rejects declared lengths above Integer.MAX_VALUE, so an unknown length of -1 passes.
     */
    private String getResponseBody(final HttpEntity entity) throws IOException, ParseException
    {
        if (entity == null)
        {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        String body;
        if (instream == null)
        {
            body = "";
        }
        else
        {
            if (entity.getContentLength() > Integer.MAX_VALUE)
            {
                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
            }
            String charset = getContentCharSet(entity);
            if (charset == null) { charset = ("ISO-8859-1"); };
            Reader reader = new InputStreamReader(instream, charset);
            StringBuilder buffer = new StringBuilder();
            try
            {
                // Reads in 1024-char chunks until read returns -1; the finally block closes both
                // the reader and the stream even when decoding fails.
                char[] tmp = new char[1024];
                int l;
                while ((l = reader.read(tmp)) != -1)
                {
                    buffer.append(tmp, 0, l);
                }
            }
            finally
            {
                reader.close();
                instream.close();
            }
            body = buffer.toString();
        }
        return body;
    }

    /**
     * Only the charset parameter of the first Content-Type element is used: "application/xml;
     * charset=utf-8" gives "utf-8". A missing header, no elements or no charset parameter gives
     * null.
     */
    public String getContentCharSet (final HttpEntity entity) throws ParseException
    {
        if (entity == null)
        {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null)
        {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0)
            {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null)
                {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }

    public <T extends ISerializable> T GetSingle(String path, Class<T> type) throws RESTCommunicationException
    {
        return GetSingle(path, type, false);
    }

    /**
     * Deserialization failures of any kind are rethrown as unchecked RuntimeException, while the
     * RESTCommunicationException from Get propagates as declared.
     */
    public <T extends ISerializable> T GetSingle(String path, Class<T> type, boolean skipAuthorizationHeader) throws RESTCommunicationException
    {
        HttpResponse response = Get(path, type, skipAuthorizationHeader);
        try
        {
            return _serializationHelper.DeserializeSingle(response, type);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public <T extends ISerializable> ArrayList<T> GetMultiple(String path, Class<T> type) throws RESTCommunicationException
    {
        return GetMultiple(path, type, false);
    }

    /**
     * Unlike GetSingle, this overload always sends the authorization header and exposes
     * isFinalPath instead.
     */
    public <T extends ISerializable> ArrayList<T> GetMultiple(String path, Class<T> type, boolean isFinalPath) throws RESTCommunicationException
    {
        HttpResponse response = Get(path, type, false, isFinalPath);
        try
        {
            return _serializationHelper.DeserializeMultiple(response, type);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Paging arguments are appended with "&" if the path already has a query and "?" otherwise:
     * pageSize 20, page 3 on "Items?x=1" gives "Items?x=1&take=20&skip=40". The result is then
     * resolved through GetFinalPath, so the path must be relative.
     */
    public <T extends ISerializable> ArrayList<T> GetMultiple(String path, Class<T> type, IDataPager pager) throws RESTCommunicationException
    {
        if (pager != null)
        {
            if (path.contains("?"))
            {
                path += "&";
            }
            else
            {
                path += "?";
            }

            path += GetQueryArgumentsForPaging(pager);
        }

        return GetMultiple(path, type);
    }

    public HttpResponse Delete(String requestPath, Class<?> type, boolean isFinalPath) throws RESTCommunicationException
    {
        String finalPath;
        if (isFinalPath)
        {
            finalPath = requestPath;
        }
        else
        {
            finalPath = GetFinalPath(requestPath, type);
        }

        HttpDelete delete = new HttpDelete( finalPath );
        return GetRESTApplicationFor(type).Execute( delete );
    }

    public HttpResponse Delete(String requestPath, Class<?> type) throws RESTCommunicationException
    {
        return Delete(requestPath, type, false);
    }

    /**
     * take is always sent. skip is (page - 1) * pageSize and is added only above page 1, so page 0
     * or a negative page sends just take. A null pager yields an empty string.
     */
    public String GetQueryArgumentsForPaging(IDataPager pager)
    {
        String parameters;
        if (pager == null)
        {
            parameters = "";
        }
        else
        {
            parameters = "take=" + pager.getPageSize();
            if (pager.getPageNumber() > 1)
            {
                // give number of rows being skipped if not on page 1
                parameters += "&skip=" + (pager.getPageSize() * (pager.getPageNumber() - 1));
            }
        }
        return parameters;
    }

    /**
     * Each ID that is null, 0 or -1 counts as absent, and the grandparent is only considered when
     * the parent is present. The grandparent segment uses the parent type's hierarchical path and
     * the parent segment uses the type's own: parentID 5 with grandparentID 2 gives "2/" + parent
     * service + "5/" + type service.
     */
    public <T extends EditableBusinessBase> String GetRequestPathFor(Integer parentID, Integer grandparentID, Class<T> type)
    {
        String path = "";
        if (parentID != null && parentID != 0 && parentID != -1)
        {
            if (grandparentID != null && grandparentID != 0 && grandparentID != -1)
            {
                Class<? extends EditableBusinessBase> parentType = _metaData.GetFor(type, IMetaParentType.class).getParentType();
                path += GetPathFor(grandparentID, parentType);
            }
            path += GetPathFor(parentID, type);
        }

        return path;
    }

    /**
     * Yields "ID/service", keeping the service path exactly as the metadata returns it.
     */
    private String GetPathFor(int ID, Class<? extends EditableBusinessBase> type)
    {
        String service = _metaData.GetFor(type, IMetaHierarchicalServicePath.class).getHierarchicalServicePath();
        return String.valueOf(ID) + "/" + service;
    }
}
