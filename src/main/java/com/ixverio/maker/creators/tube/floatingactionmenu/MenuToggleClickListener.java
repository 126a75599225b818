/*
 * Click listener that toggles the menu. It reads the toggleAnimated flag at each click, so later
 * changes take effect.
 */
package com.ixverio.maker.creators.tube.floatingactionmenu;

import android.view.View;

class MenuToggleClickListener implements View.OnClickListener {
    final FloatingActionMenu menu;

    MenuToggleClickListener(FloatingActionMenu menu) {
        this.menu = menu;

    }

    @Override
    public void onClick(View v) {
        this.menu.toggle(this.menu.toggleAnimated);
    }

}
