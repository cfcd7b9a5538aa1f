/*
 * App-wide singleton registry of back-pressed listeners. fireMyEvent hands the same event object
 * to each registered listener in the order they were added.
 */
package com.solrerix.mobile;

import com.google.inject.Singleton;

import java.util.ArrayList;

@Singleton
public class ModuleTabEventHelper {
        /**
         * Duplicates are allowed, so a listener added twice is called twice. remove drops only its
         * first occurrence.
         */
        ArrayList<BackPressedOnModuleListEventListener> listenerList =new ArrayList<BackPressedOnModuleListEventListener>();
        
        public void addMyEventListener(BackPressedOnModuleListEventListener listener)  {
            listenerList.add(listener);
        }
        public void removeMyEventListener(BackPressedOnModuleListEventListener listener)   {
           listenerList.remove(listener);
        }
        
        // Call this method whenever you want to notify
        //the event listeners of the particular event
        public void fireMyEvent(BackPressedOnModuleListEventArgs evt) {
           // The size is reread on each pass, so a listener added during firing is also called in
           // the same pass.
           for(int i =0; i < listenerList.size(); i++) {
              listenerList.get(i).BackPressed( evt);
           }
        }

}
