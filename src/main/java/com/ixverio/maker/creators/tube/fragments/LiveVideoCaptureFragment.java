package com.ixverio.maker.creators.tube.fragments;

import com.ixverio.maker.creators.tube_framework.recorder.RecordingFragment;

import java.util.ArrayList;

/**
 * The recorder screen's camera: a RecordingFragment with the calls DZVideoEditingActivity and its
 * helpers make (the reveal, the exit, the elapsed time and the pinch zoom's steps).
 */
public class LiveVideoCaptureFragment extends RecordingFragment {

    public void onRevealHiding() {
        concealPreview();
    }

    public void onRevealShown() {
        showPreview();
    }

    public void prepareForExit() {
        markFinishing();
        stopPreview();
    }

    /** Milliseconds recorded. */
    public long getRecordingTime() {
        return Math.max(0, getElapsedTime()) / 1000;
    }

    /** Whether the camera zooms. */
    public boolean isZoomSupported() {
        return !getZoomRatios().isEmpty();
    }

    /** The zoom ratios in hundredths, one per step. */
    public ArrayList<Integer> zoomRatios() {
        return getZoomRatios();
    }

    /** The current zoom step. */
    public int currentZoomStep() {
        return (int) getZoomLevel();
    }

    /** The last zoom step. */
    public int lastZoomStep() {
        return getZoomRatios().size() - 1;
    }

    /** Zooms to the step. */
    public void zoomTo(int step) {
        setZoom(step);
    }
}
