/*
 * Typed accessors for a document record kept in the inherited BusinessBase value store, each
 * reading or writing one string key through getString, getBoolean, getInt, getDate and set. The
 * @Meta annotation ties the class to DocumentMeta, which MetaData instantiates to learn the
 * service path. Last-modified date and time can only be read here, and toString joins the
 * description with the formatted date.
 */
package com.solrerix.rest;

import java.text.SimpleDateFormat;
import java.util.Date;

@Meta(provider = DocumentMeta.class)
public class Document extends BusinessBase
{
    //#region Concrete Properties
    
    public String getBrokenRulesDisplayString() {
        return this.getString("BrokenRulesDisplayString");
    }
    public void setBrokenRulesDisplayString(String value) {
        this.set("BrokenRulesDisplayString", value);
    }
    
    public String getDataUrl() {
        return this.getString("DataUrl");
    }
    public void setDataUrl(String value) {
        this.set("DataUrl", value);
    }
    
    public boolean getObjectCanBeDeleted() {
        return this.getBoolean("ObjectCanBeDeleted");
    }
    public void setObjectCanBeDeleted(boolean value) {
        this.set("ObjectCanBeDeleted", value);
    }
    
    public boolean getObjectCanBeEdited() {
        return this.getBoolean("ObjectCanBeEdited");
    }
    public void setObjectCanBeEdited(boolean value) {
        this.set("ObjectCanBeEdited", value);
    }
    
    public String getPropertiesThatAreDynamicallyReadonly() {
        return this.getString("PropertiesThatAreDynamicallyReadonly");
    }
    public void setPropertiesThatAreDynamicallyReadonly(String value) {
        this.set("PropertiesThatAreDynamicallyReadonly", value);
    }
    
    public String getUserFriendlyUniqueValue() {
        return this.getString("UserFriendlyUniqueValue");
    }
    public void setUserFriendlyUniqueValue(String value) {
        this.set("UserFriendlyUniqueValue", value);
    }

    /**
     * Backed by the key "AutoNumber" rather than a key matching the accessor's name.
     */
    public int getAutoNumberValue()
    {
        return this.getInt("AutoNumber");
    }
    public void setAutoNumberValue(int value) {
        this.set("AutoNumber", value);
    }

    public String getDescription()
    {
        return this.getString("Description");
    }
	public void setDescription(String value)
	{
		this.set("Description", value);
	}

    public boolean getIsWebpage()
    {
        return this.getBoolean("IsWebpage");
    }
    public void setIsWebpage(boolean value)
    {
        this.set("IsWebpage", value);
    }

    public String getPath() {
        return this.getString("Path");
    }
    public void setPath(String value) {
        this.set("Path", value);
    }

    /**
     * Neither this nor LastModifiedTime has a setter, so both values come only from the store.
     */
    public Date getLastModifiedDate()
    {
        return this.getDate("LastModifiedDate");
    }
    
    public Date getLastModifiedTime()
    {
    	return this.getDate("LastModifiedTime");
    }
    
    //#endregion
    
    @Override
    public String toString()
    {
        // Produces month/day/four-digit-year text, so a description "Plan" gives "Plan - "
        // followed by MM/dd/yyyy; LastModifiedDate must be non-null because
        // SimpleDateFormat.format needs a date.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        return getDescription() + " - " + dateFormatter.format(getLastModifiedDate());
    }
}
