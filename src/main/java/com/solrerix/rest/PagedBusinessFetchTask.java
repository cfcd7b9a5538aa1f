/*
 * Background task that loads one page of items and a total count from subclass hooks, packs them
 * into a PagedCollectionResult and hands it to an optional handler on success.
 */
package com.solrerix.rest;

import com.solrerix.logging.MessageLog;

import java.util.ArrayList;

import roboguice.util.RoboAsyncTask;

public abstract class PagedBusinessFetchTask<T> extends RoboAsyncTask<PagedCollectionResult<T>>
{
    private IPagedCollectionResultHandler<T> _handler = null;
    
    public PagedBusinessFetchTask(IPagedCollectionResultHandler<T> handler)
    {
        super();
        
        _handler = handler;
    }

    public PagedCollectionResult<T> call() throws Exception
    {
        PagedCollectionResult<T> result = new PagedCollectionResult<T>();
        
        // Any Throwable is logged and stored in Error instead of propagating, so the result
        // reaches the handler even on failure; if GetCount fails, Items may already be filled
        // while TotalCount stays 0.
        try {
            result.Items = GetItems();
            result.TotalCount = GetCount();
        } catch (Throwable t) {
            MessageLog.Insert("ERROR in " + this.getClass().getName(), t);
            result.Error = t;
        }
        
        return result;
    }
    
    @Override
    protected void onSuccess(PagedCollectionResult<T> result)
    {
        if (_handler != null)
        {
            _handler.resultReceived(result);
        }
    }
    
    protected abstract ArrayList<T> GetItems() throws Exception;
    
    protected abstract int GetCount() throws Exception;
}
