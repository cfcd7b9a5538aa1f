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
     * onUpgrade adds the column when this is above the installed version and at most the new one.
     */
    public int VersionColumnWasAdded;
    public int VersionColumnWasRemoved;
}
