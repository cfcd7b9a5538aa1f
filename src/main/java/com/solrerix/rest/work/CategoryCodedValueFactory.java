/*
 * Fetches lists and counts of CategoryCodedValue entries for one property of a business type from
 * the REST commanding endpoint. Get and GetCount both build their URL through GetPath. GetPath
 * joins the type's commanding path, the property and a command segment, then adds an encoded
 * startswith filter. Get also appends an ordering parameter. GetAsync wraps both calls in a
 * PagedBusinessFetchTask and starts it before returning it.
 */
package com.solrerix.rest.work;

import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTCommunicationHelper;

import java.util.ArrayList;

/**
 * Is responsible for providing instances of CategoryCodedValue for commanding access to the properties of a business object
 */
@Singleton
public class CategoryCodedValueFactory {
    /**
     * Injected through the constructor of this singleton, and used for every path it builds and
     * every request it makes.
     */
    RESTCommunicationHelper _restCommunicationHelper;

    
    /**
     * Initializes a new instance of a CategoryCodedValueFactory.
     * @param restCommunicationHelper The helper used to build paths and perform the REST requests
     */
    @Inject
    public CategoryCodedValueFactory(RESTCommunicationHelper restCommunicationHelper){
        _restCommunicationHelper = restCommunicationHelper;
    }

    public ArrayList<CategoryCodedValue> Get(Class<? extends EditableBusinessBase> type, String property, IDataPager pager, String orderByProperty, String startsWith) throws RESTCommunicationException {
        String path = GetPath(type, property, startsWith, "");

        // A null or empty ordering falls back to CodeValue, a key that CodedValue exposes.
        if(orderByProperty == null || orderByProperty.equalsIgnoreCase("")) orderByProperty = "CodeValue";

        // GetPath may already have opened a query with ?startswith=, and then the ordering must be
        // joined with &. For example, property Status with startsWith ab gives
        // <commanding>Status/?startswith=ab&order by=CodeValue.
        String joinChar = "?";
        if(path.contains("?")) joinChar = "&";
        path = path + joinChar + "order by=" + orderByProperty;

        return _restCommunicationHelper.GetMultiple(path, CategoryCodedValue.class, pager);
    }

    public int GetCount(Class<? extends EditableBusinessBase> type, String property, String categoryCode, String startsWith) throws RESTCommunicationException {
        // The $count command goes after the property, as in
        // <commanding>Status/$count?startswith=ab, and the response body is read as an int.
        String path =  GetPath(type, property, startsWith, "$count");
        return _restCommunicationHelper.GetBodyAsInt(path, CategoryCodedValue.class);
    }

    private String GetPath(Class<? extends EditableBusinessBase> type, String property, String startsWith, String command)
    {
        String path = _restCommunicationHelper.GetCommandingPath(type);

        path += property + "/" + command;

        if(startsWith != null && !startsWith.equalsIgnoreCase(""))
            path += "?startswith=" +  Uri.encode(startsWith);
        return path;
    }

    public PagedBusinessFetchTask<CategoryCodedValue> GetAsync(final Class<? extends EditableBusinessBase> type, final String property, final IDataPager pager, final String orderByProperty, final String startsWith, IPagedCollectionResultHandler<CategoryCodedValue> handler)
    {
        // Both overrides call back into this factory with the captured arguments, so the item
        // fetch and the count use the same property and filter.
        PagedBusinessFetchTask<CategoryCodedValue> task = new PagedBusinessFetchTask<CategoryCodedValue>(handler) {
            @Override
            protected ArrayList<CategoryCodedValue> GetItems() throws Exception {
                return CategoryCodedValueFactory.this.Get(type, property, pager, orderByProperty, startsWith);
            }

            @Override
            protected int GetCount() throws Exception {
                return CategoryCodedValueFactory.this.GetCount(type, property, null, startsWith);
            }
        };
        task.execute();
        return task;
    }
}
