/*
 * Fetches asset lookup rows for one category, optionally narrowed by a starts-with value, from the
 * "WorkOrderAssetList/AssetCommonID1/" path through the injected RESTCommunicationHelper. Get
 * returns one page of rows, GetCount the total for the same filter, and GetAsync wraps both in a
 * PagedBusinessFetchTask that it starts before returning. Both paths build their query through
 * getQueryParams, so the list and the count apply the same filter for the same arguments.
 */
package com.solrerix.rest.work;

import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTCommunicationHelper;

import java.util.ArrayList;

@Singleton
public class GenericAssetLookupFactory {

	RESTCommunicationHelper _restCommunicationHelper = null;
	
	@Inject
	public GenericAssetLookupFactory(RESTCommunicationHelper restCommunicationHelper) {
		_restCommunicationHelper = restCommunicationHelper;
	}
	
	public ArrayList<GenericAssetLookup> Get(String categoryCode, String startsWith, IDataPager pager) throws RESTCommunicationException
	{
		String queryParams = getQueryParams(startsWith);

		// For category "X" and startsWith "AB C" the path is
		// "WorkOrderAssetList/AssetCommonID1/X/?startswith=AB%20C"; with no value it ends at "X/".
		return _restCommunicationHelper.GetMultiple("WorkOrderAssetList/AssetCommonID1/" + categoryCode + "/" + queryParams, GenericAssetLookup.class, pager);
	}

	/**
	 * Returns "" for a null or empty startsWith. Otherwise it returns "?startswith=" followed by
	 * the value percent-encoded.
	 */
	private String getQueryParams(String startsWith) {
		String queryParams = "";
		
		if (startsWith != null && !startsWith.equals(""))
		{
			queryParams += "startswith="+Uri.encode(startsWith);
		}

		// The "?" is added only when a parameter was built, so an absent value leaves no stray "?"
		// on the path.
		if (queryParams.length() > 0)
		{
			queryParams = "?" + queryParams;
		}
		
		return queryParams;
	}
	
	public int GetCount(String categoryCode, String startsWith) throws RESTCommunicationException
	{
		String queryParams = getQueryParams(startsWith);

		// Same filter as Get, with "$count" after the category, e.g.
		// "WorkOrderAssetList/AssetCommonID1/X/$count?startswith=AB%20C".
		return _restCommunicationHelper.GetBodyAsInt("WorkOrderAssetList/AssetCommonID1/" + categoryCode + "/$count" + queryParams, GenericAssetLookup.class);
	}
	
	public PagedBusinessFetchTask<GenericAssetLookup> GetAsync(final String categoryCode, final String startsWith, final IDataPager pager, final IPagedCollectionResultHandler<GenericAssetLookup> handler)
    {
		// Inside the anonymous task, this names the task, so the factory is kept in a final local
		// for GetItems and GetCount to call.
		final GenericAssetLookupFactory factory = this;		
		
        PagedBusinessFetchTask<GenericAssetLookup> task = new PagedBusinessFetchTask<GenericAssetLookup>(handler){
	        @Override
	        protected ArrayList<GenericAssetLookup> GetItems() throws Exception {
	            return factory.Get(categoryCode, startsWith, pager);
	        }
	        
	        @Override protected int GetCount() throws Exception {
	            return factory.GetCount(categoryCode, startsWith);
	        }
	    };
  
	    task.execute();
	    return task;
    }
}
