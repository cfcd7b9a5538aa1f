/*
 * Hook that may return a custom input view for a field property, given the same arguments the
 * built-in input view constructors take.
 */
package com.solrerix.mobile;

import android.content.Context;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;

import java.util.List;

public interface IMetaCustomInputFields 
{
	public FieldPropertyInputViewBase CheckForCustomInput(Context context, FieldProperty property, BusinessBase businessObject, List<IValidate> validators);
}
