/*
 * Turns pinch gestures into camera zoom steps for the live capture fragment, while locking the
 * root layout against slides during the gesture. onScaleBegin cancels any slide in progress, and
 * onScale picks a zoom step on each update. onScaleEnd unlocks the layout only when no recording
 * is running.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.ScaleGestureDetector;

import java.util.ArrayList;

/**
 * Pinch-zoom scale gesture detection.
 */
class ScaleListener
extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final boolean VERBOSE = false;

    ScaleListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    final DZVideoEditingActivity activity;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float dScale = detector.getScaleFactor();

        activity.mRootView.setScale(true);
        activity.mRootView.setLockLayout(true);
        // mBlockTouch is set here but not cleared in this class.
        activity.mBlockTouch = true;

        if (activity.mLiveVideoCaptureFragment.isZoomSupported()) {
            ArrayList<Integer> zoomRatios = activity.mLiveVideoCaptureFragment.zoomRatios();
            int zoomLevel = activity.mLiveVideoCaptureFragment.currentZoomStep();
            // Ratios are stored in hundredths, so a stored 150 means 1.5x.
            float currentFactor = zoomRatios.get(zoomLevel) / 100f;
            float factor = currentFactor * dScale;
            int zoomValue = activity.mLiveVideoCaptureFragment.lastZoomStep();
            if (factor > 1f) {
                int selectedIndex = zoomLevel;
                // A factor at or past the ratio at lastZoomStep leaves zoomValue at that step.
                if (factor >= zoomRatios.get(zoomValue) / 100f) {
                    // at or beyond the largest ratio: keep it
                } else {
                    // Example with ratios [100,150,200,300] at step 1: a scale of 1.2 gives 1.8,
                    // and the upward search picks step 2 (2.0). A scale of 0.9 gives 1.35, and the
                    // downward search picks step 0 (1.0). If no ratio matches, the current step
                    // stays.
                    if (dScale > 1f) {
                        for (int i = zoomLevel; i < zoomRatios.size(); i++) {
                            if (zoomRatios.get(i) / 100f >= factor) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    } else {
                        for (int i = zoomLevel; i >= 0; i--) {
                            if (zoomRatios.get(i) / 100f <= factor) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                    zoomValue = selectedIndex;
                }
            } else {
                // Any factor at or below 1.0 snaps back to step 0.
                zoomValue = 0;
            }
            activity.mLiveVideoCaptureFragment.zoomTo(zoomValue);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        activity.mRootView.cancelSlide();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        activity.mRootView.setScale(false);
        // During recording the layout stays locked after the pinch ends.
        if (!activity.isRecording) {
            activity.mRootView.setLockLayout(false);
        }
    }
}
