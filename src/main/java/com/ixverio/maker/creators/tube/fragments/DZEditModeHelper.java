/*
 * Contract for an edit mode, covering back press, conflicts, end of stream, permissions, size,
 * touch, playback state and release. It also returns lists of animators to play at the mode's
 * start and end, and ANIMATION_DURATION is a shared constant of 250.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.animation.Animator;
import android.view.MotionEvent;

import java.util.ArrayList;

public interface DZEditModeHelper {
    public static final int ANIMATION_DURATION = 250;

    void onBackPressed();

    void onEffectConflict();

    void onEosReached();

    void onPermissionsGranted();

    void onSizeUpdated(int width, int height);

    boolean onTouchPreview(MotionEvent motionEvent);

    void release();

    void setPausing(boolean pausing);

    void setPlayerCallback(DZPlayerCallback callback);

    void setPlaying(boolean playing);

    void showCloseDialog();

    ArrayList<Animator> getStartAnimators();

    ArrayList<Animator> getEndAnimators();
}
