/*
 * Wraps a map setup record as typed accessors over BusinessBase fields, located through
 * MapSetupMeta.
 */
package com.solrerix.rest.gis;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.Meta;

@Meta(provider = MapSetupMeta.class)
public class MapSetup extends BusinessBase {


    /**
     * The property is named IsDefaultMap, but the stored key is "DefaultMap".
     */
    public boolean getIsDefaultMap() {
        return getBoolean("DefaultMap");
    }

    public void setIsDefaultMap(boolean value) {
        set("DefaultMap",value);
    }

    public String getGeocodingServiceUrlOrDefault() {
        return getString("GeocodingServiceUrlOrDefault");
    }

    public void setGeocodingServiceUrlOrDefault(String value) {
        set("GeocodingServiceUrlOrDefault", value);
    }

    public int getLinkToMapServiceForWork() {
        Integer serviceId = getInt("LinkToMapServiceForWork");

        // An unset link reads as -1 rather than 0. An unset field gives -1, and a stored 7 gives
        // 7.
        if (serviceId == null)
            serviceId = -1;

        return serviceId;
    }

    public void setLinkToMapServiceForWork(int value) {
        set("LinkToMapServiceForWork",value);
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name",value);
    }
}
