/*
 * Category-specific coded value that adds an asset inventory description and id to the code and
 * type pair inherited from CodedValue. Each property is read and written through the base class's
 * keyed getString and set under its own property name.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.Meta;

@Meta(provider = CategoryCodedValueMeta.class)
public class CategoryCodedValue extends CodedValue {
    public String AssetInventoryDescription;
    public String AssetInventoryId;


    public CategoryCodedValue() {
        super();
    }

    //region AssetInventoryDescription
    public String getAssetInventoryDescription() {  return  getString("AssetInventoryDescription"); }

    public void setAssetInventoryDescription(String assetInventoryDescription) {   set("AssetInventoryDescription", assetInventoryDescription); }
    //endregion

    //region AssetInventoryId
    public String getAssetInventoryId() {  return  getString("AssetInventoryId"); }

    public void setAssetInventoryId(String assetInventoryId) {   set("AssetInventoryId", assetInventoryId); }
    //endregion

}
