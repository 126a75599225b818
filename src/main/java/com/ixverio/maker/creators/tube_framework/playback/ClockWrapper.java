/*
 * Wraps a NORMAL-mode MediaClock: setRate changes its speed mode and toMediaTime maps a
 * microsecond time through it, moving its anchors on each call.
 */
package com.ixverio.maker.creators.tube_framework.playback;

public class ClockWrapper {
    private MediaClock clock = null;
    private boolean running = false;

    public ClockWrapper() {
        clock = new MediaClock(MediaClock.NORMAL);
    }

    public void setRate(int mode) {
        clock.setMode(mode);
    }

    public long toMediaTime(long timeUs) {
        return clock.getAdjustedTime(timeUs);
    }
}
