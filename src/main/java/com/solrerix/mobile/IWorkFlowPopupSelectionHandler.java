/*
 * Callback for a coded value picked from a workflow popup.
 */
package com.solrerix.mobile;

import com.solrerix.rest.work.CodedValue;

public interface IWorkFlowPopupSelectionHandler 
{
	public void ItemSelected(CodedValue selectedItem);	
}
