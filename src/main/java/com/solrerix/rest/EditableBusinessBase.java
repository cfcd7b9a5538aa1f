/*
 * Base for records saved over REST: Save builds the URL with GetServicePath, serializes the object
 * to XML, sends it as a create or an update, and on success loads the response back into the same
 * object. Chosen conflict resolutions ride along in a request header, CheckForRelationalChanges
 * reuses the save path with a $nonpersistent command to collect value changes, and Delete needs a
 * saved record. The async methods run Save or Delete in a FetchTask started before it is returned.
 */
package com.solrerix.rest;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.solrerix.Linq;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.rest.translation.RESTCallResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;

public abstract class EditableBusinessBase extends BusinessBase
{
    /**
     * Maps a property name to its chosen resolution; a repeated name replaces the earlier choice,
     * and nothing here clears the map, so entries accompany every later save.
     */
    private HashMap<String, String> _resolvedConflicts = new HashMap<String, String>();
	RESTCommunicationHelper _restCommunicationHelper;
	SerializationHelper _restSerializer;

	/**
	 * Save uses this flag to choose between a create and an update request, and a successful Save()
	 * clears it. GetServicePath leaves out the auto number while it is true, and Delete refuses to
	 * run.
	 */
	public boolean IsNew = true;
	
	/**
	 * Creates a new instance. Needs the injected helper objects for interaction
	 * with the REST layer.
	 * @param restCommunicationHelper
	 * @param restSerializer
	 */
	@Inject
	public EditableBusinessBase(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData)
	{
		_restCommunicationHelper = restCommunicationHelper;
		_restSerializer = restSerializer;
	}
    
    public void SetConflictResolution(String propertyName, String resolution)
    {
        _resolvedConflicts.put(propertyName, resolution);
    }
    
    public int GetConflictCount() 
    {
    	return _resolvedConflicts.size();
    }
    
    public RESTResponse Save() throws RESTCommunicationException
    {
    	String url = GetServicePath();
    	RESTResponse saveResult = Save(url);
    	// Once created, the record is saved: later saves update it and Delete may run.
    	if (saveResult.Success)
    		this.IsNew = false;
    	return saveResult;
    }
    
    public RESTResponse Save(String url) throws RESTCommunicationException
    {
    	String xml = _restSerializer.Serialize(this);
    	
    	HashMap<String, String> headers = new HashMap<String, String>();
    	if (_resolvedConflicts.size() > 0)
    	{
	        // Builds "name:resolution" pairs joined by commas in the map's iteration order, so
	        // {Status=Keep} gives "Status:Keep" and two entries give "A:x,B:y" with no trailing
	        // comma.
	        String solrerixConflict = "";
	        ArrayList<String> keySet = Linq.ToArrayList(_resolvedConflicts.keySet());
	        for (int i = 0; i < keySet.size(); i++) {
	            solrerixConflict += keySet.get(i) + ":" + _resolvedConflicts.get(keySet.get(i));
	            if (i != keySet.size() - 1) {
	                solrerixConflict += ",";
	            }
	        }
	        headers.put("LUCITYCONFLICT", solrerixConflict);
    	}

        HttpResponse httpResponse = _restCommunicationHelper.SendXML(xml, url, this.IsNew, this.getClass(), headers);
        RESTResponse saveResult = new RESTResponse(httpResponse);
        
        if (saveResult.Success)
        {
    		// Fills this object from the response body.
    		_restSerializer.DeserializeSingle(httpResponse, this);
        }
        
        return saveResult;
    }
    
    public RESTCallResult<ArrayList<PropertyChangedArgs>> CheckForRelationalChanges(String triggeringProperty) throws RESTCommunicationException
    {
        // Starts from this object's normal path, which includes the auto number once saved, then
        // adds the $nonpersistent command and, when given, a Property query parameter naming the
        // property that triggered the check.
        RestPathBuilder builder = new RestPathBuilder(GetServicePath());
        builder.AddCommand("$nonpersistent");
        if (triggeringProperty != null && !TextUtils.isEmpty(triggeringProperty))
        {
            builder.AddQueryParam("Property", triggeringProperty);
        }
        
        final ArrayList<PropertyChangedArgs> changes = new ArrayList<PropertyChangedArgs>();
        // Installs a temporary handler that records each change reported while the response is
        // loaded; it is set back to null right after the call.
        _valueLoadedHandler = new ValueChangedHandler()
                {
            @Override
            public void OnValueChanged(PropertyChangedArgs args)
            {
                changes.add(args);
            }
            
        };
        
        // Calls Save(url) rather than Save(), so this check leaves IsNew unchanged.
        RESTResponse result = Save(builder.getPath());
        _valueLoadedHandler = null;
        
        // Status details are copied even on failure, but Content stays unset unless the call
        // succeeded.
        RESTCallResult<ArrayList<PropertyChangedArgs>> results = new RESTCallResult<ArrayList<PropertyChangedArgs>>();
        results.CopyAllButContent(result);
        if (result.Success)
        {
            results.Content = changes;
        }
        
        return results;
    }

    private String GetServicePath()
    {
    	// Parent and grandparent IDs stay null unless the object implements IChild or IGrandchild,
    	// and are handed with the class to the helper to form the base path.
    	Integer parentID = null;
    	Integer grandparentID = null;
    	if (this instanceof IChild) {
    		parentID = ((IChild)this).getParentID();
    	}
    	if (this instanceof IGrandchild) {
    		grandparentID = ((IGrandchild)this).getGrandparentID();
    	}
    	String servicePath = _restCommunicationHelper.GetRequestPathFor(parentID, grandparentID, this.getClass());
    	// Saved records are addressed by auto number: if the base path is P and the auto number is
    	// 42, the result is P42.
    	if (!this.IsNew) {
    		servicePath += getAutoNumber();
    	}
    	
    	return servicePath;
    }
    
    public DeleteResult Delete() throws RESTCommunicationException
    {
    	// An unsaved record has no auto number in its path, so deleting it is rejected.
    	if (this.IsNew) {
    		throw new RuntimeException();
    	}
    	
    	HttpResponse httpResponse = _restCommunicationHelper.Delete(GetServicePath(), this.getClass());
        
    	return new DeleteResult(httpResponse.getStatusLine());
    }

    //#region Asynchronous Methods
    
    public FetchTask<RESTResponse> SaveAsync(IFetchTaskResultHandler<RESTResponse> handler)
    {
        FetchTask<RESTResponse> task = new FetchTask<RESTResponse>(handler)
        {
			@Override
			protected RESTResponse Get() throws Exception 
			{
				return Save();
			}
        };
        
        task.execute();
        return task;
    }
        
    public FetchTask<DeleteResult> DeleteAsync(IFetchTaskResultHandler<DeleteResult> handler)
    {
        FetchTask<DeleteResult> task = new FetchTask<DeleteResult>(handler)
        {
			@Override
			protected DeleteResult Get() throws Exception 
			{
				return Delete();
			}
        };
        
        task.execute();
        return task;
    }
    
    //#endregion
}
