/*
 * Callback for a changed item range, with a variant flagging whether its start and end changed.
 */
package com.ixverio.maker.creators.tube.adapters;

public interface OnItemRangeChangeListener {
    void onItemRangeChanged(int positionStart, int itemCount);
    void onItemRangeChangedWithFlags(int positionStart, int itemCount, boolean startChanged, boolean endChanged);
}
