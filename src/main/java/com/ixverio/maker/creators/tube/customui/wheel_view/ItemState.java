/*
 * Holds the mutable flags for one wheel item: its icon, whether it is selected, visible and
 * active. visible starts true and the rest start false or null.
 */
package com.ixverio.maker.creators.tube.customui.wheel_view;

import android.graphics.drawable.Drawable;

class ItemState {
    Drawable icon;
    boolean selected;
    boolean visible = true;
    boolean active;

    ItemState () {
    }

    ItemState(boolean active) {
        this();
        this.active = active;
    }
}
