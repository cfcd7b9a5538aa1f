/*
 * Builds a MapSetupDetails through a chain of asynchronous callbacks and hands it to the caller's
 * handler. It fetches all map setups and the default setup, then picks one setup's auto number. It
 * then fetches that setup's services and each linked map service. Failures are reported to the
 * handler at the step where they happen. The singleton's _isRetrying flag is shared by every call,
 * and success is only delivered once all the map services have arrived.
 */
package com.solrerix.mobile.gis;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.mobile.HelperMethods;
import com.solrerix.mobile.gis.business.MapSettings;
import com.solrerix.rest.gis.MapService;
import com.solrerix.rest.gis.MapServiceFactory;
import com.solrerix.rest.gis.MapSetup;
import com.solrerix.rest.gis.MapSetupFactory;
import com.solrerix.rest.gis.MapSetupService;
import com.solrerix.rest.gis.MapSetupServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@Singleton
public class MapSetupDetailsFactory {
	@Inject MapSetupFactory _mapSetupFactory;
	@Inject MapSetupServiceFactory _mapSetupServiceFactory;
	@Inject MapServiceFactory _mapServiceFactory;
	/**
	 * Set to false at the start of GetAllFor and again in OnSuccessfulGetAll, and set to true only
	 * while the single retry of GetAllAsync is outstanding.
	 */
	private boolean _isRetrying = false;
	
	public void GetAllFor(final Context context, final MapSettings preferences, final IFetchTaskResultHandler<MapSetupDetails> handler) {
		_isRetrying=false;
		_mapSetupFactory.GetAllAsync(new IFetchTaskResultHandler<ArrayList<MapSetup>>() {
			@Override
			public void resultReceived(FetchTaskResult<ArrayList<MapSetup>> results) {
				
				// An error or an empty list triggers one more GetAllAsync, and only when
				// _isRetrying is still false.
				if(results.Error!=null || results.Value.size()==0)//retrying because of an error or no records
				{
					if(!_isRetrying)
					{
						_isRetrying =true;
						_mapSetupFactory.GetAllAsync(new IFetchTaskResultHandler<ArrayList<MapSetup>>() {
							@Override
							public void resultReceived(FetchTaskResult<ArrayList<MapSetup>> results) 
							{
								if (results.Error == null && results.Value.size()!=0) 
								{
									OnSuccessfulGetAll(context,preferences, handler, results);
								}
								else{
									// A failed retry reports only the retry's Error and leaves
									// Value unset; after an empty list with no error, Error is
									// null too.
									FetchTaskResult<MapSetupDetails> fetchTaskResult = new FetchTaskResult<MapSetupDetails>();
									fetchTaskResult.Error = results.Error;
									handler.resultReceived(fetchTaskResult);
								}
							}
						});
					}
				}
				else{
					OnSuccessfulGetAll(context,preferences, handler, results);
				}
			}
		});
	}

	private void OnSuccessfulGetAll(final Context context, final MapSettings preferences, final IFetchTaskResultHandler<MapSetupDetails> handler, FetchTaskResult<ArrayList<MapSetup>> results){
		
		// details is captured by every nested callback below and filled in step by step before it
		// reaches the handler.
		final MapSetupDetails details = new MapSetupDetails();
		_isRetrying = false;
		
		details.mapSetups = results.Value;
		//Create a list of map setup names
		details.mapSetupNames = new ArrayList<String>();	
		
		_mapSetupFactory.GetDefaultAsync(new IFetchTaskResultHandler<MapSetup>() {
			@Override
			public void resultReceived(FetchTaskResult<MapSetup> results) {
				
				// Stays 0 if no setup's name matches the default's name and no preferred setup is
				// chosen.
				int mapSetupServiceIDToFetch=0;
				MapSetup defaultMapSetup;	
				
				if(results.Value != null)
					defaultMapSetup = results.Value;
				else
				{
					HelperMethods.LongToastShow(context, "A default map could not be found.");
					// get(0) cannot fail here, because OnSuccessfulGetAll is reached only with a
					// non-empty list.
					defaultMapSetup = details.mapSetups.get(0);
				}
			
			    // Names keep the list's order; if several setups share the default's name, the
			    // last one's auto number wins.
			    for (MapSetup mapset : details.mapSetups) {
			    	details.mapSetupNames.add(mapset.getName());
			    	if (defaultMapSetup.getName().equals(mapset.getName())) {
			    		details.defaultMapSetupName = mapset.getName();
			    		mapSetupServiceIDToFetch = mapset.getAutoNumber();
			    	}
			    }
			    
				// Unless the default map is forced, the first setup whose name equals the selected
				// preference replaces the default's id.
				for (MapSetup mapSetup : details.mapSetups) {
					if (preferences.getShouldUseDefaultMap())
						break;
					if (mapSetup.getName().equals(preferences.getSelectedMapService())) {
						mapSetupServiceIDToFetch = mapSetup.getAutoNumber();
						break;
					}
				}


			    // A link of -1 on the chosen setup stops the chain: the partly filled details and
			    // an AdditionalInfo message go to the handler, and no services are fetched.
			    for (MapSetup mapset : details.mapSetups) {
			    	if (mapset.getAutoNumber() != mapSetupServiceIDToFetch){
			    		continue;	
			    	}
			    	int workService = mapset.getLinkToMapServiceForWork();
			    	if (workService != -1) {
			    		details.linkToMapServiceForWork = workService;
					}
			    	else {
			    		FetchTaskResult<MapSetupDetails> detailResults = new FetchTaskResult<MapSetupDetails>();
				    	detailResults.Error = results.Error;					
						detailResults.Value = details;
						detailResults.AdditionalInfo = "The Link To Map Service For Work is not defined. Cannot load map at this time.";
						handler.resultReceived(detailResults);  
						return;
			    	}
			    	details.geocodingServiceUrl = mapset.getGeocodingServiceUrlOrDefault();
			    	details.currentMapSetupName = mapset.getName();
			    	details.mapSetupID = mapset.getAutoNumber();
			    }
			    
			    _mapSetupServiceFactory.GetAllAsync(mapSetupServiceIDToFetch, new IFetchTaskResultHandler<ArrayList<MapSetupService>>() {
			    	@Override
			    	public void resultReceived(FetchTaskResult<ArrayList<MapSetupService>> results) {
						if(results.Error!=null){
							FetchTaskResult<MapSetupDetails> detailResults = new FetchTaskResult<MapSetupDetails>();
					    	detailResults.Error = results.Error;					
							detailResults.Value = details;
							handler.resultReceived(detailResults);  
							return;
						}
						details.mapSetupServices = results.Value;						
						// Completion is detected by comparing the collected map services against
						// this count.
						final int mapServiceToFetch = details.mapSetupServices.size();
						if(mapServiceToFetch==0)
						{
							FetchTaskResult<MapSetupDetails> detailResults = new FetchTaskResult<MapSetupDetails>();
					    	detailResults.Error = new Exception("No setup services found.");
							detailResults.Value = details;
							handler.resultReceived(detailResults);  
							return;
						}
						// Only the first failing service reaches the handler.
						final boolean[] failed = new boolean[1];
						// Callbacks may arrive in any order, which is why the list is sorted at
						// the end. After an error that service is never added, so the count is not
						// reached and success is not reported.
						for(MapSetupService mapSetupService : details.mapSetupServices){
							_mapServiceFactory.GetExistingAsync(mapSetupService.getServiceId(), new IFetchTaskResultHandler<MapService>() {
								@Override
								public void resultReceived(FetchTaskResult<MapService> results) {
									if(results.Error!=null){
										if(failed[0]) return;
										failed[0] = true;
										FetchTaskResult<MapSetupDetails> detailResults = new FetchTaskResult<MapSetupDetails>();
								    	detailResults.Error = results.Error;					
										detailResults.Value = details;
										handler.resultReceived(detailResults);  
										return;
									}
									details.mapServices.add(results.Value);
									if(details.mapServices.size()==mapServiceToFetch){
							            //sort the mapservies based on Order
							            Collections.sort(details.mapServices, new Comparator<MapService>() {
								            @Override
								            public int compare(MapService ms1, MapService ms2) {
								                // Sorts ascending by order; for example, services
								                // arriving with orders 2, 0, 1 end up as 0, 1, 2.
								                return (ms1.getOrder()>  ms2.getOrder() ? 1 : (ms1.getOrder() ==  ms2.getOrder() ? 0 : -1));
								            }
							            });						
										// The success result leaves Error unset, so callers can
										// tell it apart from the error results above.
										FetchTaskResult<MapSetupDetails> detailResults = new FetchTaskResult<MapSetupDetails>();
										detailResults.Value = details;
										handler.resultReceived(detailResults);
									}
								}
							});							
						}
					}		
				});		    
			}	
		});		
	}	
}
