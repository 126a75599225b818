/*
 * Sets the filter root layout to GONE when run, so it neither draws nor takes layout space.
 */
package com.ixverio.maker.creators.tube.activity;

class HideFilterRootRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    HideFilterRootRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mFilterRootLayout.setVisibility(8);
    }
}
