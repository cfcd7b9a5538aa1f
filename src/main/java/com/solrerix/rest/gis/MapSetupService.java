/*
 * Holds one service entry as typed accessors over BusinessBase fields: the DisableIdentify flag
 * and the MapID and ServiceId integers, each stored under its property name and located through
 * MapSetupServiceMeta.
 */
package com.solrerix.rest.gis;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.Meta;

@Meta(provider = MapSetupServiceMeta.class)
public class MapSetupService extends BusinessBase {

    public boolean getDisableIdentify() {
       return getBoolean("DisableIdentify");
    }
    public void setDisableIdentify(boolean value) {
       set("DisableIdentify",value);
    }

    public int getMapID() {
        return getInt("MapID");
    }
    public void setMapID(int value) {
        set("MapID",value);
    }

    public int getServiceId() {
        return getInt("ServiceId");
    }

    public void setServiceId(int value) {
        set("ServiceId",value);
    }
}
