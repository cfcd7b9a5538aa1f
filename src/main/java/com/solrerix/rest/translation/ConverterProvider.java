package com.solrerix.rest.translation;

/**
 * Converts the text of an XML element to the type of the public field it is read into.
 */
public class ConverterProvider
{
	public Object Convert(String value, Class<?> type)
	{
		if (value == null || type == String.class)
			return value;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(value.trim());
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(value.trim());
		if (type == double.class || type == Double.class)
			return Double.valueOf(value.trim());
		throw new IllegalArgumentException("No converter for " + type.getName());
	}
}
