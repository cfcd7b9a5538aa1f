/*
 * Maps an item of type T to a value of type RT, which Linq uses to project and sort.
 */
package com.solrerix;

public interface ISelect<T, RT> {
    RT Select(T item);
}
