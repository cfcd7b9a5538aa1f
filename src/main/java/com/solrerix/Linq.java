/*
 * Static list helpers built on the IPredicate and ISelect callbacks: filtering, finding the first
 * match, projecting, copying into a list, sorting by a selected key, and moving an item within a
 * list. Where, Select and ToArrayList return new ArrayLists and leave their input as it was.
 * MoveItemTo and both Sort overloads reorder the list passed in.
 */
package com.solrerix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Linq {
    public static <T> ArrayList<T> Where(Iterable<T> items, IPredicate<T> predicate)
    {
        ArrayList<T> matchingItems = new ArrayList<T>();
        for(T item : items)
            if (predicate.Evaluate(item))
                matchingItems.add(item);
        return matchingItems;
    }

    /**
     * If the matching item is itself null, the result is null, so Contains cannot tell that case
     * from no match.
     */
    public static <T> T FirstOrNull (Iterable<T> items, IPredicate<T> predicate)
    {
        for(T item : items)
            if (predicate.Evaluate(item))
                return item;
        return null;
    }

    public static <T extends Comparable<T>> void MoveItemTo(List<T> items, T item, int index)
    {
        // Only the first item equal to the given one moves, and an absent item leaves the list
        // unchanged. The index applies after removal: moving a to 2 in [a,b,c] gives [b,c] and
        // then [b,c,a].
        if (items.contains(item))
        {
            items.remove(items.indexOf(item));
            items.add(index, item);
        }
    }

    public static <T extends Comparable<T>> void MoveItemToTop(List<T> items, T item)
    {
        MoveItemTo(items, item, 0);
    }

    public static <T> ArrayList<T> ToArrayList(Iterable<T> items)
    {
        ArrayList<T> list = new ArrayList<T>();
        for(T item : items)
            list.add(item);
        return list;
    }

    public static <T,RT> ArrayList<RT> Select(Iterable<T> items, ISelect<T, RT> selector)
    {
        ArrayList<RT> returnItems = new ArrayList<RT>();
        for(T item : items)
        {
            returnItems.add(selector.Select(item));
        }
        return returnItems;
    }

    public static <T,RT extends Comparable<RT>> void Sort(List<T> items, final ISelect<T,RT> selector)
    {
        // Calls the selector twice per comparison. A null key taken from o1 makes compareTo throw
        // NullPointerException.
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                RT item1 = selector.Select(o1);
                RT item2 = selector.Select(o2);
                return item1.compareTo(item2);
            }
        });
    }

    public static <T extends Comparable<T>> void Sort(List<T> items)
    {
        Collections.sort(items);
    }

    public static <T> boolean Contains(Iterable<T> items, IPredicate<T> predicate)
    {
        return FirstOrNull(items, predicate) != null;
    }
}
