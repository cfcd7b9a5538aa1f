/*
 * Loads MapService records through the injected helper, singly by id or as the full list. The full
 * list is kept in a static cache shared by every instance, so while that cache is filled GetAll
 * makes no request. The Async variants wrap the blocking calls in a FetchTask on which execute()
 * has been called before it is returned.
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
public class MapServiceFactory {
    RESTCommunicationHelper _restCommunicationHelper;
    private static ClearableClientCache<ArrayList<MapService>> _cache = new ClearableClientCache<ArrayList<MapService>>();
    @Inject
    public MapServiceFactory(RESTCommunicationHelper restCommunicationHelper) {
      _restCommunicationHelper = restCommunicationHelper;
    }

    public MapService GetExisting(final int id) throws RESTCommunicationException {
        return _restCommunicationHelper.GetSingle(Integer.toString(id), MapService.class);
    }

    /**
     * id is final so the anonymous FetchTask subclass can read it when Get() runs.
     */
    public FetchTask<MapService> GetExistingAsync(final int id, IFetchTaskResultHandler<MapService> handler){
        FetchTask<MapService> retVal = new FetchTask<MapService>(handler) {
            @Override
            protected MapService Get() throws Exception {
                return GetExisting(id);
            }
        };
        retVal.execute();
        return retVal;
    }

    public ArrayList<MapService> GetAll() throws RESTCommunicationException {

        // A failed fetch throws before the assignment and leaves Cache null, so the next call
        // tries again. Once the cache is filled, later calls return the same list object, so a
        // change made to it by one caller is seen by all of them.
        if (_cache.Cache == null){
            _cache.Cache = _restCommunicationHelper.GetMultiple("",MapService.class);
        }

        return _cache.Cache;
    }

    public FetchTask<ArrayList<MapService>> GetAllAsync(IFetchTaskResultHandler<ArrayList<MapService>> handler){
        FetchTask<ArrayList<MapService>> retVal = new FetchTask<ArrayList<MapService>>(handler) {
            @Override
            protected ArrayList<MapService> Get() throws Exception {
                return GetAll();
            }
        };
        retVal.execute();
        return retVal;
    }
}
