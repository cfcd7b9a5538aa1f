/*
 * Metadata for CodedValue that gives the same work-order service path and RESTAPI application as
 * CategoryCodedValueMeta, both returned from static constants.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.IMetaServicePath;
import com.solrerix.rest.RESTApplication;

/**
 * Provides required metadata about CodedValue
 */
public class CodedValueMeta implements IMetaServicePath {
    private final static String _servicePath = "Work/WorkOrders.svc/";
    private final static int _serviceApplication = RESTApplication.RESTAPI;


    @Override
    public String getServicePath(){
        return _servicePath;
    };

    @Override
    public int GetRESTApplication() {
        return CodedValueMeta._serviceApplication;
    }


}
