/*
 * Converts in both directions between twelve business-object classes and integer module IDs. One
 * direction uses an if-chain and the other a switch, and the two must list the same pairs. Adding
 * a module means editing both. Any class or ID not listed throws IndexOutOfBoundsException in
 * either direction.
 */
package com.solrerix.mobile;

import com.google.inject.Singleton;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.work.CommentLightWeight;
import com.solrerix.rest.work.Contractor;
import com.solrerix.rest.work.Employee;
import com.solrerix.rest.work.Equipment;
import com.solrerix.rest.work.Fluid;
import com.solrerix.rest.work.Material;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderAsset;
import com.solrerix.rest.work.WorkOrderCheckList;
import com.solrerix.rest.work.WorkOrderEvent;
import com.solrerix.rest.work.WorkOrderLocation;
import com.solrerix.rest.work.WorkOrderTask;

@Singleton
public class ModuleIDTranslator implements IModuleIDTranslator {

	@Override
	public <T extends EditableBusinessBase> int getModuleIDFrom(Class<T> type) {
		int moduleID;
		
		// Uses exact class equality, so a subclass of a listed type does not match and throws. For
		// example, WorkOrderTask maps to 12.
		if (type.equals(WorkOrder.class)) moduleID = 48;
		else if (type.equals(WorkOrderLocation.class)) moduleID = 7;
		else if (type.equals(WorkOrderAsset.class)) moduleID = 14;
		else if (type.equals(WorkOrderTask.class)) moduleID = 12; 
		else if (type.equals(WorkOrderCheckList.class)) moduleID = 15;
		else if (type.equals(WorkOrderEvent.class)) moduleID = 18;
		else if (type.equals(CommentLightWeight.class)) moduleID = 20;
		else if (type.equals(Employee.class)) moduleID = 26;
		else if (type.equals(Material.class)) moduleID = 27; 
		else if (type.equals(Fluid.class)) moduleID = 28; 
		else if (type.equals(Equipment.class)) moduleID = 29; 
		else if (type.equals(Contractor.class)) moduleID = 30; 
		else throw new IndexOutOfBoundsException();
		
		return moduleID;
	}

	@Override
	public <T extends EditableBusinessBase> Class<T> getTypeFrom(int moduleID) {
		// Declared as a raw Class so any listed class can be returned as Class<T>. The conversion
		// is unchecked, so the caller's T must match the ID or a ClassCastException appears later
		// where it is used.
		Class type;

		// This is the inverse of getModuleIDFrom; for example, 12 returns WorkOrderTask.
		switch (moduleID) {
			case 48: type = WorkOrder.class; break;
			case 7: type = WorkOrderLocation.class; break;
			case 14 : type = WorkOrderAsset.class; break;
			case 12 : type = WorkOrderTask.class; break;
			case 15 : type = WorkOrderCheckList.class; break;
			case 18 : type = WorkOrderEvent.class; break;
			case 20 : type = CommentLightWeight.class; break;
			case 26 : type = Employee.class; break;
			case 27 : type = Material.class; break;
			case 28 : type = Fluid.class; break;
			case 29 : type = Equipment.class; break;
			case 30 : type = Contractor.class; break;
			// IDs outside the twelve listed, including 0 and negatives, throw.
			default : throw new IndexOutOfBoundsException();
		}
		
		return type;
	}
}
