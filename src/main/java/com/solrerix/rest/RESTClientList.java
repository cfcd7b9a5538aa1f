/*
 * Keeps the app-wide list of configured servers, loaded from the PREF_CLIENTS preferences when the
 * singleton is built. Each client is stored under RESTClient plus its list index, and
 * RESTClientList_count records how many to read back. The evaluation server is recognised only by
 * its host. The methods here add, detect or remove it and save the whole list after each change.
 */
package com.solrerix.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.solrerix.IDeviceNameProvider;

import java.util.ArrayList;

@Singleton
public class RESTClientList extends ArrayList<RESTClient> {
	protected static final String EvalHost = "eval.vendor.example";
	Injector _injector;
	SharedPreferences _preferences;

    @Inject
	RESTClientList(Provider<Context> context, IDeviceNameProvider deviceNameProvider, IUserNameProvider userNameProvider, MetaData metaData, ICurrentActivationCodeProvider iCurrentActivationCodeProvider, SerializationHelper serializationHelper, Injector injector, RESTVersionFactory restVersionFactory){
		_injector = injector;
		_preferences = context.get().getSharedPreferences("PREF_CLIENTS", 0);
        // Without a stored count the list starts empty.
        if(_preferences.contains("RESTClientList_count")){
            int count = _preferences.getInt("RESTClientList_count", 0);
            for(int i = 0; i<count; i++){
                add(RESTClient.Get("RESTClient" + i, _preferences, deviceNameProvider, userNameProvider, metaData,  iCurrentActivationCodeProvider, serializationHelper, restVersionFactory));
            }
        }
	}

    /**
     * Rewrites each client at its current index and commits synchronously; after a removal, stale
     * entries past the new count stay in preferences but are never loaded.
     */
    public void Save(){
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putInt("RESTClientList_count", size());
        for(int i = 0; i<size(); i++) {
            RESTClient client = get(i);
            // Clients never saved still have auto-number 0, which RESTClient.Save rejects.
            if(client.getAutoNumber() == 0)
                client.setAutoNumber(GetNextAutonumber());
            client.Save("RESTClient" + i, editor);
        }
        editor.commit();
    }

    /**
     * One more than the highest auto-number: 3, 0, 5 gives 6, all zeros give 1, and an empty list
     * gives 0.
     */
    public int GetNextAutonumber() {
        int autoNumber = 0;

        for (RESTClient existingClient : this) {
            if (existingClient.getAutoNumber() >= autoNumber)
                autoNumber = existingClient.getAutoNumber() + 1;
        }

        return autoNumber;
    }

    public boolean HasCustomClient(){
        if(size() > 0){
            for(RESTClient client : this){
                if(!client.getHost().equals(EvalHost))
                    return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first client on the evaluation host, then saves.
     */
    public void RemoveEvalClient(){
        for(int i = 0; i<size(); i++){
            if(get(i).getHost().equals(EvalHost)){
                remove(i);
                Save();
                break;
            }
        }
    }

	public void EnsureEvalClient(){
		if(!HasEvalClient()) {
			// A fresh injected instance carries constructor defaults, which are overridden here;
			// Save assigns its auto-number.
			RESTClient client = _injector.getInstance(RESTClient.class);
            client.setName("Evaluation");
			client.setHost(EvalHost);
			client.setPort( 80);
			client.setScheme("http");
			client.Applications.get(RESTApplication.RESTAPI).set_applicationPath("SolrerixMobileRESTAPI");
			add(client);
			Save();
		}
	}

	public boolean HasEvalClient(){
		if(size() > 0){
			for(RESTClient client : this){
				if(client.getHost().equals(EvalHost))
					return true;
			}
		}

		return false;
	}



}
