/*
 * Handles the skip button. When the overlay has a skip listener, it notifies that listener and
 * then stores the overlay flag as true, which allows CoachMarkManager to show tooltips. With no
 * listener set, the flag is not written.
 */
package com.ixverio.maker.creators.tube.coachmark;

import android.view.View;

import com.ixverio.maker.creators.tube.utils.AppUtils;

class SkipButtonClickListener implements View.OnClickListener
{
    final CoachMarkView overlay;

    SkipButtonClickListener(CoachMarkView overlay)
    {
        this.overlay = overlay;
    }

    @Override public void onClick(View v)
    {
        if (overlay.coachMarkListener!=null)
        {
            overlay.coachMarkListener.skipCoachMarkOverlay();
            AppUtils.getPreferences(this.overlay.context.getApplicationContext()).edit().putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, true).apply();
        }
    }
}
