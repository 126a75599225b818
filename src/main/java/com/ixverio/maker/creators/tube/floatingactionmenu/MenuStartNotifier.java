/*
 * Calls the menu's onFloatingMenuStart callback. There is no null check, so floatingMenuListener
 * must be set before this runs.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

class MenuStartNotifier implements Runnable {
    final MenuAnimationEndListener parent;

    MenuStartNotifier(MenuAnimationEndListener parent) {
        this.parent = parent;

    }

    @Override
    public void run() {
        this.parent.menu.floatingMenuListener.onFloatingMenuStart();
    }
}
