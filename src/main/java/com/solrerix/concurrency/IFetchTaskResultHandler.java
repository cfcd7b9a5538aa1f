package com.solrerix.concurrency;

/**
 * Interface for handling the raw data coming from a FetchTask.  Will
 * be invoked from the main thread after the task completes.
 * @param <T>
 */
public interface IFetchTaskResultHandler<T> {

    /**
     * Supports the implementation of logic on the main thread for
     * raw data coming from the task.
     * @param result
     */
    void resultReceived(FetchTaskResult<T> result);
}
