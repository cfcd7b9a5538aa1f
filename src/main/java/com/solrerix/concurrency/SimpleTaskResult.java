/*
 * Mutable outcome that SimpleTask.Run fills in; error holds any caught Throwable.
 */
package com.solrerix.concurrency;

public class SimpleTaskResult {
	
	public boolean success;
	public String message;
	public Throwable error;
	public long id;
	
}
