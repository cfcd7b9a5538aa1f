/*
 * Fetches lists of action links over REST through the injected RESTCommunicationHelper, either for
 * a work order or for a document record, and offers a background version of the work-order fetch.
 * Guice keeps one shared instance.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

import java.util.ArrayList;

@Singleton
public class ActionLinkFactory {
    RESTCommunicationHelper _restCommunicationHelper;

    @Inject
    public ActionLinkFactory(RESTCommunicationHelper restCommunicationHelper) {
        _restCommunicationHelper = restCommunicationHelper;
    }

    /**
     * The relative path is the id followed by /$actionlinks/, so id 42 gives 42/$actionlinks/.
     */
    public ArrayList<ActionLink> GetAllForWorkOrder(int id) throws RESTCommunicationException {
        return _restCommunicationHelper.GetMultiple(Integer.toString(id) + "/$actionlinks/", ActionLink.class);
    }

    /**
     * Builds moduleId/recordId/id/$actionlinks/ (3, 7 and 9 give 3/7/9/$actionlinks/), makes it a
     * final path using Document's metadata rather than ActionLink's, then passes true to the
     * GetMultiple overload.
     */
    public ArrayList<ActionLink> GetAllForDocument(int moduleId, int recordId, int id) throws RESTCommunicationException {
        return _restCommunicationHelper.GetMultiple(_restCommunicationHelper.GetFinalPath(Integer.toString(moduleId) + "/" + Integer.toString(recordId) + "/" + Integer.toString(id) + "/$actionlinks/", Document.class), ActionLink.class, true);
    }

    /**
     * The task is already executing when it is returned; GetAllForWorkOrder runs inside the task's
     * Get, so its RESTCommunicationException is thrown there and not to this caller.
     */
    public FetchTask<ArrayList<ActionLink>> GetAllForWorkOrderAsync(final int id, IFetchTaskResultHandler<ArrayList<ActionLink>> handler) {
        FetchTask<ArrayList<ActionLink>> task = new FetchTask<ArrayList<ActionLink>>(handler) {
            @Override
            protected ArrayList<ActionLink> Get() throws Exception {
                return GetAllForWorkOrder(id);
            }
        };

        task.execute();

        return task;
    }
}
