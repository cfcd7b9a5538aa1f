/*
 * Supplies the server's RESTVersion, fetched once from the "current" endpoint without the
 * authorization header and then served from a static cache shared by all instances until that
 * cache is cleared. GetVersionAsync wraps the same lookup in a FetchTask that starts at once, and
 * ShouldUsePre75Authentication derives the login scheme from the cached version string.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.ClearableClientCache;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

@Singleton
public class RESTVersionFactory
{
    private static final ClearableClientCache<RESTVersion> _cache = new ClearableClientCache<RESTVersion>();

    RESTCommunicationHelper _restCommunicationHelper;

    @Inject
    public RESTVersionFactory(RESTCommunicationHelper restCommunicationHelper)
    {
        _restCommunicationHelper = restCommunicationHelper;
    }

    public RESTVersion GetVersion() throws RESTCommunicationException
    {
        if (_cache.Cache == null)
        {
            _cache.Cache = _restCommunicationHelper.GetSingle("current", RESTVersion.class, true);
        }

        return _cache.Cache;
    }

    public FetchTask<RESTVersion> GetVersionAsync(IFetchTaskResultHandler<RESTVersion> handler)
    {
        FetchTask<RESTVersion> task = new FetchTask<RESTVersion>(handler)    {
            @Override
            protected RESTVersion Get() throws Exception {
                return GetVersion();
            }
        };
        task.execute();
        return task;
    }

    /**
     * A version below 7.50, or a 404 from the lookup, selects the pre-7.5 scheme; any other
     * RESTCommunicationException selects the newer one.
     */
    public boolean ShouldUsePre75Authentication()
    {
        boolean usePre75 = true;
        try
        {
            String latestVersion = GetVersion().getLatestVersion();
            usePre75 = Double.valueOf(latestVersion) < 7.50;
        }
        catch (RESTCommunicationException e)
        {
            if (e.Response.StatusCode != 404)
            {
                usePre75 = false;
            }
        }
        return usePre75;
    }
}
