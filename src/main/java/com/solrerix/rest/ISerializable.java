/*
 * Lists property names and reads or writes each property's value as a string.
 */
package com.solrerix.rest;

import java.util.List;

public interface ISerializable {
	List<String> getProperties();
	String getPropertyValue(String propertyName);
	void setPropertyValue(String propertyName, String value);
}
