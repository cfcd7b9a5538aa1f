/*
 * Fetches street names from the REST service one pager page at a time, together with their total
 * count, optionally filtered by a startswith prefix. Get and GetCount build the filter the same
 * way, so the count matches the listed items. GetAsync wraps both calls in a
 * PagedBusinessFetchTask that uses the captured pager and prefix.
 */
package com.solrerix.rest;

import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;

@Singleton
public class StreetNameFactory {

	RESTCommunicationHelper _restCommunicationHelper;

	@Inject
	public StreetNameFactory(RESTCommunicationHelper restCommunicationHelper) {
		_restCommunicationHelper = restCommunicationHelper;
	}

	/**
	 * Fetches one page of streets. A null or empty prefix drops the filter and lists every street;
	 * any other prefix is sent percent-encoded, so spaces and reserved characters stay part of it.
	 */
	public ArrayList<StreetName> Get(IDataPager pager, String startsWith) throws RESTCommunicationException {
		String path = "Street/";

		// equalsIgnoreCase("") only matches the empty string, so a whitespace prefix such as "  "
		// is still sent, encoded as %20%20.
		if (startsWith != null && !startsWith.equalsIgnoreCase("")) {
			path += "?startswith=" + Uri.encode(startsWith);
		}

		return this._restCommunicationHelper.GetMultiple(path, StreetName.class, pager);
	}

	public int GetCount(String startsWith) throws RESTCommunicationException {
		// $count asks for the number of matching streets instead of the streets themselves.
		String path = "Street/$count";

		if (startsWith != null && !startsWith.equalsIgnoreCase("")) {
			path += "?startswith=" + Uri.encode(startsWith);
		}

		return this._restCommunicationHelper.GetBodyAsInt(path, StreetName.class);
	}

	public PagedBusinessFetchTask<StreetName> GetAsync(final IDataPager pager, final String startsWith,
			IPagedCollectionResultHandler<StreetName> handler) {

		PagedBusinessFetchTask<StreetName> task = new PagedBusinessFetchTask<StreetName>(handler) {

			@Override
			protected ArrayList<StreetName> GetItems() throws Exception {
				return StreetNameFactory.this.Get(pager, startsWith);
			}

			@Override
			protected int GetCount() throws Exception {
				return StreetNameFactory.this.GetCount(startsWith);
			}

		};

		// The task is started before it is returned.
		task.execute();

		return task;
	}

}
