/*
 * Metadata for CategoryCodedValue: it places requests under the work-order service path within the
 * RESTAPI application, and both values come from static constants.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.IMetaServicePath;
import com.solrerix.rest.RESTApplication;

/**
 * Provides required metadata about CategoryCodedValue
 */
public class CategoryCodedValueMeta implements IMetaServicePath {
    private final static String _servicePath = "Work/WorkOrders.svc/";
    private final static int _serviceApplication = RESTApplication.RESTAPI;


    @Override
    public String getServicePath(){
        return _servicePath;
    };

    @Override
    public int GetRESTApplication() {
        return  CategoryCodedValueMeta._serviceApplication;
    }


}
