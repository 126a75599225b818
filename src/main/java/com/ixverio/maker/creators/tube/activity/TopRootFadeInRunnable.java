/*
 * Fades the top root layout to full opacity over 150 ms, starting from whatever alpha it has when
 * this runs.
 */
package com.ixverio.maker.creators.tube.activity;

class TopRootFadeInRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    TopRootFadeInRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mTopRootLayout.animate().alpha(1.0f).setDuration(150).start();
    }
}
