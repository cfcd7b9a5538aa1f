/*
 * Fetches lists and counts of CodedValue entries for one property of a business type, optionally
 * narrowed to a category. GetPath builds every URL from the type's commanding path. It inserts a
 * CategoryCode segment when the type's metadata marks the property as category dependant, then
 * adds the property, a command and an encoded startswith filter. Get adds ordering and reads
 * results through GetMultiple with the pager, and GetCount reads a $count body. GetAsync runs both
 * on a PagedBusinessFetchTask that it starts before returning it.
 */
package com.solrerix.rest.work;

import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.IMetaCategoryDependantFields;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTCommunicationHelper;

import java.util.ArrayList;

/**
 * Is responsible for providing instances of CodedValue for commanding access to the properties of a business object
 */
@Singleton
public class CodedValueFactory {
    RESTCommunicationHelper _restCommunicationHelper;
    /**
     * Queried on each GetPath call to learn which properties of the given type depend on a
     * category.
     */
    MetaData _metaData;

    /**
     * Initializes a new instance of a CodedValueFactory.
     * @param restCommunicationHelper The helper used to build paths and perform the REST requests
     * @param metaData The metadata source used to find category dependant fields
     */
    @Inject
    public CodedValueFactory(RESTCommunicationHelper restCommunicationHelper, MetaData metaData){
        _restCommunicationHelper = restCommunicationHelper;
        _metaData = metaData;
    }


    
    public ArrayList<CodedValue> Get(Class<? extends EditableBusinessBase> type, String property, String categoryCode, IDataPager pager, String orderByProperty, String startsWith) throws RESTCommunicationException {
        String path = GetPath(type, property, categoryCode, startsWith, "");

        // A null or empty ordering defaults to CodeValue.
        if(orderByProperty == null || orderByProperty.equalsIgnoreCase("")) orderByProperty = "CodeValue";

        // The separator depends on whether GetPath has already opened a query string for
        // startswith.
        String joinChar = "?";
        if(path.contains("?")) joinChar = "&";
        path = path + joinChar + "order by=" + orderByProperty;

        return _restCommunicationHelper.GetMultiple(path, CodedValue.class, pager);
    }

    public int GetCount(Class<? extends EditableBusinessBase> type, String property, String categoryCode, String startsWith) throws RESTCommunicationException {
        String path =  GetPath(type, property, categoryCode, startsWith, "$count");
        return _restCommunicationHelper.GetBodyAsInt(path, CodedValue.class);
    }

    private String GetPath(Class<? extends EditableBusinessBase> type, String property, String categoryCode, String startsWith, String command)
    {
        String path = _restCommunicationHelper.GetCommandingPath(type);

        // The category segment is skipped when this lookup yields null, when the property is not
        // in the provider's list, or when categoryCode is null or empty.
        IMetaCategoryDependantFields categoryDependantFieldProvider = _metaData.GetFor(type, IMetaCategoryDependantFields.class);

        // Example: a provider that lists ResourceCode, with categoryCode LAB and an empty command,
        // gives <commanding>CategoryCode/LAB/ResourceCode/.
        if(categoryDependantFieldProvider != null && categoryDependantFieldProvider.getCategoryDependantFields().contains(property) && categoryCode != null && !categoryCode.equalsIgnoreCase(""))
            path += "CategoryCode/" + categoryCode + "/";

        path += property + "/" + command;

        if(startsWith != null && !startsWith.equalsIgnoreCase(""))
            path += "?startswith=" +  Uri.encode(startsWith);
        return path;
    }

    public PagedBusinessFetchTask<CodedValue> GetAsync(final Class<? extends EditableBusinessBase> type, final String property, final String categoryCode, final IDataPager pager, final String orderByProperty, final String startsWith, IPagedCollectionResultHandler<CodedValue> handler)
    {
        // Both overrides forward the same captured arguments, so the items and the count share one
        // category and one startswith filter.
        PagedBusinessFetchTask<CodedValue> task = new PagedBusinessFetchTask<CodedValue>(handler) {
            @Override
            protected ArrayList<CodedValue> GetItems() throws Exception {
                return CodedValueFactory.this.Get(type, property, categoryCode, pager, orderByProperty, startsWith);
            }

            @Override
            protected int GetCount() throws Exception {
                return CodedValueFactory.this.GetCount(type, property, categoryCode, startsWith);
            }
        };
        // The task is started here, so the caller receives a task that has already been started.
        task.execute();
        return task;
    }
}
