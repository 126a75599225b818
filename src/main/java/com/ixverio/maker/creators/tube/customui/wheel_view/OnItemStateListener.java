/*
 * A callback that reports that the item at an index in an adapter became active or inactive.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

public interface OnItemStateListener {
    void onItemStateChanged(WheelAdapter adapter, int index, boolean active);
}
