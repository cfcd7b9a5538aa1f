/*
 * Loads ModuleFilter records from two paths, "$filters" and "$myfilters", each paired with a
 * "/$count" path for its total. The synchronous methods call the injected RESTCommunicationHelper
 * directly; the async ones wrap a page fetch and its count in a PagedBusinessFetchTask that is
 * started before it is returned. The boolean GetAsync overload picks between the two sets. Each
 * task pairs a list path with the count path of the same set, so a page and its total come from
 * matching paths.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.ModuleFilter;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTCommunicationHelper;

import java.util.ArrayList;

@Singleton
public class ModuleFilterFactory
{
	RESTCommunicationHelper _restCommunicationHelper = null;
	
	@Inject
	public ModuleFilterFactory(RESTCommunicationHelper restCommunicationHelper)
	{
		_restCommunicationHelper = restCommunicationHelper;
	}
	
	/**
	 * Returns the page selected by pager from "$filters"; the total comes separately from
	 * GetCount.
	 */
	public ArrayList<ModuleFilter> Get(IDataPager pager) throws RESTCommunicationException
	{
		return _restCommunicationHelper.GetMultiple("$filters", ModuleFilter.class, pager);
	}

	/**
	 * Same as Get but against "$myfilters", the path that GetCountForCurrentUser counts.
	 */
	public ArrayList<ModuleFilter> GetForCurrentUser(IDataPager pager) throws RESTCommunicationException
	{
		return _restCommunicationHelper.GetMultiple("$myfilters", ModuleFilter.class, pager);
	}
	
	public int GetCountForCurrentUser() throws RESTCommunicationException 
	{
		return _restCommunicationHelper.GetBodyAsInt("$myfilters/$count", ModuleFilter.class);
	}
	
	public int GetCount() throws RESTCommunicationException 
	{
		return _restCommunicationHelper.GetBodyAsInt("$filters/$count", ModuleFilter.class);
	}
	
	public PagedBusinessFetchTask<ModuleFilter> GetAsync(final IDataPager pager, final IPagedCollectionResultHandler<ModuleFilter> handler)
    {
		// Kept because this inside the anonymous task would name the task, not the factory.
		final ModuleFilterFactory factory = this;
		
        PagedBusinessFetchTask<ModuleFilter> task = new PagedBusinessFetchTask<ModuleFilter>(handler)
        {
	        @Override
	        protected ArrayList<ModuleFilter> GetItems() throws Exception {
	            return factory.Get(pager);
	        }

	        @Override
	        protected int GetCount() throws Exception {
	            return factory.GetCount();
	        }
	    };
  
	    task.execute();
	    return task;
    }
	
	public PagedBusinessFetchTask<ModuleFilter> GetForCurrentUserAsync(final IDataPager pager, final IPagedCollectionResultHandler<ModuleFilter> handler)
    {
		// Same aliasing as in GetAsync, here feeding the "$myfilters" pair.
		final ModuleFilterFactory factory = this;
		
        PagedBusinessFetchTask<ModuleFilter> task = new PagedBusinessFetchTask<ModuleFilter>(handler)
        {
	        @Override
	        protected ArrayList<ModuleFilter> GetItems() throws Exception {
	            return factory.GetForCurrentUser(pager);
	        }

	        @Override
	        protected int GetCount() throws Exception {
	            return factory.GetCountForCurrentUser();
	        }
	    };
  
	    task.execute();
	    return task;
    }

	/**
	 * True routes to the "$myfilters" pair, false to "$filters"; either way the returned task has
	 * already been started.
	 */
	public PagedBusinessFetchTask<ModuleFilter> GetAsync(boolean getCurrentUserOnly, IDataPager pager, IPagedCollectionResultHandler<ModuleFilter> handler)
	{
		if (getCurrentUserOnly)
		{
			return GetForCurrentUserAsync(pager, handler);
		}
		else
		{
			return GetAsync(pager, handler);
		}
	}
}
