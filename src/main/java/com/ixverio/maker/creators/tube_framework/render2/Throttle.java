/*
 * Limits an action to a fixed rate by comparing wall-clock time with the last accepted tick;
 * tryTick and elapsedTicks share that last tick.
 */
package com.ixverio.maker.creators.tube_framework.render2;

public class Throttle
{
    private static final String TAG = Throttle.class.getSimpleName();

    private final long interval;

    private long lastTick;

    private Throttle(int frequency)
    {
        // Integer milliseconds: 20 Hz gives 50 and 3 Hz gives 333, while a frequency of 0 throws
        // ArithmeticException.
        interval = 1 * 1000 / frequency;
        // Starting one interval before zero lets the first tryTick succeed.
        lastTick = -interval;
    }

    private Throttle(long interval)
    {
        this.interval = interval;
        lastTick = -this.interval;
    }

    public static Throttle fromFrequency(int frequency)
    {
        return new Throttle(frequency);
    }

    public static Throttle fromInterval(long interval)
    {
        return new Throttle(interval);
    }

    public boolean tryTick()
    {
        final long time = System.currentTimeMillis();
        if(time - lastTick >= interval)
        {
            lastTick = time;
            return true;
        }
        else
            return false;
    }

    public int elapsedTicks()
    {
        int ticks = 0;

        final long time = System.currentTimeMillis();
        // The first call only starts the clock and returns 0.
        if(lastTick < 0)
            lastTick = time;
        else if(time - lastTick >= interval)
        {
            // Counts whole intervals since the last tick and drops the remainder: with 50 ms, an
            // elapsed 130 ms gives 2, and the extra 30 ms is lost when lastTick resets.
            ticks = (int) (((float) (time - lastTick)) / interval);
            lastTick = time;
        }

        return ticks;
    }
}
