/*
 * Holds one value per instance in the public Cache field. Every instance is added to a static list
 * when built, so ClearAllCaches can null the values of all instances at once.
 */
package com.solrerix;

import java.util.ArrayList;

public class ClearableClientCache<T>
{

    private static ArrayList<ClearableClientCache> _caches = new ArrayList<ClearableClientCache>();

    public T Cache;

    public ClearableClientCache()
    {
        _caches.add(this);
    }

    public void Clear()
    {
        Cache = null;
    }

    public static void ClearAllCaches()
    {
        for (ClearableClientCache cache : _caches)
            cache.Clear();
    }
}
