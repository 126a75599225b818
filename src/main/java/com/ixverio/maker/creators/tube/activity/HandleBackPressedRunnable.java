/*
 * Wraps the activity's back-press handling in a Runnable so it can be posted to a handler and run
 * later.
 */
package com.ixverio.maker.creators.tube.activity;

class HandleBackPressedRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    HandleBackPressedRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handleBackPressed();
    }
}
