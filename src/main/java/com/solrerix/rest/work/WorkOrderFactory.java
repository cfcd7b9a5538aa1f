/*
 * Fetches work orders from the REST service through the injected communication helper, either as
 * one page or as a total count, both filtered by a numeric filter ID. GetAsync wraps those two
 * blocking calls in a PagedBusinessFetchTask whose overrides call back into this factory, then
 * starts that task before returning it.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTCommunicationHelper;

import java.util.ArrayList;

@Singleton
public class WorkOrderFactory {

    RESTCommunicationHelper _restCommunicationHelper;

    @Inject
    public WorkOrderFactory(RESTCommunicationHelper restCommunicationHelper)
    {
        _restCommunicationHelper = restCommunicationHelper;
    }

    public ArrayList<WorkOrder> Get(int filterID, IDataPager pager) throws RESTCommunicationException
    {
        // The filter ID goes into a query string, so filterID 7 requests "?filterid=7"; the pager
        // is passed along to select the page.
        return _restCommunicationHelper.GetMultiple("?filterid=" + filterID, WorkOrder.class, pager);
    }

    public int GetCount(int filterID) throws RESTCommunicationException
    {
        // Uses the same filter as Get under "$count", so filterID 7 sends "$count?filterid=7" and
        // reads the reply body as an int.
        return _restCommunicationHelper.GetBodyAsInt("$count?filterid=" + filterID, WorkOrder.class);
    }

    /**
     * pager and filterID are final because the anonymous task below captures them.
     */
    public PagedBusinessFetchTask<WorkOrder> GetAsync(final IDataPager pager, final int filterID, IPagedCollectionResultHandler<WorkOrder> handler)
    {
        PagedBusinessFetchTask<WorkOrder> task = new PagedBusinessFetchTask<WorkOrder>(handler)
        {
            @Override
            protected ArrayList<WorkOrder> GetItems() throws Exception
            {
                return WorkOrderFactory.this.Get(filterID, pager);
            }

            @Override
            protected int GetCount() throws Exception
            {
                return WorkOrderFactory.this.GetCount(filterID);
            }
        };

        // The task is started here, so the caller gets it back already executed.
        task.execute();

        return task;
    }
}
