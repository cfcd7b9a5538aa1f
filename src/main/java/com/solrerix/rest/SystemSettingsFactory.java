package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.ClearableClientCache;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.IFetchTaskResultHandler;

@Singleton
public class SystemSettingsFactory
{

	/**
	 * Static, so all factory instances share one settings object until the cache is cleared.
	 */
	private static final ClearableClientCache<SystemSettings> _cache = new ClearableClientCache<SystemSettings>();

	RESTCommunicationHelper _restCommunicationHelper;

	@Inject
	public SystemSettingsFactory(RESTCommunicationHelper restCommunicationHelper)
	{
		_restCommunicationHelper = restCommunicationHelper;
	}

	private String GetValueFor(String settingName) throws RESTCommunicationException
	{
		return _restCommunicationHelper.GetBodyAsString(settingName, SystemSettings.class);
	}

	public SystemSettings Get() throws RESTCommunicationException
	{
		// Loaded once per cache lifetime, with one request per setting. The settings are cached
		// only once all are read, so a failed load is tried again by the next call.
		if (_cache.Cache == null)
		{
			SystemSettings settings = new SystemSettings();

			try
			{
				// A non-numeric WKID becomes null. MaxDocSizeForUploadInternal has no such catch,
				// so a bad value there throws NumberFormatException.
				settings.OperationalWKID = Integer.parseInt(GetValueFor("OperationalWKID"));
			}
			catch (NumberFormatException e)
			{
				settings.OperationalWKID = null;
			}

			settings.StreetNameFieldInLocator = GetValueFor("StreetNameFieldInLocator");
			settings.GeometryService = GetValueFor("GeometryService");
			settings.MaxDocSizeForUploadInternal = Integer.parseInt(GetValueFor("MaxDocSizeForUploadInternal"));
			_cache.Cache = settings;
		}

		return _cache.Cache;
	}

	/**
	 * The task is started before it is returned. Calls after the first successful load reuse the
	 * cached settings.
	 */
	public FetchTask<SystemSettings> GetAsync(IFetchTaskResultHandler<SystemSettings> handler)
	{
		FetchTask<SystemSettings> task = new FetchTask<SystemSettings>(handler)
		{
			@Override
			protected SystemSettings Get() throws Exception
			{
				return SystemSettingsFactory.this.Get();
			}
		};

		task.execute();

		return task;
	}

}
