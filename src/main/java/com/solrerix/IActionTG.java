/*
 * A callback that takes items of types T and G and returns nothing.
 */
package com.solrerix;

public interface IActionTG<T, G>
{
    void Do(T item1, G item2);
}
