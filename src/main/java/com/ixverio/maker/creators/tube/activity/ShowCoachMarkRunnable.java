/*
 * Shows a coach mark anchored on the player's surface view, first swapping the surface's tap
 * handling for a wait hint and toggling playback.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.View;
import android.widget.Toast;

import com.ixverio.maker.creators.tube.coachmark.VerticalPosition;

class ShowCoachMarkRunnable implements Runnable {

    final DZEditActivity activity;

    ShowCoachMarkRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }
    @Override
    public void run() {
        // The handler field is cleared before the overlay check, so it ends up null after every
        // run, even one that shows nothing.
        activity.handler = null;
        if (activity.coachMarkOverlay != null) {
            View surfaceView = activity.mPlayerFragment.getSurfaceView();
            // Taps on the player while the coach mark is shown only show a wait hint
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText
                            (activity.getBaseContext(), "Hang on...", Toast.LENGTH_SHORT)
                            .show();
                }
            });
            // Playback is toggled before the overlay appears, so the player state changes at the
            // moment the coach mark is shown.
            activity.togglePlayer();
            activity.coachMarkOverlay.showCoachMarkWithPlacement(500L, surfaceView, false, " ", VerticalPosition.TOP, null, 1.0f);
        }
    }
}
