/*
 * Loads MapSetupService records through the injected helper, either singly by id or as the list
 * under a parent id, with no caching. The Async variants create a FetchTask whose Get() runs the
 * blocking call, then call execute() and return the task.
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
public class MapSetupServiceFactory {
    RESTCommunicationHelper _restCommunicationHelper;

    @Inject
    public MapSetupServiceFactory(RESTCommunicationHelper restCommunicationHelper) {
        _restCommunicationHelper = restCommunicationHelper;
    }

    public MapSetupService GetExisting(final int id) throws RESTCommunicationException {
        return _restCommunicationHelper.GetSingle(Integer.toString(id), MapSetupService.class);
    }

    public FetchTask<MapSetupService> GetExistingAsync(final int id, IFetchTaskResultHandler<MapSetupService> handler) {

        // id and parentID are final so the anonymous FetchTask subclasses can read them when Get()
        // runs.
        FetchTask<MapSetupService> retVal = new FetchTask<MapSetupService>(handler) {
            @Override
            protected MapSetupService Get() throws Exception {
                return GetExisting(id);
            }
        };
        retVal.execute();
        return retVal;
    }

    /**
     * The parent id goes before "/MapSetupServiceList/", so parent 3 gives
     * "3/MapSetupServiceList/". This method declares Exception rather than
     * RESTCommunicationException, so callers must catch the broader type.
     */
    public ArrayList<MapSetupService> GetAll(int parentID) throws Exception {

        return _restCommunicationHelper.GetMultiple(parentID + "/MapSetupServiceList/", MapSetupService.class);
    }

    public FetchTask<ArrayList<MapSetupService>> GetAllAsync(final int parentID, IFetchTaskResultHandler<ArrayList<MapSetupService>> handler) {

        FetchTask<ArrayList<MapSetupService>> retVal = new FetchTask<ArrayList<MapSetupService>>(handler) {
            @Override
            protected ArrayList<MapSetupService> Get() throws Exception {
                return GetAll(parentID);
            }
        };
        retVal.execute();
        return retVal;
    }
}
