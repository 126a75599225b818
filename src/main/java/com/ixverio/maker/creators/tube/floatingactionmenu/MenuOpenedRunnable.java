/*
 * Marks the menu open, then reports true to the state listener when one is set, updating the flag
 * first.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

class MenuOpenedRunnable implements Runnable {
    final FloatingActionMenu menu;

    MenuOpenedRunnable(FloatingActionMenu menu) {
        this.menu = menu;

    }

    @Override
    public void run() {
        this.menu.opened = true;
        if (this.menu.stateListener != null) {
            this.menu.stateListener.onStateChanged(true);
        }
    }
}
