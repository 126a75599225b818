/*
 * Runs the first-time coach-mark sequence for the video editing screen, driven by the
 * "CoachMarkThemeAnimation" flag in the activity's shared preferences. When the flag is already
 * set, the coach mark starts at once. Otherwise two handlers are posted: at 2500 ms the theme page
 * slides in, and at 3500 ms it slides out, the coach mark starts and the flag is saved. Because
 * the flag is written only in that last step, the animation repeats on later runs until the 3500
 * ms callback has executed.
 */
package com.ixverio.maker.creators.tube.activity;

import android.os.Handler;

class CoachMarkRunnable
implements Runnable {

    CoachMarkRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    final DZVideoEditingActivity activity;

    @Override
    public void run() {
        // The default of false means a fresh install takes the animated path.
        if (activity.mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
            activity.startCoachMark();
        } else {
            // 8 is View.GONE, so both overlays are removed from layout before the theme page
            // slides in.
            activity.mAnimLayout.setVisibility(8);
            activity.mProgressLayout.setVisibility(8);
            activity.coachMarkHandler = new Handler();
            activity.coachMarkRunnable = new Runnable() {

                public void run() {
                    activity.mCoachMArkHandler = true;
                    if (activity.mRootView != null) {
                        activity.mRootView.slideThemePageIn();
                    }
                    // The handler field is cleared once its callback has run.
                    activity.coachMarkHandler = null;
                }
            };
            activity.coachMarkHandler.postDelayed(activity.coachMarkRunnable, 2500);
            activity.coachMarkHandler1 = new Handler();
            activity.coachMarkRunnable1 = new Runnable() {

                public void run() {
                    if (activity.mRootView != null) {
                        activity.mRootView.slideThemePageOut();
                    }
                    activity.startCoachMark();
                    // apply() saves asynchronously, so the flag may not be on disk right away.
                    activity.mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
                    activity.coachMarkHandler1 = null;
                }
            };
            activity.coachMarkHandler1.postDelayed(activity.coachMarkRunnable1, 3500);
        }
    }
}
