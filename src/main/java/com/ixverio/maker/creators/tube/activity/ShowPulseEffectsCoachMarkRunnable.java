/*
 * Shows the pulse-effects onboarding coach mark over the player view at the stored index, after
 * toggling playback.
 */
package com.ixverio.maker.creators.tube.activity;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.coachmark.ArrowPath;
import com.ixverio.maker.creators.tube.coachmark.TextPosition;

class ShowPulseEffectsCoachMarkRunnable implements Runnable {

    final DZEditActivity activity;
    final int position;

    ShowPulseEffectsCoachMarkRunnable(DZEditActivity activityParam, int pulsePosition) {
        activity = activityParam;
        position = pulsePosition;
    }

    @Override
    public void run() {
        // Clears the handler field first, as ShowCoachMarkRunnable does.
        activity.handler = null;
        activity.togglePlayer();
        // Reads playerFragment, a different field from the mPlayerFragment the other tasks use,
        // and overlay text from a string resource.
        activity.coachMarkOverlay.showCoachMarkWithAlignment(300L, activity.playerFragment.getViewAtIndex(position),
                true, activity.getString(R.string.onboarding_edit_add_pulse_effects_text),
                ArrowPath.BOTTOM_DOWN, 1.2f, TextPosition.CENTER);
    }
}
