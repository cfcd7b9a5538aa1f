/*
 * Keeps two stacks of IUndoableChange objects. Undo moves the top change to the redo stack, and
 * Redo moves it back. Logging a new change clears the redo history. When
 * CascadeUndosFromSameSource is set, undoing or redoing a change that has a Source continues while
 * the next change on the same stack has the identical Source object.
 */
package com.solrerix;

import java.util.Stack;

public class UndoTracker {
    private Stack<IUndoableChange> _undoables = new Stack<IUndoableChange>();
    private Stack<IUndoableChange> _redoables = new Stack<IUndoableChange>();

    public boolean CascadeUndosFromSameSource = false;

    public void LogUndoable(IUndoableChange change)
    {
        _undoables.push(change);
        // A new change makes the old redo history unreachable, so that history is dropped.
        _redoables.clear();
    }

    public boolean CanUndo()
    {
        return _undoables.size() > 0;
    }

    public void Undo()
    {
        if (CanUndo())
        {
            IUndoableChange change = _undoables.pop();
            // The change is pushed for redo before its own Undo runs, so it stays on the redo
            // stack even if change.Undo throws.
            _redoables.push(change);
            change.Undo();
            if (CascadeUndosFromSameSource && change instanceof UndoableChangeWithSource)
            {
                if (_undoables.size()>0)
                {
                    IUndoableChange potentialCascadedChange = _undoables.peek();
                    // Compares Source objects by reference, so two null Sources also match. Each
                    // step recurses, so a run of n changes with the same Source is undone through
                    // n nested calls.
                    if (potentialCascadedChange instanceof  UndoableChangeWithSource && ((UndoableChangeWithSource) change).Source == ((UndoableChangeWithSource) potentialCascadedChange).Source)
                        Undo();
                }
            }
        }
    }

    public boolean CanRedo()
    {
        return _redoables.size() > 0;
    }

    public void Redo()
    {
        if (CanRedo())
        {
            IUndoableChange change = _redoables.pop();
            _undoables.push(change);
            change.Redo();
            if (CascadeUndosFromSameSource && change instanceof UndoableChangeWithSource)
            {
                if (_redoables.size()>0)
                {
                    IUndoableChange potentialCascadedChange = _redoables.peek();
                    // Mirrors the undo cascade on the redo stack, continuing while the next change
                    // to redo has the same Source object.
                    if (potentialCascadedChange instanceof  UndoableChangeWithSource && ((UndoableChangeWithSource) change).Source == ((UndoableChangeWithSource) potentialCascadedChange).Source)
                        Redo();
                }
            }
        }
    }

    public void Clear()
    {
        _redoables.clear();
        _undoables.clear();
    }
}
