/*
 * Read-only accessors for a module filter's KeyID, UserName and FilterName values, located through
 * ModuleFilterMeta.
 */
package com.solrerix.rest;

@Meta(provider = ModuleFilterMeta.class)
public class ModuleFilter extends BusinessBase
{
	public int getKeyID()
	{
		return this.getInt("KeyID");
	}

    public String getUserName()
    {
        return this.getString("UserName");
    }

    public String getFilterName()
    {
        return this.getString("FilterName");
    }
}
