// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

/** What IdentifyTask sends: the tapped geometry and the map view it was tapped in. */
public class IdentifyParameters {
	private Geometry _geometry;
	private SpatialReference _spatialReference;
	private Envelope _mapExtent;
	private int _tolerance;
	private int _dpi;
	private int _layerMode;
	private int _mapHeight;
	private int _mapWidth;

	public IdentifyParameters() {
	}

	public void setTolerance(int tolerance) { _tolerance = tolerance; }
	public void setDPI(int dpi) { _dpi = dpi; }
	public void setLayerMode(int layerMode) { _layerMode = layerMode; }
	public void setGeometry(Geometry geometry) { _geometry = geometry; }
	public void setSpatialReference(SpatialReference sr) { _spatialReference = sr; }
	public void setMapHeight(int height) { _mapHeight = height; }
	public void setMapWidth(int width) { _mapWidth = width; }
	public void setMapExtent(Envelope extent) { _mapExtent = extent; }

	public Geometry getGeometry() { return _geometry; }
	public SpatialReference getSpatialReference() { return _spatialReference; }
	public Envelope getMapExtent() { return _mapExtent; }
	public int getMapHeight() { return _mapHeight; }
	public int getMapWidth() { return _mapWidth; }
	public int getDPI() { return _dpi; }
	int getTolerance() { return _tolerance; }
	int getLayerMode() { return _layerMode; }
}
