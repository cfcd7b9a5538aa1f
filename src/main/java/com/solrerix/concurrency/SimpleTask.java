package com.solrerix.concurrency;

import com.solrerix.logging.MessageLog;

import roboguice.util.RoboAsyncTask;

/**
 * This abstract class can be extended to create a
 * simple task that does not return a value (other
 * than result to a handler)
 */
public abstract class SimpleTask extends RoboAsyncTask<SimpleTaskResult> {
	
	// Order of execution: Initialization -> Run -> ResultReceived
	private ISimpleTaskResultHandler _handler = null;
	
	/**
	 * Initializes the state of the task and assigns the instance of
	 * ISimpleTaskResultHandler responsible for receiving the result
	 * of the task on the Main thread.
	 * @param handler
	 */
	public SimpleTask(ISimpleTaskResultHandler handler) {
		_handler = handler;
	}

	/**
	 * Throwable is caught so the handler always receives a result; Run failures land in error
	 * instead of onException.
	 */
	@Override
	public SimpleTaskResult call() throws Exception {

		SimpleTaskResult result = new SimpleTaskResult();
		
		try {
			// Run fills the shared result; whatever it sets, success included, reaches the
			// handler.
			Run(result);
		} catch (Throwable t){
            MessageLog.Insert("ERROR in "+ this.getClass().getName(), t);
			result.error = t;
		}

		return result;
	}
	
	@Override
    protected void onSuccess(SimpleTaskResult result){
		// Without a handler the outcome is discarded after Run completes.
		if (_handler != null) {
			_handler.resultReceived(this, result);
		}
    };

	/**
	 * This function must be implemented by the class extending SimpleTask
	 * This function should do the work that you wish to be completed off the
	 * main thread.
	 */
    protected abstract void Run(SimpleTaskResult resultToPopulate);

}
