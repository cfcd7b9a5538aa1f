package com.solrerix.mobile.gis;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.map.InfoTemplate;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.logging.MessageLog;
import com.solrerix.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Map view that keeps a single GraphicsLayer for temporarily plotted results, stacked above the
 * map service layers. _details must be set before prepareGraphicsLayer or removeQueryLayers runs,
 * because both read _details.mapServices.size() as the count of map service layers.
 */
public class SolrerixMapView extends MapView{
	
	/**
	 * Plot type codes for addToGraphicsLayer. Any other value leaves the info template title and
	 * the "type" attribute unset.
	 */
	private static final int PLOT_ADDRESS = 2;
	private static final int PLOT_XY = 1;
	private GraphicsLayer _temporaryMapGraphics = null;
	public MapSetupDetails _details = null;

	public SolrerixMapView(Context context) {
		super(context);		
	}

	public SolrerixMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SolrerixMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SolrerixMapView(Context context, String mapUrl, String username,
			String password) {
		super(context, mapUrl, username, password);
	}
	
	/**
	 * Returns 0 when the layer has not been created yet or reports no IDs, so this can be called
	 * before prepareGraphicsLayer.
	 */
	public int getCountOfGraphics(){
		int count=0;
		int[] graphics = _temporaryMapGraphics == null ? null : _temporaryMapGraphics.getGraphicIDs();
		if(_temporaryMapGraphics ==null || graphics==null){
		}else{
			count = graphics.length;
		}
		return count;
	}
	
	/**
	 * Runs the query on the calling thread and plots only the first returned feature, in red.
	 * Returns true only once that graphic has been added. Any exception, such as an empty feature
	 * set, is caught and logged, and false is returned.
	 */
	public boolean startQueryTask(String url, String where) {
		String message = "";
		boolean returnValue=false;
		Query query = new Query();
		query.setWhere(where);
		query.setReturnGeometry(true);
		try {
			QueryTask queryTask = new QueryTask(url);
			FeatureSet featureSet = queryTask.execute(query);

			// The log text is built on both paths and is written in the finally block whether the
			// query succeeded or threw.
			message = message + "OK: Attributes - " + query.getWhere() + ", URL = "
					+ url;
			
			Graphic[] graphics = featureSet.getGraphics();
			Map<String, Object> fieldAliases = featureSet.getFieldAliases();
			// The string form of the alias values is used both as the template title and as the
			// "type" attribute, which createContent shows as the popup title.
			String fieldalias = fieldAliases.values().toString();
			// The display field value is cast to String, so a value of another type throws here
			// and goes to the catch.
			InfoTemplate infoTemplate = new InfoTemplate(fieldalias,
					(String) graphics[0].getAttributeValue(featureSet.getDisplayFieldName()));

			HashMap<String, Object> attrs = new HashMap<String, Object>();
			attrs.put("type", fieldalias);

			Symbol resultSymbol = null;
	        // The dimension picks the symbol: 0 is a marker, 1 a line, 2 a fill.
	        switch(graphics[0].getGeometry().getDimension()){
	        	case 0: //Point
	        		resultSymbol = new SimpleMarkerSymbol(Color.RED, 8, SimpleMarkerSymbol.STYLE.CIRCLE);
	        		break;
	        	case 1: //Polyline
	        		resultSymbol = new SimpleLineSymbol(Color.RED, 4);
	        		break;
	        	case 2: //Polygon
	        		resultSymbol = new SimpleFillSymbol(Color.RED);
	        		break;
	        }		
			
			Graphic gr = new Graphic(graphics[0].getGeometry(), resultSymbol,
					attrs, infoTemplate);
			_temporaryMapGraphics.addGraphic(gr);
			returnValue=true;
		} catch (Exception e) {
			message = message + "FAILURE: " + e.getMessage()
					+ ", Where - " + query.getWhere() + ", URL = " + url;
		} finally {
			MessageLog.Insert("QUERY TASK", message);
		}
		return returnValue;
	}
	
	
	/**
	 * Runs executeIdentifyTask on a FetchTask and delivers the list to the handler. The returned
	 * task has already been started.
	 */
	public static FetchTask<ArrayList<IdentifyResult>> ExecuteAsync(final IdentifyParameters params,final IdentifyTask identifyTask,IFetchTaskResultHandler<ArrayList<IdentifyResult>> handler) {
		FetchTask<ArrayList<IdentifyResult>> fetchTask = new FetchTask<ArrayList<IdentifyResult>>(handler) 
		{
			@Override
			protected ArrayList<IdentifyResult> Get()
					throws Exception 
			{		
				return executeIdentifyTask(params,identifyTask);
			}
		};
		fetchTask.execute();
		return fetchTask;
	}

	/**
	 * Runs the identify task with the given parameters, writes the outcome
	 * to the message log and returns the results as a list.
	 */
	public static ArrayList<IdentifyResult> executeIdentifyTask(IdentifyParameters params,IdentifyTask identifyTask) throws Exception {
		// If execute throws, the failure is logged and thrown on, so callers can tell it from no
		// hits.
		IdentifyResult[] results = null;
		ArrayList<IdentifyResult> identifyResults = new ArrayList<IdentifyResult>();
		int countOfResults = 0;
		String message = "";
		try {
			results = identifyTask.execute(params);
			countOfResults = results.length;
			message = message + "OK: Received IdentifyResults - " + countOfResults;
		} catch (Exception e) {
			message = message +"FAILURE: "+ e.getMessage();
			throw e;
		} finally {
			MessageLog.Insert("IDENTIFY", message);
		}
		// insert into identify result list
		if (results != null) {
			for(IdentifyResult ir: results)
			{
				identifyResults.add(ir);
			}
		}
		return identifyResults;
	}
	
	/**
	 * The flag is always added. The extent changes only when no usable envelope is given (null or
	 * zero height) and singleXY is true; otherwise the caller sets the extent later.
	 */
	public void plotUsingXY(double x, double y, Envelope envelope, boolean singleXY) {

		Point point = new Point(x,y);

		addToGraphicsLayer(point, "X = " + point.getX() + "\nY = " + point.getY(), PLOT_XY);
		
		if (envelope == null || envelope.getHeight() == 0) {
			// If the map extent was not given as a parameter, then the
			// map extent is based on the currently selected points only.
			// All currently selected points need to be shown on the map.
			if (singleXY){
				this.setExtent(zoomToGraphicsLayer());	
			}
		}
	}
	
	/* 
	 * The plotUsingAddress method geocodes the given address and adds the
	 * resulting location to the graphics layer. Returns false if the
	 * geocoding did not find a match.
	 */
	public boolean plotUsingAddress(String address,   String geocodingUrl, String streetNameFieldInLocator, String streetNameFieldInLocatorValue, Envelope envelope, boolean singleAddress) {

		// A null result means the address had no match, and nothing is plotted.
		LocatorGeocodeResult geocoderesult = GISHelperMethods.addressToLocation(address,getSpatialReference(),geocodingUrl,streetNameFieldInLocator,streetNameFieldInLocatorValue);
        
        if (geocoderesult == null) {

            return false;
        }
        
		Point point = geocoderesult.getLocation();			
			
		addToGraphicsLayer(point, address, PLOT_ADDRESS);

		if (envelope == null || envelope.getHeight() == 0) {
			// If the map extent was not given as a parameter, then the
			// map extent is based on the currently selected points only.
			// All currently selected points need to be shown on the map.
			if (singleAddress){
				this.setExtent(zoomToGraphicsLayer());	
			}			
		}
		return true;		
	}
	
	/*
	 * The zoomToGraphicsLayer method goes through all graphics in the
	 * graphics layer to find the xmin, xmax, ymin, ymax values, that is the
	 * boundary of the graphics, and returns that boundary expanded by a buffer.
	 */
	public Envelope zoomToGraphicsLayer() {
		// The extremes start inverted so the first envelope replaces them. An empty layer leaves
		// them untouched, so the returned envelope has its minimum above its maximum.
		double xmax = -Double.MAX_VALUE;
		double ymax = -Double.MAX_VALUE;
		double xmin = Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;

		// Points get this buffer twice: once around the point and once on the total. For a single
		// point at (1000, 2000), the result is X 900..1100 and Y 1900..2100.
		double bufferpointdistance = 50; // in map units

		// Get all graphic ids in the Graphics Layer.
		int[] graphicsid = _temporaryMapGraphics.getGraphicIDs();

		// Iterate through each ID
		for (int id : graphicsid) {
			// Get the Graphic
			Graphic gr = _temporaryMapGraphics.getGraphic(id);
			// Get the Graphic Geometry
			Envelope graphicEnvelope = new Envelope();

			// If the Geometry is a point do a unique calculation, otherwise query the envelope
			if (gr.getGeometry().getType() == Geometry.Type.POINT) {
				// Cast to point
				Point point = (Point) gr.getGeometry();

				// Expand the geometry (using the buffer) to make sure the point is rendered in the mapview
				graphicEnvelope.setXMax(point.getX() + bufferpointdistance);
				graphicEnvelope.setXMin(point.getX() - bufferpointdistance);
				graphicEnvelope.setYMax(point.getY() + bufferpointdistance);
				graphicEnvelope.setYMin(point.getY() - bufferpointdistance);
			}
			else {
				// Query for the graphic envelope
				gr.getGeometry().queryEnvelope(graphicEnvelope);
			}

			// Set the extent maximum/minimum coordinates if the current 
            //coordinates are both greater or lesser than the previous
			if (graphicEnvelope.getXMax() > xmax) {
				xmax = graphicEnvelope.getXMax();
			}
			if (graphicEnvelope.getXMin() < xmin) {
				xmin = graphicEnvelope.getXMin();
			}
			if (graphicEnvelope.getYMax() > ymax) {
				ymax = graphicEnvelope.getYMax();
			}
			if (graphicEnvelope.getYMin() < ymin) {
				ymin = graphicEnvelope.getYMin();
			}

		}

		// Create a new envelope for the total graphic layer extent.
		Envelope envelope = new Envelope();
		{
			// Expand the geometry (using the buffer) to make sure the geometry are rendered in the mapview
			envelope.setXMax(xmax+bufferpointdistance);
			envelope.setXMin(xmin-bufferpointdistance);
			envelope.setYMax(ymax+bufferpointdistance);
			envelope.setYMin(ymin-bufferpointdistance);
		}

		return envelope;
	}
	/*
	 * The createContent method builds the popup content: either the X/Y
	 * coordinates of the given point, or the type and info template content
	 * of the given graphic.
	 */
	public View createContent(Context context, InfoTemplate infoTemplate, Graphic gr, Point pt) {
		// If the Point is a selected location from the user on the Map then display
		// the coordinates of the selected location
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (pt != null) {
			// TextView of "Location"
			TextView txtPtTitle = new TextView(context);
			txtPtTitle.setText("Location");

			// TextView of X, Y
			TextView txtPtCoords = new TextView(context);
			txtPtCoords.setText("X = " + pt.getX() + "\nY = " + pt.getY());

			layout.addView(txtPtTitle);
			layout.addView(txtPtCoords);			
		}
		else {
			// Otherwise display the graphic's type and content
			TextView txtTitle = new TextView(context);
			// The "" + prefix turns a missing "type" into the text "null" instead of throwing.
			txtTitle.setText(""+(String) gr.getAttributeValue("type"));

			TextView txtContent = new TextView(context);
			txtContent.setText(""+gr.getInfoTemplate().getContent(gr));

			layout.addView(txtTitle);
			layout.addView(txtContent);
		}	        
		return layout;
	}
	/*
	 * Returns the first graphic of the graphics layer near the touched
	 * screen position, or null if there is none.
	 * @param x: The x-coordinate of the touch on the screen
	 * @param y: The y-coordinate of the touch on the screen
	 */

	public Graphic showGraphicTemplate(float x, float y) {
		// based on touch event, get graphic ids use distance of 15 pixels
		int[] ids = _temporaryMapGraphics.getGraphicIDs(x, y, 15, 1);		
		// An empty array means no graphic lies within 15 pixels of the touch.
		if (ids.length == 0) {
			return null;
		}
		Graphic gr = _temporaryMapGraphics.getGraphic(ids[0]);
		return gr;							
	}
	/*
	 * Removes the layers that were added on top of the map service layers
	 * (those beyond the count of the mapServices list).
	 */ 
	 public void removeQueryLayers() {
		 if (_temporaryMapGraphics != null && _temporaryMapGraphics.getGraphicIDs() != null) {
			for (int x = this.getLayers().length - 1; x >= _details.mapServices.size(); x--)
			{	
				this.removeLayer(x);
			}
		}
	}
	
	/*
	 * Creates the graphics layer and adds it to the map, or clears the
	 * existing one and adds it back if only the map service layers are left.
	 */
	public void prepareGraphicsLayer() {
		//Get the graphics layer to add to the map
		if (_temporaryMapGraphics == null) {
			// On the first call the layer is created and added on top of whatever layers already
			// exist.
			_temporaryMapGraphics = new GraphicsLayer();
			this.addLayer(_temporaryMapGraphics);	
		}
		else if (_temporaryMapGraphics.getGraphicIDs() != null) {
			 // The same layer object is reused, so every other method keeps referring to the layer
			 // that is on the map.
			 _temporaryMapGraphics.removeAll();
			 // Then need to add the graphics layer if there are no 
             //other layers than the basemaps
			 if (this.getLayers().length == _details.mapServices.size())
				 this.addLayer(_temporaryMapGraphics);
		}
	}
	
	// Show the map
	public void showMapGraphics(){
		// A single graphic uses the buffered zoom, because a lone point's own envelope has no size
		// to expand. Several graphics' combined extent grows by 20% per side; for example, a width
		// of 1000 becomes 1400. With no graphics the extent stays as it is.
		if(getCountOfGraphics()==1){
			this.setExtent(zoomToGraphicsLayer());
		}else if(getCountOfGraphics()>1){
			this.setExtent(expand(findLayerExtent(),.2));	
		}
	}
	
	/* 
	 * The addToGraphicsLayer method adds the given point to the graphics layer
	 * using the flag drawable as its symbol, with an info template and a
	 * "type" attribute describing whether it is a point or an address.
	 */
	
	private void addToGraphicsLayer(Point point, String label, int plotType) {
		// Every plotted location uses the flag drawable, whatever the plot type.
		PictureMarkerSymbol pictureMarker = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.flag));
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		InfoTemplate infoTemplate = new InfoTemplate();
		infoTemplate.setContentTemplate(label);

		if ( plotType == PLOT_ADDRESS ) {
			infoTemplate.setTitleTemplate("Address");					
			attrs.put("type", "Address");
		} 
		else if (plotType == PLOT_XY)
		{
			infoTemplate.setTitleTemplate("Point");					
			attrs.put("type", "Point");
		}

		Graphic gr = new Graphic(point, pictureMarker, attrs, infoTemplate);
		_temporaryMapGraphics.addGraphic(gr);
	}
	
	/*
	 * Returns a new envelope grown on every side by the given factor of the
	 * envelope's width and height.
	 */
	private Envelope expand(Envelope envelope, double factor){
		// Each side moves out by the factor times the full width or height. For X 0..100, Y 0..50
		// and a factor of .2, the result is X -20..120, Y -10..60.
		double width = envelope.getWidth();
		double height = envelope.getHeight();
		envelope = new Envelope(
			envelope.getXMin() - factor * width, 
			envelope.getYMin() - factor * height,
			envelope.getXMax() + factor * width,
			envelope.getYMax() + factor * height);
		return envelope;
		
	}
	/*
	 * Computes the extent of the graphics layer by combining the envelopes
	 * of all graphics in it.
	 */
	private Envelope findLayerExtent(){
		// Unlike zoomToGraphicsLayer, no buffer is added, so a single point yields a zero-size
		// envelope.
		int[] graphicIDs = _temporaryMapGraphics.getGraphicIDs();
		double xmax = -Double.MAX_VALUE;
		double ymax = -Double.MAX_VALUE;
		double xmin = Double.MAX_VALUE;
		double ymin = Double.MAX_VALUE;
		Envelope envelope = new Envelope();
		for(int id:graphicIDs){
			Graphic gr = _temporaryMapGraphics.getGraphic(id);
			gr.getGeometry().queryEnvelope(envelope);
			Double x1 = envelope.getLowerLeft().getX();
			Double y1 = envelope.getLowerLeft().getY();
			Double x2 = envelope.getUpperRight().getX();
			Double y2 = envelope.getUpperRight().getY();
			if(x1<xmin) xmin = x1;
			if(y1<ymin) ymin = y1;
			if(x2>xmax) xmax = x2;
			if(y2>ymax) ymax = y2;
		}
		// The envelope used as scratch by queryEnvelope is overwritten with the combined bounds.
		envelope.setCoords(xmin, ymin, xmax, ymax);
		return envelope;
	}
	
	
	
	
}
