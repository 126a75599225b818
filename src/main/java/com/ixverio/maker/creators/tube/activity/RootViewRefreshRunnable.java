/*
 * Resets and then refreshes the layout of the activity's mRootView, in that order, as one posted
 * step.
 */
package com.ixverio.maker.creators.tube.activity;

class RootViewRefreshRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    RootViewRefreshRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mRootView.resetLayout();
        this.activity.mRootView.refreshLayout();
    }
}
