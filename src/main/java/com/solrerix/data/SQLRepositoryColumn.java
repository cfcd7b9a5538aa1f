package com.solrerix.data;

/**
 * Definition for a repository column.
 */
public class SQLRepositoryColumn {
    public String Name;
    public boolean IsPrimaryKey;
    public String Property;
    public SQLRepositoryColumnDataType Type;
    /**
     * onUpgrade adds the column only when this equals the new version.
     */
    public int VersionColumnWasAdded;
    public int VersionColumnWasRemoved;
}
