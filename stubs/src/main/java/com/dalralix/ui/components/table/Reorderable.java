// Stand-in for the UI library's interface of row sorters whose rows can be moved by hand.
package com.dalralix.ui.components.table;

public interface Reorderable {

    /** Moves the rows at the given view indexes (ascending) to the given view index. */
    void reorder(int[] rowsFrom, int index);
}
