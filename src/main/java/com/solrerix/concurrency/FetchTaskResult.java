/*
 * Holds a FetchTask's returned value, or the Throwable caught instead.
 */
package com.solrerix.concurrency;

public class FetchTaskResult<T>{

    public T Value;

    public String AdditionalInfo;

    public Throwable Error;
}
