/*
 * Supplies the activation code string tied to the current client.
 */
package com.solrerix.rest;

public interface ICurrentActivationCodeProvider
{
	String getActivationCodeForCurrentClient();
}
