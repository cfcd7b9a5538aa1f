/*
 * Application class that gives RoboGuice the LiveModule, so injections across the app resolve
 * through its bindings.
 */
package com.solrerix.mobile;

import java.util.List;

import roboguice.application.RoboApplication;

public class SolrerixMobileApplication extends RoboApplication {
  
    @Override
    protected void addApplicationModules(List<com.google.inject.Module> modules) {
    	modules.add(new LiveModule());
    }
}
