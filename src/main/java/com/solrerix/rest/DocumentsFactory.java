/*
 * Guice singleton that lists, creates, updates and deletes documents at a caller-supplied URL by
 * delegating to RESTCommunicationHelper, serializing the document to XML with SerializationHelper
 * first for writes. Add and edit differ only in the boolean passed to SendXML: true for add and
 * false for edit, the same position where EditableBusinessBase passes IsNew. The async variant
 * wraps the synchronous call in a FetchTask that it starts before returning it.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

@Singleton
public class DocumentsFactory
{
    //#region Fields
    
    RESTCommunicationHelper _restCommunicationHelper;
    SerializationHelper _restSerializer;
    
    //#endregion
    
    //#region Constructors
    
	@Inject
	public DocumentsFactory(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer)
    {
        _restCommunicationHelper = restCommunicationHelper;
        _restSerializer = restSerializer;
    }
    
    //#endregion
    
    //#region Methods
    
    public ArrayList<Document> GetAllFor(String dataUrl) throws RESTCommunicationException
    {
    	return _restCommunicationHelper.GetMultiple(dataUrl, Document.class, true);
    }

    /**
     * dataUrl is final because the anonymous task captures it; Get just calls GetAllFor, so a
     * RESTCommunicationException is thrown inside the task's Get, not from this method.
     */
    public FetchTask<ArrayList<Document>> GetAllForAsync(final String dataUrl, IFetchTaskResultHandler<ArrayList<Document>> handler)
    {
        FetchTask<ArrayList<Document>> task = new FetchTask<ArrayList<Document>>(handler)
        {
			@Override
			protected ArrayList<Document> Get() throws Exception 
			{
				return GetAllFor(dataUrl);
			}
        };
        
        task.execute();
        return task;
    }
    
    public HttpResponse AddFor(String dataUrl, Document document) throws RESTCommunicationException
    {
        String xml = _restSerializer.<Document>Serialize(document);
        return _restCommunicationHelper.SendXML(xml, dataUrl, true, Document.class, null, true);
    }
    
    public HttpResponse EditFor(String dataUrl, Document document) throws RESTCommunicationException
    {
        String xml = _restSerializer.<Document>Serialize(document);
        return _restCommunicationHelper.SendXML(xml, dataUrl, false, Document.class, null, true);
    }
    
    public HttpResponse DeleteFor(String dataUrl) throws RESTCommunicationException
    {
        return _restCommunicationHelper.Delete(dataUrl, Document.class, true);
    }
    
    //#endregion
}
