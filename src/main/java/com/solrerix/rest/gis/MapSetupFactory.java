/*
 * Loads MapSetup records through the injected helper in three ways: the record under the "$mine"
 * key, one record by numeric id, and the full list. Only the full list is cached, in a static
 * field shared by every instance. Each Async method builds a FetchTask whose Get() calls the
 * matching blocking method, then calls execute() and returns the task.
 */
package com.solrerix.rest.gis;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.ClearableClientCache;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTCommunicationHelper;

import java.util.ArrayList;

@Singleton
public class MapSetupFactory {
    RESTCommunicationHelper _restCommunicationHelper;

    private static ClearableClientCache<ArrayList<MapSetup>> _cache = new ClearableClientCache<ArrayList<MapSetup>>();

    @Inject
    public MapSetupFactory(RESTCommunicationHelper restCommunicationHelper) {
        _restCommunicationHelper = restCommunicationHelper;
    }

    public MapSetup GetDefault() throws RESTCommunicationException {
        // The literal "$mine" is passed where the other lookups pass a numeric id, so the helper's
        // single-record call is reused for it.
        return _restCommunicationHelper.GetSingle("$mine", MapSetup.class);
    }

    public FetchTask<MapSetup> GetDefaultAsync(IFetchTaskResultHandler<MapSetup> handler) {
        FetchTask<MapSetup> retVal = new FetchTask<MapSetup>(handler) {
            @Override
            protected MapSetup Get() throws Exception {
                return GetDefault();
            }
        };
        retVal.execute();
        return retVal;
    }

    public MapSetup GetExisting(final int id) throws RESTCommunicationException {
        return _restCommunicationHelper.GetSingle(Integer.toString(id), MapSetup.class);
    }

    public FetchTask<MapSetup> GetExistingAsync(final int id, IFetchTaskResultHandler<MapSetup> handler) {
        FetchTask<MapSetup> retVal = new FetchTask<MapSetup>(handler) {
            @Override
            protected MapSetup Get() throws Exception {
                return GetExisting(id);
            }
        };
        retVal.execute();
        return retVal;
    }

    public ArrayList<MapSetup> GetAll() throws RESTCommunicationException {

        // The list is fetched only while Cache is null. A throw from GetMultiple leaves it null,
        // so a later call retries. Once filled, the cache lets GetAll and GetAllAsync return the
        // same list without a request.
        if (_cache.Cache == null) {
            _cache.Cache = _restCommunicationHelper.GetMultiple("", MapSetup.class);
        }

        return _cache.Cache;
    }

    public FetchTask<ArrayList<MapSetup>> GetAllAsync(IFetchTaskResultHandler<ArrayList<MapSetup>> handler) {
        FetchTask<ArrayList<MapSetup>> retVal = new FetchTask<ArrayList<MapSetup>>(handler) {
            @Override
            protected ArrayList<MapSetup> Get() throws Exception {
                return GetAll();
            }
        };
        retVal.execute();
        return retVal;
    }
}
