/*
 * Turns numbered player events into PlaybackListener calls on the Handler's thread. dispatch wraps
 * an event and its two payload objects in a runnable, posted with an optional delay, and deliver
 * switches on the number there. setCallback and release may run on other threads, so the listener
 * sits in a volatile field that is read once per delivery.
 */
package com.ixverio.maker.creators.tube.decode;

import android.os.Handler;

/**
 * Posts player events to the handler's thread, optionally delayed, and there calls the matching
 * listener method. Nothing is delivered after release.
 */
class EventDispatcher {
    /**
     * Event numbers for dispatch. A number with no case in deliver is dropped without effect.
     */
    final int SEEK = 0;
    final int PAUSED = 1;
    final int BUFFERING = 2;
    final int SETUP = 3;
    final int RELEASED = 4;
    final int EOS = 5;
    final int RESOLUTION = 6;
    final int ERROR = 7;
    final int RESTART = 8;
    final int BLOCK_SLIDER = 9;
    final int CUT_CONFLICT = 10;
    private final Handler handler;
    private volatile PlaybackListener callback;

    EventDispatcher(Handler handler, PlaybackListener callback) {
        this.handler = handler;
        this.callback = callback;
    }

    void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    void dispatch(int event, Object a, Object b) {
        dispatch(event, a, b, 0);
    }

    void dispatch(final int event, final Object a, final Object b, long delayMs) {
        handler.postDelayed(() -> deliver(event, a, b), delayMs);
    }

    private void deliver(int event, Object a, Object b) {
        // Read once into a local, so a release on another thread between the null check and the
        // call cannot leave the switch calling a null listener.
        PlaybackListener listener = callback;
        if (listener == null)
            return;
        switch (event) {
            case SEEK: listener.onMediaSeek(); break;
            case PAUSED: listener.onMediaPaused(); break;
            case BUFFERING: listener.onBufferingStateChanged((Boolean) a); break;
            case SETUP: listener.onPlayerSetUp(); break;
            case RELEASED: listener.onPlayerReleased(); break;
            case EOS: listener.onEosReached(); break;
            // a and b must be Integers (width, height). This path always reports rotation as 0.
            case RESOLUTION: listener.onVideoResolutionChanged((Integer) a, (Integer) b, 0); break;
            case ERROR: listener.onErrorFromDecoder((String) a); break;
            case RESTART: listener.onPlayerRestart(); break;
            case BLOCK_SLIDER: listener.blockCutSlider(); break;
            case CUT_CONFLICT: listener.onCutConflict(); break;
        }
    }

    void release() {
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }
}
