/*
 * Hides one child button and its label, passing the visible flag unchanged to both calls.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

class ButtonHideRunnable implements Runnable {
    final FloatingActionButton button;

    final FloatingActionMenu menu;

    final boolean visible;

    ButtonHideRunnable(FloatingActionMenu menu, FloatingActionButton button, boolean visible) {
        this.menu = menu;
        this.button = button;
        this.visible = visible;
    }

    @Override
    public void run() {
        // The state is checked when the runnable runs, not when it is created: if the menu is
        // closed by then, or this is the menu's own button, nothing happens.
        if (this.menu.isOpened() && this.button != this.menu.menuButton) {
            this.button.hide(this.visible);
            this.button.hideLabel(this.visible);
        }
    }
}
