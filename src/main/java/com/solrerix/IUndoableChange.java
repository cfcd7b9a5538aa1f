/*
 * A reversible change, which UndoTracker undoes and redoes as it moves the change between its two
 * stacks.
 */
package com.solrerix;

public interface IUndoableChange {
    void Undo();
    void Redo();
}
