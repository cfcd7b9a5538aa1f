package com.solrerix.concurrency;

import com.solrerix.logging.MessageLog;

import roboguice.util.RoboAsyncTask;

/**
 * Get failures are caught in call, so the handler receives them through onSuccess with Error set
 * rather than through onException.
 */
public abstract class FetchTask<T> extends RoboAsyncTask<FetchTaskResult<T>>{

    private IFetchTaskResultHandler<T> _handler = null;

    /**
     * Initializes the properties the task will need to execute.
     * @param handler
     */
    public FetchTask(IFetchTaskResultHandler<T> handler){
        _handler = handler;

    }

    @Override
    public FetchTaskResult<T> call() throws Exception {
        FetchTaskResult<T> result = new FetchTaskResult<T>();
        try {
            // Value stays null when Get throws; Error is then the only signal.
            result.Value = Get();
        } catch (Throwable t){
            MessageLog.Insert("ERROR in "+ this.getClass().getName(), t);
            result.Error = t;
        }

        return result;
    }

    @Override
    protected void onSuccess(FetchTaskResult<T> result){
        // With no handler the result is dropped, though Get has still run.
        if (_handler != null) {
            _handler.resultReceived(result);
        }
    };

    /**
     * This function must be implemented by the class extending FetchTask
     * This function should do the work that you wish to be completed off the
     * main thread.  The value returned by the function is wrapped in a
     * complex type and emitted as part of the onSuccess method.
     * @return Value to be emitted to the handler.
     */
    protected abstract T Get() throws Exception;
}
