/*
 * Shows a coded field as two single-line boxes side by side: a fixed-width code box that opens a
 * WorkFlowPopup when tapped, and a read-only box for the matching type text. Picking an item fills
 * both boxes, and their text watchers write the code through SetCurrentValue and the type into the
 * property named by getTypePropertyForCode. MatchFieldToObject copies the object's values back
 * into the boxes with ignoreChanges raised so the watchers skip writing them again. For a
 * WorkOrder's CategoryCode the code is also kept as the session's active category code, which
 * OpenPopup checks before a category-dependent field may open its popup.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.IMetaCategoryDependantFields;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.work.CategoryCodedValue;
import com.solrerix.rest.work.CodedValue;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.validation.IValidate;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectorProvider;

public class FieldPropertyCodeTypeInputView extends FieldPropertyInputViewBase {

	@Inject MetaData _metaData;
	@Inject SessionVariables _sessionVariables;
	
	LinearLayout _layout;
	EditText _codeTextbox;
	EditText _typeTextbox;
	Class<? extends EditableBusinessBase> _parentType;
	
	OnClickListener code_Click = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			OpenPopup();
		}
	};
	

	private void OpenPopup()
	{
		IMetaCategoryDependantFields dependantFieldProvider = _metaData.GetFor(_parentType, IMetaCategoryDependantFields.class);
		// The popup opens when the parent type has no dependant-field metadata, when this property
		// is not in its category-dependant list, or when an active category code is set and
		// non-empty; otherwise a toast asks for a category first. For example, a dependant field
		// tapped while the active category code is "" shows the toast.
		if (dependantFieldProvider == null || (dependantFieldProvider.getCategoryDependantFields().contains(Property.getPropertyName()) == false) || (_sessionVariables.getActiveCategoryCode() != null && !_sessionVariables.getActiveCategoryCode().equals("")))
		{
			WorkFlowPopup popup = WorkFlowPopup.Show(_parentType, getContext(), this.Property.getPropertyName());
			popup.setOnSelectionHandler(new IWorkFlowPopupSelectionHandler() {	
				@Override
				public void ItemSelected(CodedValue selectedItem) {
					// Setting the code text fires code_textChanged and setting the type text fires
					// type_textChanged, so both values reach the business object before focus
					// returns to the code box.
					_codeTextbox.setText(selectedItem.getCodeValue());
					_typeTextbox.setText(selectedItem.getTypeValue());
					_codeTextbox.requestFocus();
				}
			});
		}
		else
			HelperMethods.LongToastShow(getContext(), "Category must be selected first");
	}
	
	public FieldPropertyCodeTypeInputView(Class<? extends EditableBusinessBase> parentType, Context context, FieldProperty property, BusinessBase businessObject, List<IValidate> validators) {
		super(context, property, businessObject, validators);
		((InjectorProvider)getContext().getApplicationContext()).getInjector().injectMembers(this);
		
		_parentType = parentType;
		_layout = new LinearLayout(context);
		_codeTextbox = new EditText(context);
		_codeTextbox.setSingleLine();
		// Not focusable, so no keyboard input is offered; a tap opens the popup instead.
		_codeTextbox.setFocusable(false);
		
		//circa 80dips
		int widthAsPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		_codeTextbox.setWidth(widthAsPixels);
		if (property.isReadOnly()) HelperMethods.MakeReadOnly(_codeTextbox);
		else _codeTextbox.setOnClickListener(code_Click);
		_layout.addView(_codeTextbox);

		
		_typeTextbox = new EditText(context);
		// Width 0 with weight 1 gives the type box all the row width left after the 80 dp code
		// box.
		LinearLayout.LayoutParams typeLayoutParams = new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		_typeTextbox.setLayoutParams(typeLayoutParams);
		_typeTextbox.setSingleLine();
		HelperMethods.MakeReadOnly(_typeTextbox);

		_layout.addView(_typeTextbox);
		
		_codeTextbox.addTextChangedListener(code_textChanged);
		_typeTextbox.addTextChangedListener(type_textChanged);
		
		this.addView(_layout);
	}
	
	TextWatcher code_textChanged = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			if (!ignoreChanges) {
				// Goes through the base class's field-type switch; for a WorkOrder's CategoryCode
				// the same text also becomes the session's active category.
				SetCurrentValue(_codeTextbox.getText().toString());
				if (_parentType.equals(WorkOrder.class) && Property.getPropertyName().equals("CategoryCode"))
					_sessionVariables.setActiveCategoryCode(_codeTextbox.getText().toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	TextWatcher type_textChanged = new TextWatcher(){
		// The type text captured just before an edit, passed to SetField as the value an undo
		// restores.
		String valueBefore;
		@Override
		public void afterTextChanged(Editable s) {
			// Writes to the companion type property rather than to Property itself.
			if (!ignoreChanges) SetField(_typeTextbox.getText().toString(), Property.getTypePropertyForCode(), valueBefore);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			valueBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	/**
	 * Raised by MatchFieldToObject while it fills the boxes, so both watchers skip writing back
	 * values that came from the object.
	 */
	boolean ignoreChanges = false;
	
	/**
	 * Paged lookup callbacks: an error shows its message as a toast, otherwise the items go to
	 * HandleLookupResult.
	 */
	IPagedCollectionResultHandler<CodedValue> match_DataReceived = new IPagedCollectionResultHandler<CodedValue>() {
		@Override
		public void resultReceived(PagedCollectionResult<CodedValue> result) {
			if (result.Error != null) 
				HelperMethods.LongToastShow(getContext(), result.Error.getMessage());
			else HandleLookupResult(result.Items);
		}
	};
	IPagedCollectionResultHandler<CategoryCodedValue> match_CategoryDataReceived = new IPagedCollectionResultHandler<CategoryCodedValue>() {
		@Override
		public void resultReceived(PagedCollectionResult<CategoryCodedValue> result) {
			if (result.Error != null) 
				HelperMethods.LongToastShow(getContext(), result.Error.getMessage());
			else 
			{
				// Copies the category items into a plain CodedValue list because an ArrayList of
				// CategoryCodedValue cannot be passed where an ArrayList of CodedValue is
				// expected.
				ArrayList<CodedValue> typedList = new ArrayList<CodedValue>();
				for (CodedValue ccv : result.Items) typedList.add(ccv);
				HandleLookupResult(typedList);
			}
		}
	};
	PagedBusinessFetchTask _task;
	
	/**
	 * Placeholder that HandleLookupResult looks for in the type box; it replaces the type text
	 * only while this text is shown.
	 */
	private final String LoadingText = "Acquiring...";

	
	public void MatchFieldToObject() {
		ignoreChanges = true;
		String value = GetCurrentValue(String.class);
		_codeTextbox.setText(value);
		if (_parentType.equals(WorkOrder.class) && Property.getPropertyName().equals("CategoryCode"))
			_sessionVariables.setActiveCategoryCode(value);
		// The type text comes straight from the object's companion property, not from a lookup.
		_typeTextbox.setText(this.BusinessObject.getString(Property.getTypePropertyForCode()));
		ignoreChanges = false;
	}
	public void HandleLookupResult(ArrayList<CodedValue> items)
	{
		// Only while the type box still shows LoadingText is it filled, so a type set in the
		// meantime is kept. The first item whose code matches the current code ignoring case wins,
		// so a stored "ab" matches an item coded "AB"; with no match the placeholder stays.
		Boolean TypeTextMatchesLoading = _typeTextbox.getText().toString().equals(LoadingText);
		if (TypeTextMatchesLoading)
		{
			String value = GetCurrentValue(String.class);
			for (CodedValue cv:items)
			{
				if (cv.getCodeValue().equalsIgnoreCase(value))
				{
					_typeTextbox.setText(cv.getTypeValue());
					return;
				}
			}
		}
	}
	/**
	 * Validators check the code box text only; the type box is never validated here.
	 */
	public String getValidatableValue() {
		return _codeTextbox.getText().toString();
	}
	

}
