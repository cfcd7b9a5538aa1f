/*
 * EditableBusinessBase.GetServicePath passes an implementer's grandparent ID into request paths.
 */
package com.solrerix.rest;

public interface IGrandchild
{
	int getGrandparentID();
	void setGrandparentID(int value);
}
