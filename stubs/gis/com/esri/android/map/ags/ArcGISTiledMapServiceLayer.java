// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map.ags;

/**
 * A cached (tiled) map service. It loads the service description (request and answer: see
 * ServiceLayer); the stand-in fetches and draws no tiles.
 */
public class ArcGISTiledMapServiceLayer extends ServiceLayer {

	public ArcGISTiledMapServiceLayer(String url) {
		super(url);
	}
}
