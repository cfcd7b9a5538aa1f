/*
 * A callback with no argument and no result, invoked through Do.
 */
package com.solrerix;

public interface IAction {
    void Do();
}
