/*
 * Maps presentation times to output times at a chosen speed, using the last input and output times
 * as anchors and scaling each forward step from them. Mode 0 doubles a step, mode 2 halves it, and
 * any other value, NORMAL included, keeps it unchanged; anchors of -1 make the next time pass
 * through as is.
 */
package com.ixverio.maker.creators.tube_framework.playback;

public class MediaClock {
    private static final String tag = MediaClock.class.getSimpleName();

    public final static int NORMAL = 1;

    private int mode;
    private long lastInputTime;
    private long lastOutputTime;

    /**
     * Example in mode 0 with both anchors at 1000: input 1500 gives 1000 + 500 × 2 = 2000. A time
     * before lastInputTime comes back unchanged and becomes the new anchor.
     */
    private long scaleTime(long timeUs) {
        long deltaUs = timeUs - lastInputTime;
        if (deltaUs >= 0) {
            // Scale the elapsed time according to the playback mode
            switch (mode) {
                case 0:
                    deltaUs *= 2;
                    break;
                case 2:
                    deltaUs /= 2;
                    break;
            default:
                break;
            }

            return lastOutputTime + deltaUs;
        } else {
            return timeUs;
        }
    }

    public long getAdjustedTime(long timeUs) {
        long adjustedTimeUs;
        if (lastInputTime == -1) {
            adjustedTimeUs = timeUs;
        } else {
            adjustedTimeUs = scaleTime(timeUs);
        }

        lastInputTime = timeUs;
        lastOutputTime =  adjustedTimeUs;
        return  adjustedTimeUs;
    }

    /**
     * In NORMAL mode the anchors are kept while they match, since output then equals input anyway.
     */
    public void reset() {
        if (mode != NORMAL || lastInputTime != lastOutputTime) {
            lastInputTime = -1;
            lastOutputTime = -1;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public MediaClock(int mode) {
        this.mode = mode;
        this.lastInputTime = -1;
        this.lastOutputTime = -1;
    }
}
