/*
 * Maps the server's LatestVersion string to an integer feature level and answers feature checks
 * against it. GetCurrentVersionAsInt computes the level once and caches it in _currentVersion,
 * where 0 means not yet computed; the Has methods compare that level with the version constants.
 */
package com.solrerix.rest;

@Meta(provider = RESTVersionMeta.class)
public class RESTVersion extends BusinessBase
{
	public static final int CheckAssociatedFieldsVersion = 20;
    public static final int DocumentsVersion = 30;
    public static final int PartsInventoryVersion = RESTVersion.DocumentsVersion;
	private int _currentVersion;

    public String getLatestVersion()
    {
        return getString("LatestVersion");
    }

    /**
     * Prefixes are matched literally: "7.60.x" gives 30, enabling documents and parts inventory;
     * "7.50.x" gives 20, enabling only check-associated-fields; anything else, such as "7.70",
     * gives 10.
     */
    public int GetCurrentVersionAsInt()
    {
        if (_currentVersion != 0) return _currentVersion;

        String LatestVersion = this.getLatestVersion();
        if (LatestVersion.startsWith("7.60"))
        {
            _currentVersion = RESTVersion.PartsInventoryVersion;
        }
        else if (LatestVersion.startsWith("7.50"))
        {
            _currentVersion = RESTVersion.CheckAssociatedFieldsVersion;
        }
        else
        {
            // any other version falls back to the base level
            _currentVersion = 10;
        }
        return _currentVersion;
    }

    public boolean HasDocumentsSupport()
    {
        return this.GetCurrentVersionAsInt() >= RESTVersion.DocumentsVersion;
    }

    public boolean HasPartsInventorySupport()
    {
        return this.GetCurrentVersionAsInt() >= RESTVersion.PartsInventoryVersion;
    }

    public boolean HasCheckAssociatedFieldsSupport()
    {
        return this.GetCurrentVersionAsInt() >= RESTVersion.CheckAssociatedFieldsVersion;
    }
}
