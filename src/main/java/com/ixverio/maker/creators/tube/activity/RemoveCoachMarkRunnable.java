/*
 * Detaches the coach mark overlay from the parent layout, while the activity's overlay field keeps
 * its reference.
 */
package com.ixverio.maker.creators.tube.activity;

class RemoveCoachMarkRunnable implements Runnable {
    final DZEditActivity activity;

    RemoveCoachMarkRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }
    @Override
    public void run() {
        activity.mParentLayout.removeView(activity.coachMarkOverlay);
    }
}
