/*
 * Callback for the work-order dialog, where the flag is true for an existing order and false for a
 * new one.
 */
package com.solrerix.mobile.gis;

public interface IWorkOrderDialogResultHandler {
	void AddToWorkOrder(String type, boolean existingWorkOrder);
}
