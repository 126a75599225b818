/*
 * Callback that receives true after the menu opens and false after it closes.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

public interface MenuStateListener {
    void onStateChanged(boolean opened);
}
