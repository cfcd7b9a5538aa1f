/*
 * Loads MapServiceDetailLayer records through the injected RESTCommunicationHelper, either one by
 * id or as the list under a parent id. Each Async method wraps the matching blocking call in a
 * FetchTask whose Get() runs it, calls execute(), and returns the task built with the caller's
 * handler. Nothing is cached here, so every call goes to the helper.
 */
package com.solrerix.rest.gis;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTCommunicationHelper;

import java.util.ArrayList;

@Singleton
public class MapServiceDetailsLayerFactory {
    RESTCommunicationHelper _restCommunicationHelper;

    @Inject
    public MapServiceDetailsLayerFactory(RESTCommunicationHelper restCommunicationHelper) {
        _restCommunicationHelper = restCommunicationHelper;
    }

    public MapServiceDetailLayer GetExisting(final int id) throws RESTCommunicationException {
        return _restCommunicationHelper.GetSingle(Integer.toString(id), MapServiceDetailLayer.class);
    }

    public FetchTask<MapServiceDetailLayer> GetExistingAsync(final int id, IFetchTaskResultHandler<MapServiceDetailLayer> handler) {
        FetchTask<MapServiceDetailLayer> retVal = new FetchTask<MapServiceDetailLayer>(handler) {
            @Override
            protected MapServiceDetailLayer Get() throws Exception {
                return GetExisting(id);
            }
        };
        retVal.execute();
        return retVal;
    }

    public ArrayList<MapServiceDetailLayer> GetAll(int parentId) throws RESTCommunicationException {

        // The parent id goes before "/MapServiceLayerList/", so parent 12 gives
        // "12/MapServiceLayerList/". The helper receives only this relative path and the class,
        // whose @Meta provider carries the service path.
        return _restCommunicationHelper.GetMultiple(parentId + "/MapServiceLayerList/", MapServiceDetailLayer.class);

    }

    public FetchTask<ArrayList<MapServiceDetailLayer>> GetAllAsync(final int parentId, IFetchTaskResultHandler<ArrayList<MapServiceDetailLayer>> handler) {

        FetchTask<ArrayList<MapServiceDetailLayer>> retVal = new FetchTask<ArrayList<MapServiceDetailLayer>>(handler) {
            @Override
            protected ArrayList<MapServiceDetailLayer> Get() throws Exception {
                return GetAll(parentId);
            }
        };
        retVal.execute();
        return retVal;
    }

}
