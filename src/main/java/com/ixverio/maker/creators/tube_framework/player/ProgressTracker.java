/*
 * Sleeps decoder threads against System.nanoTime and gates audio and video against one shared
 * target time. awaitAudio sets targetUs to the audio time plus 500 ms, and awaitVideo and
 * updateVideoClock compare against it with a 10 ms tolerance. Video frames are paced by paceFrame,
 * and audio by paceSamples against the last time given to updateVideoClock, until stop switches
 * audio to paceFrame. Input and output holds are tracked separately, and release is sent only once
 * neither is held. The reset requests set flags that the next await call consumes, and they set
 * lastSampleUs to -1.
 */
package com.ixverio.maker.creators.tube_framework.player;

import com.ixverio.maker.creators.tube_framework.DebugLog;
import com.ixverio.maker.creators.tube_framework.playback.MediaClock;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Paces audio and video presentation times against the wall clock and asks the player
 * to hold or release playback when the two drift apart.
 */
class ProgressTracker {
    private final MediaClock videoClock;
    private final MediaClock audioClock;
    private final AtomicLong targetUs;
    private final AtomicLong lastSampleUs;
    private final SyncCallback callback;

    boolean disabled = false;

    /**
     * paceSamples sets and clears holdInput, updateVideoClock sets and clears holdOutput.
     */
    private volatile boolean holdInput;
    private volatile boolean holdOutput;
    private boolean videoEnabled;

    private boolean resetVideo = false;
    private boolean resetAudio = false;

    private long inputBase;
    private long startUs;
    private long leadUs;
    private boolean holdAllowed;
    private long outputTimeUs = 0;

    private static final String TAG = ProgressTracker.class.getSimpleName();

    ProgressTracker(SyncCallback cb) {
        targetUs = new AtomicLong(0);
        lastSampleUs = new AtomicLong(0);
        callback = cb;
        videoEnabled = true;
        holdAllowed = true;
        videoClock = new MediaClock(1);
        audioClock = new MediaClock(1);
    }

    /**
     * A reset or a first call only anchors both clocks and returns true. An equal timestamp
     * returns false, a backward step re-anchors with no wait, and a jump beyond 10 s is clamped to
     * 5 s. With the anchor at media 1000000 µs and the next time 1033000, the target is startUs +
     * 33000. The thread sleeps in chunks of at most 50 ms until within 100 µs of it, then both
     * anchors advance by 33000.
     */
    private boolean paceFrame(long currentTime, boolean reset) {
        if (reset) {
            inputBase = currentTime;
            startUs = System.nanoTime() / 1000;
            leadUs = -20 * 1000;
            return true;
        } else if (startUs == 0) {
            startUs = System.nanoTime() / 1000;
            inputBase = currentTime;
            return true;
        } else {
            long presentationTimeUs = currentTime - inputBase;
            if (presentationTimeUs < 0) {
                inputBase = currentTime;
                presentationTimeUs = 0;
            } else if (presentationTimeUs == 0) {
                return false;
            } else if (presentationTimeUs > 10 * 1_000_000) { //10 seconds max
                presentationTimeUs = 5 * 1_000_000; //5 sec ahead
                inputBase = currentTime - presentationTimeUs;
            }
            long targetTimeUs = startUs + presentationTimeUs;
            long nowUs = System.nanoTime() / 1000;
            while (nowUs < targetTimeUs - 100) {
                long sleepTimeUs = targetTimeUs - nowUs;
                if (sleepTimeUs > 50 * 1000) { //no more than 50 ms
                    sleepTimeUs = 50 * 1000;
                } else if (sleepTimeUs < 0) {
                    return false;
                }
                try {
                    DebugLog.logDetail(this, "Sleep! Thread:" + Thread.currentThread().toString());
                    // Splits microseconds into milliseconds and nanoseconds, so 33250 µs becomes
                    // 33 ms plus 250000 ns.
                    Thread.sleep(sleepTimeUs / 1000, (int) (sleepTimeUs % 1000) * 1000);
                } catch (InterruptedException ignore) {
                }
                nowUs = System.nanoTime() / 1000;
            }
            startUs += presentationTimeUs;
            inputBase += presentationTimeUs;
            return true;
        }
    }

    /**
     * A stored -1 skips pacing. With gap = currentTime - lastSampleUs, a gap below -50 ms holds
     * input once and returns false, and a gap from -50 ms to 0 does nothing. A positive gap sleeps
     * for that long, capped at 2 s with input held, and a gap up to 2 s clears an input hold. Last
     * 1000000 with current 1040000 sleeps 40 ms.
     */
    private boolean paceSamples(long currentTime, boolean reset) {
        if (reset) {
            lastSampleUs.set(currentTime);
        } else {
            long lastTime = lastSampleUs.get();
            if (lastTime != -1L) {
                long sleepTime = currentTime - lastTime;
                if (sleepTime < -50000) {
                    if (!holdInput) {
                        holdInput = true;
                        callback.hold(0);
                    }
                    return false;
                } else if (sleepTime > 0) {
                    if (sleepTime > 2 * 1000000) {
                        holdInput = true;
                        callback.hold(0);
                        sleepTime = 2 * 1000000;
                    } else {
                        if (holdInput) {
                            holdInput = false;
                            if (!holdOutput) {
                                callback.release();
                            }
                        }
                    }
                    try {
                        Thread.sleep(sleepTime / 1000, (int) (sleepTime % 1000) * 1000);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }
        return true;
    }

    /**
     * Turns off video pacing, so awaitAudio paces with paceFrame instead, and forces a video
     * re-anchor.
     */
    void stop() {
        videoEnabled = false;
        requestVideoReset();
    }

    void setMode(int newMode) {
        audioClock.setMode(newMode);
        videoClock.setMode(newMode);
    }

    /**
     * Returns false after a 10 ms sleep when the frame is more than 10 ms past targetUs. Target
     * 1500000 and frame 1515000 give 15000, so it returns false.
     */
    boolean awaitVideo(long currentTimeUs) {
        long adjustedTime = videoClock.getAdjustedTime(currentTimeUs);
        if (videoEnabled) {
            DebugLog.log(this, "Pres:" + adjustedTime + " Reset:" + resetVideo);
            paceFrame(adjustedTime, resetVideo);
            resetVideo = false;
        }
        if (adjustedTime - targetUs.get() > 10000) {
            try {
                DebugLog.logDetail(this, "Sleep A");
                Thread.sleep(10);
            } catch (InterruptedException ignore) {
            }
            return false;
        }
        return true;
    }

    /**
     * displayTimeUs is stored even when disabled, for notifyOutput. Output is held when audio runs
     * more than 10 ms past targetUs and holds are allowed; otherwise any output hold is cleared.
     * The return value uses the same 10 ms test whether or not holding is allowed.
     */
    boolean updateVideoClock(long audioTimeUs, long displayTimeUs) {
        outputTimeUs = displayTimeUs;
        DebugLog.log(this, "Set A:" + audioTimeUs);
        if (disabled) {
            return false;
        }
        long diffUs = audioTimeUs - targetUs.get();
        if (holdAllowed && diffUs > 10000) {
            holdOutput = true;
            callback.hold(0);
        } else {
            if (holdOutput) {
                holdOutput = false;
                if (!holdInput) {
                    callback.release();
                }
            }
        }
        // Becomes the reference that paceSamples measures against.
        lastSampleUs.set(audioTimeUs);
        return diffUs < 10000;
    }

    /**
     * Nothing in this class sets holdAllowed back to true.
     */
    void pause() {
        holdAllowed = false;
        requestAudioReset();
    }

    boolean awaitAudio(long currentTimeUs) {
        DebugLog.log(this, "Time:" + currentTimeUs);
        if (disabled) return false;
        boolean ok;
        long audioTimeUs = audioClock.getAdjustedTime(currentTimeUs);
        // Lets video run up to 500 ms past the current audio time before the 10 ms tolerance
        // applies.
        targetUs.set(audioTimeUs + (500 + 0) * 1000);
        if (videoEnabled) {
            ok = paceSamples(audioTimeUs, resetAudio);
        } else {
            DebugLog.log(this, "Modif:" + audioTimeUs + " Reset:" + resetAudio);
            // With video stopped, the audio thread paces itself against the wall clock, and this
            // branch always reports success.
            paceFrame(audioTimeUs, resetAudio);
            ok = true;
        }
        resetAudio = false;
        return ok;
    }

    /**
     * Besides the video flag, it clears the sample reference and resets the video clock.
     */
    void requestVideoReset() {
        resetVideo = true;
        lastSampleUs.set(-1);
        videoClock.reset();
    }

    /**
     * Reports the outputTimeUs that updateVideoClock last stored.
     */
    void notifyOutput(long currentTimeUs) {
        callback.outputFrame(outputTimeUs);
    }

    /**
     * Unlike requestVideoReset, it leaves the clock untouched.
     */
    void requestAudioReset() {
        resetAudio = true;
        lastSampleUs.set(-1);
    }
}
