/*
 * Holds one layer entry of a map service as typed accessors over BusinessBase fields, each keyed
 * by its property name. The AliasNameFor... strings, the id-field name, the asset inventory id and
 * the layer index are read and written as stored. MapServiceDetailsLayerFactory loads lists of
 * these under a parent id.
 */
package com.solrerix.rest.gis;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.Meta;

@Meta(provider = MapServiceDetailLayerMeta.class)
public class MapServiceDetailLayer extends BusinessBase {

    public String getAliasNameForCommonId2Field() {
        return getString("AliasNameForCommonId2Field");
    }
    public void setAliasNameForCommonId2Field(String value) {
        set("AliasNameForCommonId2Field",value);
    }

    public String getAliasNameForCommonIdField() {
        return getString("AliasNameForCommonIdField");
    }
    public void setAliasNameForCommonIdField(String value) {
        set("AliasNameForCommonIdField",value);
    }

    public String getAliasNameForIdField() {
        return getString("AliasNameForIdField");
    }
    public void setAliasNameForIdField(String value) {
        set("AliasNameForIdField",value);
    }

    /**
     * No default is substituted here, unlike MapService.getOpacity, so the result is whatever
     * getInt yields for the stored field.
     */
    public int getAssetInventoryId() {
        return getInt("AssetInventoryId");
    }
    public void setAssetInventoryId(int value) {
        set("AssetInventoryId",value);
    }

    public String getIdFieldNameField() {
        return getString("IdFieldNameField");
    }
    public void setIdFieldNameField(String value) {
        set("IdFieldNameField",value);
    }

    public int getLayerIndex() {
        return getInt("LayerIndex");
    }
    public void setLayerIndex(int value) {
        set("LayerIndex",value);
    }
}
