/*
 * Sets the portrait filter panel to INVISIBLE when run; unlike GONE, the panel keeps its space in
 * the layout.
 */
package com.ixverio.maker.creators.tube.activity;

class HidePortraitFilterRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    HidePortraitFilterRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mFilterPortraitParent.setVisibility(4);
    }
}
