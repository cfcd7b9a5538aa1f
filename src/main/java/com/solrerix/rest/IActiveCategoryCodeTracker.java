/*
 * Exposes the category code currently active, as a plain string.
 */
package com.solrerix.rest;

public interface IActiveCategoryCodeTracker
{
    String getActiveCategoryCode();
}
