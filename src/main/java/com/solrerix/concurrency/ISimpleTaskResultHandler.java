/*
 * Callback that SimpleTask calls from onSuccess, passing itself and its result.
 */
package com.solrerix.concurrency;

/**
 *
 * SimpleTask Contract.
 *
 */
public interface ISimpleTaskResultHandler {
	
	void resultReceived(SimpleTask task, SimpleTaskResult result);
	
}
