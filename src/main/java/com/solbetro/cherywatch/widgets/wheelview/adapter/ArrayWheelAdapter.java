/*
 * Serves wheel items from the list passed in, which is kept by reference and not copied, so later
 * edits to that list are seen by the next lookup.
 */
package com.solbetro.cherywatch.widgets.wheelview.adapter;

import java.util.List;

/**
 * Wheel items from a list.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int index) {
        // An index outside 0..size-1 gives null.
        if (index >= 0 && index < mItems.size()) {
            return mItems.get(index);
        }
        return null;
    }

    @Override
    public int indexOf(T o) {
        return mItems.indexOf(o);
    }
}
