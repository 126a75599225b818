/*
 * Shows the first coach mark of the tour, the filter-flavour indicator, then clears the activity's
 * coachMarkHandler field. CoachMarkSequenceRunnable continues the tour from this key.
 */
package com.ixverio.maker.creators.tube.activity;

import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkManager;

class ShowFilterCoachMarkRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    ShowFilterCoachMarkRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.identifierFilterFlavourIndicatorKey, this.activity);
        this.activity.coachMarkHandler = null;
    }
}
