/*
 * Watches an editable business object for value changes. When a changed property has an input
 * field in the list and is flagged as affecting other properties, a background server check for
 * related changes is started. The result arrives in changes_received, which refreshes and marks
 * the fields of server-reported properties, except properties the user changed while the call was
 * running. Those local edits are kept in _changesWhileCallInProgress and loaded back onto the
 * object afterwards. Init has to run first, because it sets both the field list and the change
 * handler.
 */
package com.solrerix.mobile;

import android.content.Context;

import com.google.inject.Inject;
import com.solrerix.IPredicate;
import com.solrerix.Linq;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.logging.MessageLog;
import com.solrerix.rest.BusinessBase.PropertyChangedArgs;
import com.solrerix.rest.BusinessBase.ValueChangedHandler;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.translation.RESTCallResult;

import java.util.ArrayList;

public class FormBehavior_AffectsOtherProperties 
{
	private EditableBusinessBase _businessObject;
	
	public void Init(ArrayList<FieldPropertyInputViewBase> fields, EditableBusinessBase businessObject)
	{
		_fields = fields;
		Bind(businessObject);
	}
	
	private void Bind(EditableBusinessBase businessObject) 
	{
		_businessObject = businessObject;
		_businessObject.addValueChangedHandler(valueChanged);
	}	
	
	/**
	 * Used only for the toast messages in changes_received, so it must be set before a result
	 * arrives.
	 */
	@Inject Context context;
	
	private ArrayList<FieldPropertyInputViewBase> _fields;	
	private FetchTask<RESTCallResult<ArrayList<PropertyChangedArgs>>> _task;
	/**
	 * Holds changes recorded while _task is non-null, to be replayed onto the object after the
	 * server answers. The list is cleared on either error path, when a new call replaces a running
	 * one, and after the replay.
	 */
	private ArrayList<PropertyChangedArgs> _changesWhileCallInProgress = new ArrayList<PropertyChangedArgs>();
	
	private ValueChangedHandler valueChanged = new ValueChangedHandler() {
		
		@Override
		public void OnValueChanged(PropertyChangedArgs args) 
		{
			// Only the property name is matched here (checkTypes is false), so a change with no
			// field in the list never triggers a call.
			FieldPropertyInputViewBase matchingField = GetInputFromProperty(args.Property, false);
						
			// A change that starts a new call is recorded here too if an earlier call is still
			// running, but CallBackToServer then clears the list, so that entry is dropped.
			if(CallInProgress()) 
				_changesWhileCallInProgress.add(args);	
			
			if (matchingField != null)
			{
				if (AffectsOtherPropertiesProvider.FieldAffectsOtherProperties(_businessObject.getClass(), args.Property))
				{
					CallBackToServer(args.Property);				
				}
			}
			
		}
	};
	
	IFetchTaskResultHandler<RESTCallResult<ArrayList<PropertyChangedArgs>>> changes_received = 
			new IFetchTaskResultHandler<RESTCallResult<ArrayList<PropertyChangedArgs>>>() 			
	{
		
		@Override
		public void resultReceived(FetchTaskResult<RESTCallResult<ArrayList<PropertyChangedArgs>>> result) 
		{			
			// Cleared first, so CallInProgress returns false from here on, on the error paths as
			// well.
			_task = null;

			if (result.Error != null)
			{				
				HelperMethods.LongToastShow(context, "There was an error checking associated fields. See log for details.");
				MessageLog.Insert("Check Associated", result.Error);
				_changesWhileCallInProgress.clear();
				return;
			}
				
			if (!result.Value.isSuccess())
			{
				HelperMethods.LongToastShow(context, "There was an error checking associated fields.");
				_changesWhileCallInProgress.clear();
				return;
			}
			
			// Example: the server reports A and B, and the user edited B during the call. Only A's
			// field is refreshed and marked here, and B gets the user's value back in the next
			// step.
			ArrayList<PropertyChangedArgs> changesThatWereNotModifiedLocally = Linq.Where(result.Value.Content, new IPredicate<PropertyChangedArgs>() {
				@Override
				public boolean Evaluate(final PropertyChangedArgs newValue) 
				{
					return !Linq.Contains(_changesWhileCallInProgress, new IPredicate<PropertyChangedArgs>(){

						@Override
						public boolean Evaluate(PropertyChangedArgs changeWhileCallingProgress) 
						{
							return newValue.Property.equals(changeWhileCallingProgress.Property);
						}						
					});
				}				
			});
							
			UpdateUIWithChanges(changesThatWereNotModifiedLocally, true);
			
			ApplyManuallySetValuesWhileCallWasInProgress();
		}	
	};
	


	private FieldPropertyInputViewBase GetInputFromProperty(final String property, final boolean checkTypes) {
		return Linq.FirstOrNull(_fields, new IPredicate<FieldPropertyInputViewBase>() {
			
			@Override
			public boolean Evaluate(FieldPropertyInputViewBase item) 
			{
				// Matches case-insensitively on the property name, or, when checkTypes is set,
				// also on getTypePropertyForCode. This lets server changes reach a field through
				// either name.
				if (item != null 
					&& item.Property != null 
					&& ( 
						(item.Property.getPropertyName() != null && item.Property.getPropertyName().equalsIgnoreCase(property)) 
						|| (checkTypes && item.Property.getTypePropertyForCode() != null && item.Property.getTypePropertyForCode().equalsIgnoreCase(property))
					))
					return true;
				
				return false;
			}
		});
	}
	
	private void CallBackToServer(final String triggeringProperty) 
	{	
		// Only one call is tracked at a time. A running call is cancelled and the local changes
		// recorded during it are dropped.
		if (_task != null)
		{
			_task.cancel(true);
			_changesWhileCallInProgress.clear();
		}
		
		_task = new FetchTask<RESTCallResult<ArrayList<PropertyChangedArgs>>>(changes_received)
		{
			@Override
			protected RESTCallResult<ArrayList<PropertyChangedArgs>> Get() 
					throws Exception {
				return _businessObject.CheckForRelationalChanges(triggeringProperty);
			}
			
		};
		
		_task.execute();
	}	
	
	private boolean CallInProgress()
	{
		return _task != null;
	}
	
	private void UpdateUIWithChanges(ArrayList<PropertyChangedArgs> args, boolean denoteChange)
	{
		ArrayList<FieldPropertyInputViewBase> fieldsUpdated = new ArrayList<FieldPropertyInputViewBase>();
		
		for(PropertyChangedArgs change : args)
		{
			FieldPropertyInputViewBase field = GetInputFromProperty(change.Property, true);
			// A field matched by several changes is refreshed only once, and a change with no
			// matching field is skipped.
			if (!fieldsUpdated.contains(field) &&
				field != null)
			{
				field.MatchFieldToObject();
				if (denoteChange) field.DenoteInjectedChanged();
				fieldsUpdated.add(field);
			}
		}		
	}
	
	private void ApplyManuallySetValuesWhileCallWasInProgress() {
		// Writes each recorded local value back onto the object, then refreshes those fields
		// without the injected-change marker.
		for(PropertyChangedArgs change : _changesWhileCallInProgress)
			_businessObject.loadPropertyValue(change.Property, change.NewValue);
		
		UpdateUIWithChanges(_changesWhileCallInProgress, false);
			
		_changesWhileCallInProgress.clear();
	}	
}
