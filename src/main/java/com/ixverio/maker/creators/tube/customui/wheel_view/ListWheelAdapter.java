/*
 * A base WheelAdapter over a List, where getCount reads the list size. setItems must run before
 * getCount, or items is still null.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

import java.util.List;

public abstract class ListWheelAdapter<T> implements WheelAdapter {

    protected List<T> items;

    @Override public int getCount() {
        return items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
