/*
 * Exposes a map service record as typed properties over the string-keyed field store inherited
 * from BusinessBase, where each getter reads and each setter writes the field named after the
 * property. The @Meta provider supplies the service path and REST application that the factories
 * use when loading these records.
 */
package com.solrerix.rest.gis;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.Meta;

@Meta(provider = MapServiceMeta.class)
public class MapService extends BusinessBase {

    public boolean getIsTiled()
    {
        return getBoolean("IsTiled");
    }
    public void setIsTiled(boolean value)
    {
        set("IsTiled",value);
    }

    public String getName() {
        return getString("Name");
    }
    public void setName(String value) {
        set("Name",value);
    }

    public int getOpacity() {
        Integer myOpacity = getInt("Opacity");

        // An unset opacity reads as 0, so callers cannot tell an unset field from an explicit 0.
        if(myOpacity == null)
            return 0;

        return myOpacity;
    }
    public void setOpacity(int value) {
        set("Opacity",value);
    }

    public int getOrder() {
        // Order may be unset. As with Opacity, a missing value reads as 0 rather than null.
        Integer myOrder = getInt("Order");
        return myOrder == null ? 0 : myOrder;
    }
    public void setOrder(int value) {
        set("Order",value);
    }

    public String getUrl() {
        return getString("Url");
    }
    public void setUrl(String value) {
        set("Url",value);
    }

    /**
     * The value from getInt is widened to long here, while the setter takes an int.
     */
    public long getLayerID() {
        return getInt("LayerID");
    }
    public void setLayerID(int value) {
        set("LayerID",value);
    }
}
