package com.rentator.atn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Like BatchGraphUpdate, undo walks backward. When two entries touch the same attribute, the first
 * entry's undo value is what remains.
 */
public class BatchUpdate {
    private List _updates;

    /**
     * Uses the caller's list directly.
     */
    public BatchUpdate(List updates) {
        _updates = updates;
    }

    public BatchUpdate() {
        _updates = new ArrayList();
    }

    public void addElementAttribute(ElementAttribute e) {
        _updates.add(e);
    }

    public boolean isEmpty() {
        return _updates.isEmpty();
    }

    public void apply() {
        for (Iterator i = _updates.iterator(); i.hasNext(); ) {
            ElementAttribute e = (ElementAttribute) i.next();
            e.apply();
        }
    }

    public void undo() {
        for (int i = _updates.size() - 1; i >= 0; i--) {
            ElementAttribute e = (ElementAttribute) _updates.get(i);
            e.undo();
        }
    }
}
