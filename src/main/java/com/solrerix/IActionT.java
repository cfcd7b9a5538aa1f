/*
 * A callback that takes one item of type T and returns nothing.
 */
package com.solrerix;

public interface IActionT<T>
{
    void Do(T item);
}
