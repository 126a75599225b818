/*
 * Shows one child button and its label, passing the visible flag unchanged to both calls.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

class ButtonShowRunnable implements Runnable {
    final FloatingActionButton button;

    final FloatingActionMenu menu;

    final boolean visible;

    ButtonShowRunnable(FloatingActionMenu menu, FloatingActionButton button, boolean visible) {
        this.menu = menu;
        this.button = button;
        this.visible = visible;
    }

    @Override
    public void run() {
        // Runs only while the menu reports closed, and skips the menu's own button; both are
        // judged at run time.
        if (!this.menu.isOpened() && this.button != this.menu.menuButton) {
            this.button.show(this.visible);
            this.button.showLabel(this.visible);
        }
    }
}
