/*
 * Returns the name of the current user as a string.
 */
package com.solrerix.rest;

public interface IUserNameProvider
{
	String GetCurrentUserName();
}
