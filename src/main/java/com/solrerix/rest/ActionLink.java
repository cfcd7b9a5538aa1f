/*
 * Action-link record whose fields live in the string property map inherited from BusinessBase,
 * with each getter and setter reading or writing one named property. The @Meta annotation ties it
 * to ActionLinkMeta.
 */
package com.solrerix.rest;

@Meta(provider = ActionLinkMeta.class)
public class ActionLink extends BusinessBase {
    public boolean getIsChild() {
        return getBoolean("IsChild");
    }

    public void setIsChild(boolean value) {
        set("IsChild", value);
    }

    /**
     * getInt returns an Integer, so unboxing here throws NullPointerException if the conversion
     * yields null.
     */
    public int getModuleID() {
        return getInt("ModuleID");
    }

    public void setModuleID(int value) {
        set("ModuleID", value);
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String value) {
        set("Name", value);
    }

    public String getOperation() {
        return getString("Operation");
    }

    public void setOperation(String value) {
        set("Operation", value);
    }

    public String getUrl() {
        return getString("Url");
    }

    public void setUrl(String value) {
        set("Url", value);
    }

    public boolean getDocument() {
        return getBoolean("Document");
    }

    public void setDocument(boolean value) {
        set("Document", value);
    }

}
