/*
 * Groups graph attribute changes so they apply and revert as one step; a list given to the
 * constructor is used as is, not copied.
 */
package com.rentator.atn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchGraphUpdate {
    private List _updates;

    public BatchGraphUpdate(List updates) {
        _updates = updates;
    }

    public BatchGraphUpdate() {
        _updates = new ArrayList();
    }

    public void add(ElementAttribute e) {
        _updates.add(e);
    }

    public boolean isEmpty() {
        return _updates.isEmpty();
    }

    public void apply() {
        for (Iterator i = _updates.iterator(); i.hasNext();) {
            ElementAttribute e = (ElementAttribute) i.next();
            e.apply();
        }
    }

    public void undo() {
        // When two entries set the same attribute, the first entry's saved value is written last
        // and is what remains.
        for (int i = _updates.size()-1; i >= 0; i--) {
            ElementAttribute e = (ElementAttribute) _updates.get(i);
            e.undo();
        }
    }
}
