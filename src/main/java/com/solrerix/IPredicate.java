/*
 * A yes-or-no test on one item, which Linq uses to filter and search.
 */
package com.solrerix;

public interface IPredicate<T> {
    boolean Evaluate(T item);
}
