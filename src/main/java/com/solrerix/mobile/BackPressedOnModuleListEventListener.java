/*
 * The callback a receiver implements to handle these back-press events.
 */
package com.solrerix.mobile;

import java.util.EventListener;

public interface BackPressedOnModuleListEventListener extends EventListener 
{
	public abstract void BackPressed(BackPressedOnModuleListEventArgs e);
}
