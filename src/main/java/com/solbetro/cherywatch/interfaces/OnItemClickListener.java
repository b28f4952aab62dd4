/*
 * Reports a click on the item at the given position.
 */
package com.solbetro.cherywatch.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
