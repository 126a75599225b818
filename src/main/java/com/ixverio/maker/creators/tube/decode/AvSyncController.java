/*
 * Keeps audio and video playback in step: each audio frame is paced against the system clock and
 * publishes its time, and the video thread sleeps until that audio time reaches its own frame
 * time. The two threads share state through atomics. lastFrameStamp carries the audio time to
 * video, and audioDriftUs carries the video's measured drift back to audio, which holds itself
 * back when video lags. videoWaitUntil lets checkFrameDue report whether audio is still close to
 * the last video frame. A stamp of -1 means no audio time is known yet, so video skips waiting
 * until one arrives.
 */
package com.ixverio.maker.creators.tube.decode;

import android.util.Log;

import com.ixverio.maker.creators.tube_framework.playback.MediaClock;
import com.ixverio.maker.creators.tube_framework.player.FrameSink;

import java.util.concurrent.atomic.AtomicLong;

class AvSyncController implements FrameSink {

    private static final String TAG = AvSyncController.class.getSimpleName();
    private final MediaClock audioClock;
    private final MediaClock videoClock;
    private final Object lock = new Object();
    private final AtomicLong lastPresentationTime = new AtomicLong(0);
    /**
     * Video time minus audio time minus 5 ms, written by waitForAudioDrift and read by
     * syncAudioFrame; below -50 ms the audio side blocks.
     */
    private final AtomicLong audioDriftUs = new AtomicLong(0);
    /**
     * Adjusted time of the latest video frame plus half a second.
     */
    private final AtomicLong videoWaitUntil = new AtomicLong(0);
    /**
     * Adjusted time of the latest audio frame, or -1 after a reset until the next audio frame
     * stores one.
     */
    private final AtomicLong lastFrameStamp = new AtomicLong(0);
    private final SyncCallback callback;
    /**
     * While true, checkFrameDue and syncVideoFrame return false without touching any timing state.
     */
    boolean frozen = false;
    /**
     * True while syncAudioFrame is blocked waiting for video; it makes syncVideoFrame return false
     * and checkFrameDue wait on lock.
     */
    private boolean audioCatchingUp = false;
    private boolean audioTrackActive;
    /**
     * Each flag makes the next throttle or drift call re-anchor instead of waiting, and is cleared
     * right after that call.
     */
    private boolean needsAudioResync = false;
    private boolean needsVideoResync = false;
    /**
     * Wall-clock anchor and the stream time it matches, both in microseconds; a zero base means
     * not yet anchored.
     */
    private long baseSystemTimeUs = 0;
    private long lastFrameTimeUs = 0;
    private volatile boolean stalled;

    AvSyncController(SyncCallback syncCallback) {
        callback = syncCallback;
        audioTrackActive = true;
        this.audioClock = new MediaClock(1);
        this.videoClock = new MediaClock(1);
    }

    /**
     * Pace playback rate to match timestamps in the incoming stream
     */
    private boolean throttleFrame(long timestamp, boolean reset) {
        if (reset) {
            this.lastFrameTimeUs = timestamp;
            this.baseSystemTimeUs = System.nanoTime() / 1000L;
        } else if (baseSystemTimeUs == 0) {
            baseSystemTimeUs = System.nanoTime() / 1000L;
            this.lastFrameTimeUs = timestamp;
        } else {
            long timeVideo = timestamp - this.lastFrameTimeUs;
            // A backward step re-anchors the stream time without moving the wall anchor, so this
            // frame goes out at once.
            if (timeVideo < 0) {
                Log.w(TAG, "Weird, Timestamp went backward");
                this.lastFrameTimeUs = timestamp;
                timeVideo = 0;
            } else if (timeVideo == 0) {
                Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
                // A repeated timestamp returns false and changes nothing.
                return false;
            } else if (timeVideo > 10000000L) {
                Log.i(TAG, "Inter-frame pause was " + timeVideo / 1000000L + "sec," +
                        " capping at 5 sec");
                // Setting lastFrameTimeUs to timestamp minus 5 s means that after the advance
                // below it equals timestamp.
                timeVideo = 5000000L;
                this.lastFrameTimeUs = timestamp - timeVideo;
            }
            long desiredUs = baseSystemTimeUs + timeVideo;
            long nowUs = System.nanoTime() / 1000L;
            // Stops within 100 µs of the target and sleeps at most 50 ms per pass, re-reading the
            // clock each time, so early wakeups and swallowed interrupts only cause another pass.
            while (nowUs < desiredUs - 100L) {
                long waitTimeUs = (desiredUs - nowUs);
                long sleepUs;

                if (waitTimeUs > 50000) {
                    sleepUs = 50000L;
                } else if (waitTimeUs < 0) {
                    return false;
                } else {
                    sleepUs = waitTimeUs;
                }
                try {
                    Thread.sleep(sleepUs / 1000L,
                            ((int) (sleepUs % 1000L)) * 1000);
                } catch (InterruptedException ie) {
                }
                nowUs = System.nanoTime() / 1000L;
            }
            // The anchors advance by the stream step rather than being reset to now, so a late
            // frame makes later targets already past and they go out without sleeping until the
            // schedule is caught up.
            baseSystemTimeUs += timeVideo;
            this.lastFrameTimeUs += timeVideo;
        }

        return true;
    }

    /**
     * Block video thread until corresponding audio is played
     */
    private boolean waitForAudioDrift(long timestamp, boolean reset) {
        boolean retVal = true;
        if (reset) {
            lastFrameStamp.set(timestamp);
        } else {
            long lastTimeAudio = lastFrameStamp.get();  //audio time for this frame
            if (lastTimeAudio != -1L) {
                long driftUs = timestamp - lastTimeAudio;
                driftUs -= 5000L;
                audioDriftUs.set(driftUs);
                long sleepTimeUs = 2000000L;
                // More than 50 ms behind after the allowance returns false; the stall is reported
                // only once until a later wait resumes.
                if (driftUs < -50000L) {
                    retVal = false;
                    if (!stalled) {
                        stalled = true;
                        callback.onSyncStall(0);
                    }
                } else if (driftUs > 0) {
                    // More than 2 s ahead reports a stall on every such frame and caps the sleep
                    // at 2 s.
                    if (driftUs > sleepTimeUs) {
                        stalled = true;
                        callback.onSyncStall(0);
                    } else {
                        // Resume is signalled only from a normal wait of up to 2 s.
                        if (stalled) {
                            stalled = false;
                            callback.onSyncResume();
                        }
                        sleepTimeUs = driftUs;
                    }
                    try {
                        Thread.sleep(sleepTimeUs / 1000L,
                                ((int) (sleepTimeUs % 1000L)) * 1000);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        return retVal;
    }

    long getLastPresentationTime() {
        return lastPresentationTime.get();
    }

    /**
     * Each audio frame is paced, then becomes the position and the audio time video waits for: the
     * latter on the speed clock, as syncVideoFrame compares it (the clock gives the time it has
     * just paced again).
     */
    @Override
    public void onFrame(long timeUs) {
        syncAudioFrame(timeUs);
        checkFrameDue(audioClock.getAdjustedTime(timeUs), timeUs);
    }

    @Override
    public void pause() {
        resetAudioSync();
    }

    @Override
    public void setClockRate(int rate) {
        // Both clocks get the same rate so their adjusted times stay comparable in
        // waitForAudioDrift.
        videoClock.setMode(rate);
        audioClock.setMode(rate);
    }

    /**
     * Returns false when audio had to wait for video to catch up, after which the next audio frame
     * re-anchors.
     */
    boolean syncAudioFrame(long timestamp) {
        boolean ok = true;
        timestamp = audioClock.getAdjustedTime(timestamp); // thay doi bien audiotimestamp
        if (audioTrackActive) {
            throttleFrame(timestamp, needsAudioResync);
            needsAudioResync = false;
        } else {
            Log.e(TAG, "syncAudioFrame: called after removing audio track");
        }

        long driftUs = audioDriftUs.get();
        if (driftUs < -50000L) {
            audioCatchingUp = true;
            callback.onSyncStall(0);
            try {
                // Polls every 100 ms until the video's drift is zero or above; an interrupt forces
                // the drift to 0 and ends the wait.
                while (audioDriftUs.get() < 0L) {
                    Thread.sleep(100L);
                }
            } catch (InterruptedException e) {
                audioDriftUs.set(0L);
            }

            // Wall time passed while blocked, so pacing must restart from the next frame rather
            // than sleep toward an old target.
            needsAudioResync = true;
            synchronized (lock) {
                // Wakes one thread waiting in checkFrameDue.
                lock.notify();
            }
            callback.onSyncResume();
            audioCatchingUp = false;
            ok = false;
        }
        return ok;
    }

    /**
     * Example: the last video frame at 1,000,000 sets videoWaitUntil to 1,500,000, so audio at
     * 1,505,000 is due and audio at 1,510,000 is not.
     */
    boolean checkFrameDue(long timestamp, long timeAudio) {
        boolean frameDue = false;
        lastPresentationTime.set(timeAudio);
        if (!frozen) {
            lastFrameStamp.set(timestamp);
            if (audioCatchingUp) {
                try {
                    synchronized (lock) {
                        // Waits without a timeout until syncAudioFrame notifies.
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                frameDue = (timestamp - videoWaitUntil.get()) < 10000L;
            }
        }
        return frameDue;
    }

    void removeAudioTrack() {
        audioTrackActive = false;
        resetAudioSync();
    }

    /**
     * Returns true only when video did not fall too far behind audio and audio is not currently
     * blocked.
     */
    boolean syncVideoFrame(long timestamp) {
        boolean ret = false;
        if (!frozen) {
            timestamp = videoClock.getAdjustedTime(timestamp);
            // cache audio's time stamp for frame
            videoWaitUntil.set(timestamp + 500000L);
            boolean synced = true;
            if (audioTrackActive) {
                synced = waitForAudioDrift(timestamp, needsVideoResync);
            } else {
                // Without audio, video paces itself against the wall clock instead.
                throttleFrame(timestamp, needsVideoResync);
            }
            needsVideoResync = false;
            ret = synced && !audioCatchingUp;
        }
        return ret;
    }

    void resetVideoSync() {
        markVideoReset();
    }

    void setLastPresentationTime(long time) {
        lastPresentationTime.set(time);
    }

    void resetAudioDrift() {
        audioDriftUs.set(0);
    }

    /**
     * Clearing the stamp lets video run unblocked until the next audio frame is stored.
     */
    void resetAudioSync() {
        needsAudioResync = true;
        lastFrameStamp.set(-1L);
        audioClock.reset();
    }

    /**
     * Notes that playback was interrupted, so video sync re-initialises its timings.
     */
    void markVideoReset() {
        // Video skips audio waits until checkFrameDue stores a fresh stamp, then re-anchors on its
        // next frame; its speed clock starts again from it, as the audio's does on resume.
        audioDriftUs.set(0);
        needsVideoResync = true;
        lastFrameStamp.set(-1L);
        videoClock.reset();
    }
}
