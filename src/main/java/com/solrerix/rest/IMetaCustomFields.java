/*
 * FieldPropertyFactory appends these extra field descriptions to the server's per-type list.
 */
package com.solrerix.rest;

import java.util.ArrayList;

public interface IMetaCustomFields
{
	ArrayList<FieldProperty> getCustomFields();
}
