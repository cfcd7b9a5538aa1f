/*
 * Callback that PagedBusinessFetchTask calls with its finished result, including failures.
 */
package com.solrerix.rest;

public interface IPagedCollectionResultHandler<T>
{
    public void resultReceived(PagedCollectionResult<T> result);
}
