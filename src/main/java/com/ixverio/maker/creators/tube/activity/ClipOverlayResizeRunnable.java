/*
 * Sizes the clip-cut overlay to match the player, reading the player's size from the activity when
 * run rather than when built.
 */
package com.ixverio.maker.creators.tube.activity;

import android.widget.FrameLayout;

class ClipOverlayResizeRunnable implements Runnable {
    final DZEditActivity activity;

    ClipOverlayResizeRunnable(DZEditActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void run() {
        // The cast expects the overlay's parent to be a FrameLayout; any other parent type throws
        // ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)activity.mClipCutOverlay.getLayoutParams();
        params.width = activity.mPlayerWidth;
        params.height = activity.mPlayerHeight;
        activity.mClipCutOverlay.setLayoutParams(params);
    }
}
