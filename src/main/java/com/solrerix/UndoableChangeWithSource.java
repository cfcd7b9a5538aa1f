/*
 * An undoable change tagged with a Source object, which UndoTracker compares when it cascades
 * undos and redos.
 */
package com.solrerix;

public abstract class UndoableChangeWithSource implements IUndoableChange {
    public Object Source;
}
