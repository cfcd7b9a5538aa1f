/*
 * Supplies the field descriptions for an entity type, fetching them once from the type's
 * commanding path plus "$fields", appending any custom fields its metadata provides, and caching
 * the list per type. The cache is static, so every instance shares it; GetForAsync runs the same
 * lookup inside a started FetchTask.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.ClearableClientCache;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

@Singleton
public class FieldPropertyFactory
{
	//#region Fields
	
	private static final ClearableClientCache<HashMap<Class<?>, ArrayList<FieldProperty>>> _propertyCache = new ClearableClientCache<HashMap<Class<?>, ArrayList<FieldProperty>>>();
	SerializationHelper _serializationHelper;
	RESTCommunicationHelper _restCommunicationHelper;
	MetaData _metaData;
	
	//#endregion
	
	//#region Constructors

	@Inject
	public FieldPropertyFactory(RESTCommunicationHelper restCommunicationHelper, SerializationHelper serializationHelper, MetaData metaData)
	{
		_serializationHelper = serializationHelper;
		_restCommunicationHelper = restCommunicationHelper;
		_metaData = metaData;
	}
	
	//#endregion
	
	//#region Methods
	
	public <T extends EditableBusinessBase> ArrayList<FieldProperty> GetFor(Class<T> entityType) throws RESTCommunicationException
	{
		// The cache object's map can be null, so it is re-created before any lookup.
		if (_propertyCache.Cache == null)
		{
			_propertyCache.Cache = new HashMap<Class<?>, ArrayList<FieldProperty>>();
		}
		if (!_propertyCache.Cache.containsKey(entityType))
		{	
			String commandingPath = _restCommunicationHelper.GetCommandingPath(entityType);
			// For example, a commanding path "X/" yields the request URL "X/$fields".
			String serviceUrl = commandingPath + "$fields";
			ArrayList<FieldProperty> properties = _restCommunicationHelper.GetMultiple(serviceUrl, FieldProperty.class);
			// Custom fields follow the server's fields in the cached list.
			IMetaCustomFields customFields = _metaData.GetFor(entityType, IMetaCustomFields.class);
			if (customFields != null) {
				properties.addAll(customFields.getCustomFields());
			}
			_propertyCache.Cache.put(entityType, properties);
		}
		
		// Returns the cached list itself, so changes a caller makes to it persist for later calls.
		return _propertyCache.Cache.get(entityType);
	}
	
	public <T extends EditableBusinessBase> FetchTask<ArrayList<FieldProperty>> GetForAsync(final Class<T> type, IFetchTaskResultHandler<ArrayList<FieldProperty>> handler)
    {
        FetchTask<ArrayList<FieldProperty>> task = new FetchTask<ArrayList<FieldProperty>>(handler)
        {
			@Override
			protected ArrayList<FieldProperty> Get() throws Exception 
			{
				return GetFor(type);
			}
        };
        
        task.execute();

        return task;
    }
	
	//#endregion
}
