/*
 * Supplies the names of the fields to display.
 */
package com.solrerix.mobile;

import java.util.ArrayList;

public interface IMetaDisplayFields 
{
	public ArrayList<String> getDisplayFields();
}
