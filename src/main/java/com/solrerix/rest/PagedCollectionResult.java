/*
 * Holds one page of items, the total count and any error raised.
 */
package com.solrerix.rest;

import java.util.ArrayList;

public class PagedCollectionResult<T> {
    
    public PagedCollectionResult() {
        
    }
    
    public Throwable Error;
    public ArrayList<T> Items;
    public int TotalCount;
}
