/*
 * Street-name business object whose only accessor reads property Name.
 */
package com.solrerix.rest;

@Meta(provider = StreetNameMeta.class)
public class StreetName extends BusinessBase
{

	public String getName()
	{
		return getString("Name");
	}

}
