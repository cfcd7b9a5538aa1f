/*
 * Maps domain classes to their metadata objects through one static table filled at class load.
 * getForType looks up the exact Class it is given and returns the stored metadata object, or null
 * when that class has no entry. Callers get back a plain Object and must check which metadata
 * interfaces it implements before using it. Each metadata object is created once and shared by
 * every lookup.
 */
package com.solrerix.mobile.uimeta;

import com.google.inject.Singleton;
import com.solrerix.logging.MessageLogEntry;
import com.solrerix.mobile.gis.business.MapDetails;
import com.solrerix.rest.IUIMetaProvider;
import com.solrerix.rest.ModuleFilter;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.StreetName;
import com.solrerix.rest.work.CategoryCodedValue;
import com.solrerix.rest.work.CodedValue;
import com.solrerix.rest.work.CommentLightWeight;
import com.solrerix.rest.work.Contractor;
import com.solrerix.rest.work.Employee;
import com.solrerix.rest.work.Equipment;
import com.solrerix.rest.work.Fluid;
import com.solrerix.rest.work.GenericAssetLookup;
import com.solrerix.rest.work.Material;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderAsset;
import com.solrerix.rest.work.WorkOrderCheckList;
import com.solrerix.rest.work.WorkOrderEvent;
import com.solrerix.rest.work.WorkOrderLocation;
import com.solrerix.rest.work.WorkOrderTask;

import java.util.HashMap;

/**
 * The table is static, so every instance of this class, however many are made, reads the same
 * mappings.
 */
@Singleton
public class UIMetaProvider implements IUIMetaProvider {
	
	/**
	 * There are twenty entries, each keyed by the exact Class object, and none of them stores a
	 * null value.
	 */
	private static final HashMap<Class<?>, Object> _cache = new HashMap<Class<?>, Object>();
	static {
		_cache.put(CategoryCodedValue.class, new CategoryCodedValueUIMeta());
		_cache.put(CodedValue.class, new CodedValueUIMeta());
		_cache.put(Contractor.class, new ContractorUIMeta());
		_cache.put(CommentLightWeight.class, new CommentLightWeightUIMeta());
		_cache.put(Employee.class, new EmployeeUIMeta());
		_cache.put(Equipment.class, new EquipmentUIMeta());
		_cache.put(Fluid.class, new FluidUIMeta());
		_cache.put(Material.class, new MaterialUIMeta());
		_cache.put(ModuleFilter.class, new ModuleFilterUIMeta());
		_cache.put(StreetName.class, new StreetNameUIMeta());
		_cache.put(WorkOrderAsset.class, new WorkOrderAssetUIMeta());
		_cache.put(WorkOrderCheckList.class, new WorkOrderCheckListUIMeta());
		_cache.put(WorkOrderEvent.class, new WorkOrderEventUIMeta());
		_cache.put(WorkOrderLocation.class, new WorkOrderLocationUIMeta());
		_cache.put(WorkOrderTask.class, new WorkOrderTaskUIMeta());
		_cache.put(WorkOrder.class, new WorkOrderUIMeta());
		_cache.put(RESTClient.class, new RESTClientUIMeta());
		_cache.put(MessageLogEntry.class, new MessageLogEntryUIMeta());
		_cache.put(MapDetails.class, new MapDetailsUIMeta());
		_cache.put(GenericAssetLookup.class, new GenericAssetLookupUIMeta());
	}
	
	@Override
	public Object getForType(Class<?> clazz) {
		// Lookup is by the exact class, so a subclass of a mapped type finds no entry and gets
		// null. Since no stored value is null, this ternary gives the same result as a plain get.
		return _cache.containsKey(clazz) ? _cache.get(clazz) : null;
	}
}
