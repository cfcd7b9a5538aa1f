/*
 * Plain holder for four server settings, each filled separately by SystemSettingsFactory.
 */
package com.solrerix.rest;

@Meta(provider = SystemSettingsMeta.class)
public class SystemSettings {

	public Integer OperationalWKID;
	public String StreetNameFieldInLocator;
	public String GeometryService;
	public Integer MaxDocSizeForUploadInternal;

}
