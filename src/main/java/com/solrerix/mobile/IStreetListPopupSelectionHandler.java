/*
 * Callback for a street name picked from the street list popup.
 */
package com.solrerix.mobile;

import com.solrerix.rest.StreetName;

public interface IStreetListPopupSelectionHandler 
{
	void ItemSelected(StreetName selectedItem);
}
