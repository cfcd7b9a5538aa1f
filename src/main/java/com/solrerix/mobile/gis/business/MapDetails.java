/*
 * Holds one name and value pair as two public mutable fields.
 */
package com.solrerix.mobile.gis.business;

public class MapDetails  {
	public String name;
	public String value;
}
