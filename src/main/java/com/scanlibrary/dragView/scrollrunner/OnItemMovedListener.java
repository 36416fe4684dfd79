package com.scanlibrary.dragView.scrollrunner;

/**
 * Implemented by the adapter of a {@link com.scanlibrary.dragView.HandyGridView}: it reorders its
 * data when the user drags an item to another place, and says which items may not move.
 */
public interface OnItemMovedListener {

    /** The item at {@code from} was dragged to {@code to}; the adapter moves it in its data. */
    void onItemMoved(int from, int to);

    /** Whether the item at {@code position} stays where it is (it can be neither dragged nor displaced). */
    boolean isFixed(int position);
}
