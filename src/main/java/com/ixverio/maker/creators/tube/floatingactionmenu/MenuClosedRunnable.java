/*
 * Marks the menu closed, then reports false to the state listener if one is set. The flag is set
 * first, so the listener sees the new state.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

class MenuClosedRunnable implements Runnable {
    final FloatingActionMenu menu;

    MenuClosedRunnable(FloatingActionMenu menu) {
        this.menu = menu;

    }

    @Override
    public void run() {
        this.menu.opened = false;
        if (this.menu.stateListener != null) {
            this.menu.stateListener.onStateChanged(false);
        }
    }
}
