/*
 * EditableBusinessBase.GetServicePath passes an implementer's parent ID when building request
 * paths.
 */
package com.solrerix.rest;

public interface IChild
{
	int getParentID();
	void setParentID(int value);
}
