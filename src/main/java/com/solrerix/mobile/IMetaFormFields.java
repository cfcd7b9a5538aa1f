/*
 * Supplies the names of the fields to place on a form.
 */
package com.solrerix.mobile;

import java.util.List;

public interface IMetaFormFields 
{
	public List<String> getFieldsToPutOnForm();
}
