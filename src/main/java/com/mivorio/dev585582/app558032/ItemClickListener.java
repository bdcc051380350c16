/*
 * Callback contract that reports a clicked item by its adapter position.
 */
package com.mivorio.dev585582.app558032;

public interface ItemClickListener
{
    /**
     * Called when the item at position is clicked.
     */
    void onItemClick(int position);
}
