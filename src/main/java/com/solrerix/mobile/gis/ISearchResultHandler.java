package com.solrerix.mobile.gis;

import com.esri.core.geometry.Envelope;

//Interface that allows access to ShowExtent from outside the class
public interface ISearchResultHandler {
	public void showExtent(Envelope extent);
}
