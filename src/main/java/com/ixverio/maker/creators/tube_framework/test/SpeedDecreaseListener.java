/*
 * Lowers the activity's speed level by one, never below -1, then updates the player speed and the
 * label.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class SpeedDecreaseListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SpeedDecreaseListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.speedLevel -= 1;
        // From 0, one tap gives -1. A further tap gives -2, which is reset to -1.
        if (activity.speedLevel < -1) {
            activity.speedLevel = -1;
        }

        activity.updateSpeedLabel();
    }
}
