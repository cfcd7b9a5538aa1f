/*
 * Provides the input view for a field that links a work-order asset. A non-focusable single-line
 * box shows a common ID, and tapping it opens GenericAssetListPopup for the asset's category code.
 * A selection stores its integer Value1 as the field value through the base SetCurrentValue and
 * shows its Value2. MatchFieldToObject shows that picked ID once any pick has been made, otherwise
 * the asset's getAssetCommonID1. The context must be an InjectorProvider and the business object a
 * WorkOrderAsset.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.inject.Inject;
import com.solrerix.IActionT;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.work.GenericAssetLookup;
import com.solrerix.rest.work.GenericAssetLookupFactory;
import com.solrerix.rest.work.WorkOrderAsset;
import com.solrerix.validation.IValidate;

import java.util.List;

import roboguice.inject.InjectorProvider;

public class FieldPropertyAssetLinkingView extends FieldPropertyInputViewBase {

    @Inject GenericAssetLookupFactory  _genericAssetLookupFactory;
    boolean _ignoreChanges = false;
    private EditText _inputField;
    private int _lastSelectedLinkingID;
    private String _lastSelectedCommonID;
    /**
     * Set true by the first selection and never reset here.
     */
    private boolean _valueHasChangedSinceInitialBind;

    public FieldPropertyAssetLinkingView(Context contextActivity, FieldProperty fieldProperty, BusinessBase businessObject, List<IValidate> validators) {

        super( contextActivity, fieldProperty, businessObject, validators);
        ((InjectorProvider)contextActivity).getInjector().injectMembers(this);

        _inputField = new EditText(contextActivity);
        _inputField.setSingleLine();
		// Not focusable, so the box can't be typed into; a value comes only from the picker.
		_inputField.setFocusable(false);
        this.addView(_inputField);
        
        // Read-only fields get no click listener, so the picker never opens for them.
        if (fieldProperty.isReadOnly())
            HelperMethods.MakeReadOnly(_inputField);
        else
        {
            _inputField.setOnClickListener(field_Click);
        }
    }
    
    View.OnClickListener field_Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String catCode = GetAsset().getCategoryCode();
            // Without a category there is nothing to filter by, so the user is told and no popup
            // opens.
            if( catCode == null || catCode.equals("") ) {
                HelperMethods.LongToastShow(getContext(), "Category must be selected first");
                return;
            }
            GenericAssetListPopup popup = GenericAssetListPopup.Show(getContext(), catCode, _genericAssetLookupFactory);
            popup.setOnSelectionHandler(new IActionT<GenericAssetLookup>(){
                @Override
                public void Do(GenericAssetLookup selectedItem) {
                	// Value1 must hold an integer string, or parseInt throws
                	// NumberFormatException.
                	_lastSelectedLinkingID = Integer.parseInt(selectedItem.getValue1());
                	_lastSelectedCommonID = selectedItem.getValue2();
                    _inputField.setText(_lastSelectedCommonID);
                    _inputField.requestFocus();
                    FieldPropertyAssetLinkingView.super.SetCurrentValue(_lastSelectedLinkingID);
                    _valueHasChangedSinceInitialBind = true;
                }
            });
        }
    };

    @Override
    public String getValidatableValue() {
        // Validates the asset's linking ID as text, for example "42".
        return String.valueOf(GetAsset().getAssetLinkingID());
    }

    @Override
    public void MatchFieldToObject() {

        _ignoreChanges = true;
        
        if (_valueHasChangedSinceInitialBind) {
        	// show the common ID of the last selected asset
        	_inputField.setText(_lastSelectedCommonID);
        } else {
        	WorkOrderAsset asset = GetAsset();
        	_inputField.setText(asset.getAssetCommonID1());
        }
        
        _ignoreChanges = false;
    }
    
    private WorkOrderAsset GetAsset() {
        // Throws ClassCastException if the bound object is not a WorkOrderAsset.
        return (WorkOrderAsset) BusinessObject;
    }
}
