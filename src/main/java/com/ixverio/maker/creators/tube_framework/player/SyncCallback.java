package com.ixverio.maker.creators.tube_framework.player;

/**
 * ProgressTracker sends release only when both its input and output holds have cleared.
 */
interface SyncCallback {
    /**
     * Instructs the player to hold the progress while audio and video are out of step.
     *
     * @param skip
     */
    void hold(long skip);

    /**
     * Instructs the player to continue once neither audio nor video is held.
     */
    void release();

    /**
     * Reports the display time last passed to {@link ProgressTracker#updateVideoClock}.
     *
     * @param checkTime
     */
    void outputFrame(long checkTime);
}
