/*
 * Holds the connection settings for one server: host, port, scheme, timeout, page size, an
 * auto-number and per-module selection flags. The constructor creates the single RESTApplication,
 * which reads host, scheme, port and timeout back from this object. It also marks every WorkOrder
 * child type, and each of their child types, as selected. Save and Get write and read all of this
 * under a shared key prefix in SharedPreferences, walking the same two-level module tree from
 * MetaData. Activation-pending flags are stored apart, keyed by auto-number and user name.
 */
package com.solrerix.rest;

import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.solrerix.IDeviceNameProvider;
import com.solrerix.rest.work.WorkOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RESTClient {
	private String Host;
	/**
	 * Must be positive before Save; RESTClientList assigns one to clients still at zero.
	 */
	private int AutoNumber;
	
	/**
	 * Keyed by RESTApplication.RESTAPI; the constructor puts the only entry, and Save and Get rely
	 * on it being there.
	 */
	public final HashMap<Integer, RESTApplication> Applications = new HashMap<>();

	/**
	 * The constructor defaults are https on 443, while Get falls back to http on 80 when
	 * preferences hold no value.
	 */
	private int Port = 443;
	private String Scheme = "https";
	private String Name = "Live";
	/**
	 * Milliseconds; RESTApplication.Initialize uses it for the connect, read and pool-wait
	 * timeouts.
	 */
	private int ConnectionTimeout = 12000;
	private int DefaultPageSize = 15;
    /**
     * True marks a module type as selected; Save unboxes each entry, so every type it walks needs
     * one.
     */
    private Map<Class<? extends EditableBusinessBase>, Boolean> SelectModules = new HashMap<>();
    private MetaData _metaData;

	@Inject
	public RESTClient(IDeviceNameProvider deviceNameProvider, IUserNameProvider userNameProvider, MetaData metaData, ICurrentActivationCodeProvider iCurrentActivationCodeProvider, SerializationHelper serializationHelper, RESTVersionFactory restVersionFactory){
		_metaData = metaData;
		RESTApplication application = new RESTApplication(this, deviceNameProvider, userNameProvider, iCurrentActivationCodeProvider, serializationHelper, restVersionFactory);
		Applications.put(RESTApplication.RESTAPI, application);

        // Only two levels are visited, WorkOrder's direct children and theirs; a type reached
        // twice just keeps true.
        List<Class<? extends EditableBusinessBase>> workOrderChildTypes = metaData.GetFor(WorkOrder.class, ModuleMetaData.class).getChildTypes();

		for(Class<? extends EditableBusinessBase> workOrderChild : workOrderChildTypes) {
            SelectModules.put(workOrderChild, true);

            List<Class<? extends EditableBusinessBase>> childTypes = metaData.GetFor(workOrderChild, ModuleMetaData.class).getChildTypes();

            for(Class<? extends EditableBusinessBase> child : childTypes)
                SelectModules.put(child, true);
        }
	}

	public Map<Class<? extends EditableBusinessBase>, Boolean> getSelectModules() {
		return SelectModules;
	}

	/**
	 * Replaces the whole map, which must still hold every type Save walks.
	 */
	public void setSelectModules(
			Map<Class<? extends EditableBusinessBase>, Boolean> selectModules) {
		SelectModules = selectModules;
	}
	
	public int getPort() {
		return Port;
	}

	public void setPort(int port) {
		Port = port;
	}

	public String getScheme() {
		return Scheme;
	}

	public void setScheme(String scheme) {
		Scheme = scheme;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getHost() {
		return Host;
	}

	public void setHost(String host) {
		Host = host;
	}

	public int getConnectionTimeout() {
		return ConnectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		ConnectionTimeout = connectionTimeout;
	}

	public int getDefaultPageSize() {
		return DefaultPageSize;
	}

	public void setDefaultPageSize(int defaultPageSize) {
		DefaultPageSize = defaultPageSize;
	}

	public int getAutoNumber() {
		return AutoNumber;
	}

	public void setAutoNumber(int autoNumber) {
		AutoNumber = autoNumber;
	}

	@Override
	public String toString(){
		return Name;
	}

	/**
	 * Throws if no positive auto-number is set. The editor is only filled here, and the caller
	 * commits it. Module keys are the prefix plus the class simple name with no separator, so
	 * prefix RESTClient0 and type X give RESTClient0X.
	 */
	public void Save(String prefix, SharedPreferences.Editor editor){
		if(getAutoNumber() <= 0)
			throw new RuntimeException();
		editor.putInt(prefix + "_autoNumber", getAutoNumber());
		editor.putString(prefix + "_name", Name);
		editor.putString(prefix + "_host", Host);
		editor.putInt(prefix + "_defaultPageSize", DefaultPageSize);
		editor.putInt(prefix + "_connectionTimeout", ConnectionTimeout);
		editor.putInt(prefix + "_port", Port);
		editor.putString(prefix + "_scheme", Scheme);

		editor.putString(prefix + "_restApplicationPath", Applications.get(RESTApplication.RESTAPI).get_applicationPath());

		List<Class<? extends EditableBusinessBase>> workOrderChildTypes = _metaData.GetFor(WorkOrder.class, ModuleMetaData.class).getChildTypes();

		for(Class<? extends EditableBusinessBase> workOrderChild : workOrderChildTypes) {
			editor.putBoolean(prefix + workOrderChild.getSimpleName(), SelectModules.get(workOrderChild));

			List<Class<? extends EditableBusinessBase>> childTypes = _metaData.GetFor(workOrderChild, ModuleMetaData.class).getChildTypes();

			for(Class<? extends EditableBusinessBase> child : childTypes)
				editor.putBoolean(prefix + child.getSimpleName(), SelectModules.get(child));
		}
	}
	
	/**
	 * Reads what Save wrote under prefix, using defaults for missing values, with Name left null.
	 * Host and Scheme are assigned before set_applicationPath because that call builds
	 * ApplicationUrl from them.
	 */
	public static RESTClient Get(String prefix, SharedPreferences prefs, IDeviceNameProvider deviceNameprovider, IUserNameProvider userNameProvider, MetaData metaData, ICurrentActivationCodeProvider iCurrentActivationCodeProvider, SerializationHelper serializationHelper, RESTVersionFactory restVersionFactory){
		RESTClient client = new RESTClient(deviceNameprovider, userNameProvider, metaData, iCurrentActivationCodeProvider, serializationHelper, restVersionFactory);
		client.setAutoNumber(prefs.getInt(prefix + "_autoNumber", 0));
		client.Name = prefs.getString(prefix + "_name", null);
		client.Host = prefs.getString(prefix + "_host", "demo.vendor.example");
		client.DefaultPageSize = prefs.getInt(prefix + "_defaultPageSize", 15);
		client.ConnectionTimeout = prefs.getInt(prefix + "_connectionTimeout", 12000);
		client.Port = prefs.getInt(prefix + "_port", 80);
		client.Scheme = prefs.getString(prefix + "_scheme", "http");
		client.Applications.get(RESTApplication.RESTAPI).set_applicationPath(prefs.getString(prefix + "_restApplicationPath", "Solrerix.Services.REST.Mobile"));


        List<Class<? extends EditableBusinessBase>> workOrderChildTypes = metaData.GetFor(WorkOrder.class, ModuleMetaData.class).getChildTypes();

        for(Class<? extends EditableBusinessBase> workOrderChild : workOrderChildTypes) {
            // Types with no stored flag default to selected.
            client.SelectModules.put(workOrderChild, prefs.getBoolean(prefix + workOrderChild.getSimpleName(), true));

            List<Class<? extends EditableBusinessBase>> childTypes = metaData.GetFor(workOrderChild, ModuleMetaData.class).getChildTypes();

            for(Class<? extends EditableBusinessBase> child : childTypes)
                client.SelectModules.put(child, prefs.getBoolean(prefix + child.getSimpleName(), true));
        }

		return client;
	}
	
	/**
	 * The key uses the auto-number, not the index-based Save prefix, so it stays valid when the
	 * list is reordered; auto-number 3 and user u give RESTClient_3_u_ExpectingActivation.
	 */
	public boolean IsExpectingActivationFor(String userName, SharedPreferences prefs){
		return prefs.getBoolean("RESTClient_"+getAutoNumber()+"_"+userName+"_ExpectingActivation", false);
	}
	
	/**
	 * Only writes to the editor; nothing persists until the caller commits or applies it, and
	 * nothing here clears the flag.
	 */
	public void MarkExpectingActivationFor(String userName, SharedPreferences.Editor editor){
		editor.putBoolean("RESTClient_"+getAutoNumber()+"_"+userName+"_ExpectingActivation", true);
	}
}
