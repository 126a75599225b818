/*
 * Tells the activity's mIAAdapter that its data changed, so the views bound to it rebind when this
 * is run.
 */
package com.ixverio.maker.creators.tube.activity;

class NotifyAdapterRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    NotifyAdapterRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mIAAdapter.notifyDataSetChanged();
    }
}
