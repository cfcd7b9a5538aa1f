/*
 * Holds one location record of a work order, reading and writing each address and coordinate
 * property through the EditableBusinessBase keyed store by a string key. Its metadata comes from
 * WorkOrderLocationMeta through the @Meta annotation. As an IChild it also records the ID of the
 * parent it belongs to.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IChild;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = WorkOrderLocationMeta.class)
public class WorkOrderLocation extends EditableBusinessBase implements IChild {

    /**
     * Each getter and setter pair shares a plain key string, so both must spell it the same way or
     * the setter writes a key the getter never reads.
     */
    public String getBuildingNumber()
    {
        return getString("BuildingNumber");
    }

    public void setBuildingNumber(String buildingNumber)
    {
        set("BuildingNumber", buildingNumber);
    }

    public String getLocationZipCode()
    {
        return getString("LocationZipCode");
    }

    public void setLocationZipCode(String locationZipCode)
    {
        set("LocationZipCode", locationZipCode);
    }

    public String getLocationCity()
    {
        return getString("LocationCity");
    }

    public void setLocationCity(String locationCity)
    {
        set("LocationCity", locationCity);
    }

    public String getLocationState()
    {
        return getString("LocationState");
    }

    public void setLocationState(String locationState)
    {
        set("LocationState", locationState);
    }

    public String getStreet2()
    {
        return getString("Street2");
    }

    public void setStreet2(String street2)
    {
        set("Street2", street2);
    }

    public String getStreet()
    {
        return getString("Street");
    }

    public void setStreet(String street)
    {
        set("Street", street);
    }

    /**
     * Coordinates use boxed Double, so the return type allows null and callers should check before
     * unboxing.
     */
    public Double getXCoordinate()
    {
        return getDouble("XCoordinate");
    }

    public void setXCoordinate(Double XCoordinate)
    {
        set("XCoordinate", XCoordinate);
    }

    public Double getYCoordinate()
    {
        return getDouble("YCoordinate");
    }

    public void setYCoordinate(Double YCoordinate)
    {
        set("YCoordinate", YCoordinate);
    }

    /**
     * The parent ID is kept in a plain Java field, not in the keyed store the other properties
     * use, and it stays 0 until setParentID is called.
     */
    private int parentID;

    @Override
    public int getParentID()
    {
        return parentID;
    }

    @Override
    public void setParentID(int id)
    {
        parentID = id;
    }

    /**
     * Guice supplies the three helpers, which are handed straight to the base class.
     */
    @Inject
    public WorkOrderLocation(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData)
    {
        super(restCommunicationHelper, restSerializer, metaData);
    }
}
