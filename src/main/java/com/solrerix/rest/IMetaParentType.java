/*
 * ModuleMetaData gives types without a parent type an empty commanding path.
 */
package com.solrerix.rest;

public interface IMetaParentType
{
	Class<? extends EditableBusinessBase> getParentType();
}
