/*
 * Metadata contract for a hierarchical service path; ModuleMetaData leaves it to subclasses.
 */
package com.solrerix.rest;

public interface IMetaHierarchicalServicePath
{
	String getHierarchicalServicePath();
}
