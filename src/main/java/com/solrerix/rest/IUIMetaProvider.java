/*
 * MetaData caches the non-null object returned here alongside annotation metadata per type.
 */
package com.solrerix.rest;

public interface IUIMetaProvider
{
	Object getForType(Class<?> type);
}
