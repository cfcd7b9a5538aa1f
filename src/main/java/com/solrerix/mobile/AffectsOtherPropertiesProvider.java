/*
 * Answers whether changing one named property on a given record type's form can change other
 * properties on that same form. Each of the seven supported types has its own fixed list of
 * property names, and the single static method picks the list by exact class match and tests
 * membership. Matching is an exact, case-sensitive string comparison. A type with no list causes
 * an exception instead of a false result.
 */
package com.solrerix.mobile;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.work.Contractor;
import com.solrerix.rest.work.Employee;
import com.solrerix.rest.work.Equipment;
import com.solrerix.rest.work.Fluid;
import com.solrerix.rest.work.Material;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderTask;

import java.util.Arrays;
import java.util.List;

/**
 * Has only static state and one static method, so callers never need an instance.
 */
public class AffectsOtherPropertiesProvider {
	
	// This list is a list of all properties that have some sort of dependency.  If you change one property it will change one or more properties on the same form.
	// We can add to this list as needed, although it might be nice to just use attributes "AffectsOtherProperties" eventually.
	private static final List<String> work = Arrays.asList("MainTaskCode", "AreaCode", "AssignedByCode", "BillToCustomerNumber", "BillToCustomerLastName", "CategoryCode", "CauseCode", "ClassificationCode",  
        "TotalContractorCost", "EstimatedContractorCost", "AssignedCrewCode", "DepartmentCode", "DivisionCode", "WorkOrderDurationEstimate", "LeadWorkerCode", "EndDate", "EndTime",  
        "TotalEquipmentCost", "EstimatedEquipmentCost", "TotalFluidCost", "EstimatedFluidCost", "AssetInventoryID", "TotalLaborCost", "EstimatedLaborCost", "TotalLaborHours", "EstimatedLaborHours",  
        "TotalMaterialCost", "EstimatedMaterialCost", "TotalMiscellaneousCost", "EstimatedMiscellaneousCost", "ProjectNumberAccount",  
        "PriorityCode", "ProblemCode", "Quantity", "SubAreaCode", "SubDivisionCode", "StatusCode", "StartDate", "StartTime", 
        "SupervisorCode", "UseTaskActualCosts", "UseTaskEstimatedCosts", "UnitCost");
    
	/**
	 * Task names differ from the work-order names for similar ideas (for example TaskCrewCode
	 * instead of AssignedCrewCode), so a single shared list would give wrong answers.
	 */
	private static final List<String> tasks = Arrays.asList("TotalContractorCost", "EstimatedContractorCost", "TaskCrewCode", "TaskEndDate", "TaskEndTime",  
        "ActualEquipmentCost", "EstimatedEquipmentCost", "TotalFluidCost", "EstimatedFluidCost", "ActualLaborCost", "EstimatedLaborCost", "ActualLaborHours",  
        "EstimatedLaborHours", "ActualMaterialCost", "EstimatedMaterialCost", "MiscellaneousCost", "EstimatedMiscellaneousCost", "ProjectNumberAccount",
        "UseActualResourceCost", "UseEstimatedResourceCost",
        "TaskStartDate", "TaskStartTime", "TaskSupervisorCode", "TaskCode", "EstimatedTotalCost", "UnitCost", "NumberOfUnits",
        "UnitofMeasureCode");  
	
	/**
	 * Unlike the materials, fluids and contractors lists, this one also has the overtime and
	 * regular-time cost and hours fields.
	 */
	private static final List<String> employee = Arrays.asList("DefaultUnitCost", "ResourceEndDate", "ResourceEndTime", "JournalEntry",  
        		"ResourceProjectNumberAccount", "ResourceCode", "ResourceStartDate", "ResourceStartTime", "TotalCostOvertime",  
        		"TotalCostRegularTime", "TimeCostCode", "TotalCost", "UnitCost", "UnitCostOvertime", "UnitCostRegularTime", "EstimatedUnits",
        		"Units", "OvertimeHours", "RegularTimeHours", "UnitofMeasureCode", "UPCCode");
    
    /**
     * Holds the same names as the fluids list, but each type has its own list, so one can be
     * edited without changing the other.
     */
    private static final List<String> materials = Arrays.asList("DefaultUnitCost", "ResourceEndDate", "ResourceEndTime", "JournalEntry",  
        		"ResourceProjectNumberAccount", "ResourceCode", "ResourceStartDate", "ResourceStartTime",  
        		"TotalCost", "UnitCost", "EstimatedUnits", "Units", "UnitofMeasureCode", "UPCCode", "UnitCostEstimate");  
    
    private static final List<String> fluids = Arrays.asList("DefaultUnitCost", "ResourceEndDate", "ResourceEndTime", "JournalEntry",  
        		"ResourceProjectNumberAccount", "ResourceCode", "ResourceStartDate", "ResourceStartTime",  
        		"TotalCost", "UnitCost", "EstimatedUnits", "Units", "UnitofMeasureCode", "UPCCode", "UnitCostEstimate");  
    
    /**
     * Has the same overtime and regular-time fields as the employee list, and also the starting
     * and ending hourmeter, odometer and other-meter readings and their derived usage values.
     */
    private static final List<String> equipment = Arrays.asList( "DefaultUnitCost", "ResourceEndDate", "EndingHourmeter", "EndingOdometer", "EndingOthermeter", "ResourceEndTime",  
       		"JournalEntry", "ResourceProjectNumberAccount", "ResourceCode", "ResourceStartDate", "StartingHourmeter", "StartingOdometer", "StartingOthermeter", "ResourceStartTime",  
       		"TotalCostOvertime", "TotalCostRegularTime", "TimeCostCode", "HoursUsed", "Mileage", "OtherMeterUsed", "TotalCost", "UnitCost", "UnitCostOvertime", "UnitCostRegularTime",
       		"EstimatedUnits", "Units", "OvertimeHours", "RegularTimeHours", "UnitofMeasureCode", "UPCCode");

    private static final List<String> contractors = Arrays.asList("DefaultUnitCost", "ResourceEndDate", "ResourceEndTime", "JournalEntry", "ResourceProjectNumberAccount",  
        		"ResourceCode", "ResourceStartDate", "ResourceStartTime", "TotalCost", "UnitCost", "EstimatedUnits", "Units",
        		"UnitofMeasureCode", "UPCCode");
	
	/**
	 * The type must not be null, because type.equals would then throw NullPointerException. A null
	 * or unknown property name returns false, since no list contains it. For example,
	 * (WorkOrder.class, "StatusCode") returns true, but (WorkOrderTask.class, "StatusCode")
	 * returns false because the tasks list has no such entry.
	 */
	public static boolean FieldAffectsOtherProperties(Class<? extends BusinessBase> type, String property)
	{
		boolean returnValue;
		// Uses equals and not isAssignableFrom, so a subclass of a listed type does not match and
		// falls through to the exception.
		if(type.equals(WorkOrder.class))
		{
			returnValue = work.contains(property);
		}
        else if(type.equals(WorkOrderTask.class)) 
        {
        	returnValue = tasks.contains(property);
        }
        else if(type.equals(Employee.class)) 
        {
        	returnValue = employee.contains(property);
        }
        else if(type.equals(Material.class)) 
        {
        	returnValue = materials.contains(property);
        }
        else if(type.equals(Fluid.class)) 
        {
        	returnValue = fluids.contains(property);
        }
        else if(type.equals(Equipment.class)) 
        {
        	returnValue = equipment.contains(property);
        }
        else if(type.equals(Contractor.class)) 
        {
        	returnValue = contractors.contains(property);
        }
        else
        {
        	// Reached for any type not listed above, including subclasses of listed types. Callers
        	// must pass one of the seven exact classes.
        	throw new RuntimeException("Unexpected type: " + type.getName());
        }
		return returnValue;
	}
}
