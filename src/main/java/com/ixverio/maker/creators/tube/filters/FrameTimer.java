/*
 * Wall-clock throttle: takeTicks counts the whole intervals since its last reset, and isTimeToTick
 * reports whether at least one interval has passed. Both read and reset the same lastTickMs.
 */
package com.ixverio.maker.creators.tube.filters;

public class FrameTimer {
    private static final String TAG = FrameTimer.class.getSimpleName();

    private final long intervalMs;
    private long lastTickMs;

    private FrameTimer(int frameRate) {
        // Uses integer division, so 30 fps gives 33 ms; frameRate must not be zero.
        intervalMs = 1000 / frameRate;
        // Because the start value is negative, the first takeTicks call only records now and
        // returns 0, while the first isTimeToTick call returns true.
        lastTickMs = -intervalMs;
    }

    private FrameTimer(long intervalMs) {
        this.intervalMs = intervalMs;
        lastTickMs = -this.intervalMs;
    }

    public static FrameTimer ofFps(int frameRate) {
        return new FrameTimer(frameRate);
    }

    public static FrameTimer ofIntervalMillis(long intervalMs) {
        return new FrameTimer(intervalMs);
    }

    public int takeTicks(boolean remainTicks) {
        int tickCount = 0;
        long now = System.currentTimeMillis();

        if (lastTickMs < 0) {
            lastTickMs = now;
        } else {
            if ((now - lastTickMs) >= intervalMs) {
                long delta = now - lastTickMs;
                // For example, 100 ms at 33 ms per tick gives 3. With remainTicks true the
                // reference time does not move, so later calls keep counting from the same start.
                tickCount = (int) ((float) delta / intervalMs);
                if (!remainTicks) {
                    lastTickMs = now;
                }
            }
        }
        return tickCount;
    }

    public boolean isTimeToTick() {
        boolean isTick;
        long now = System.currentTimeMillis();
        if ((now - lastTickMs) >= intervalMs) {
            isTick = true;
            lastTickMs = now;
        } else {
            isTick = false;
        }
        return isTick;
    }
}
