/*
 * Gates playback commands by a state number held in an AtomicInteger and forwards accepted ones to
 * PlaybackEngine, which reports back through the PlaybackListener methods implemented here. Those
 * callbacks advance the state and relay selected events to the outer listener. setup moves 0 to 1,
 * and the engine's first onMediaPaused moves 1 to 4 and reports onPlayerSetUp. resume moves 4, 5
 * or 6 to 2, while pause moves 2 to 3 and a later onMediaPaused completes 3 to 4. Seeks move to 5,
 * onMediaSeek restores the earlier state, release moves to 7, and onPlayerReleased returns to 0.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube.encoding.EncoderEvents;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class PlaybackController implements PlaybackListener {
    private static final String logTag = PlaybackController.class.getSimpleName();
    private final PlaybackEngine engine;
    private final PlaybackListener listener;
    /**
     * Set by tryBeginSeek and cleared when a seek is reported; while it is set, onUpdatePosition
     * is not relayed.
     */
    private final AtomicBoolean seekInProgress = new AtomicBoolean(false);
    /**
     * Marks that the current pause came from end of stream, so onMediaPaused also reports
     * onEosReached, once.
     */
    private final AtomicBoolean eosPending = new AtomicBoolean(false);
    // 0 idle, 1 setting up, 2 playing, 3 pausing, 4 paused, 5 seeking, 6 scrubbing, 7 releasing
    private final AtomicInteger state = new AtomicInteger(0);
    private AudioRenderer renderer;
    /**
     * The state saved by seekToTime and restored by onMediaSeek.
     */
    private int stateBeforeSeek;

    PlaybackController(MediaSource configurationFile, PlaybackListener playerEventsListenerStrongRef) {
        this.listener = playerEventsListenerStrongRef;
        this.engine = new PlaybackEngine(configurationFile, this);
    }

    /**
     * The renderer is stored before the state check. The state becomes 1 after engine.setup but
     * before engine.prepare, so callbacks raised by prepare already see 1. In any state other than
     * 0 it throws with a message such as 2->setupPlayer.
     */
    void setup(HashMap<String, Object> audioPlayerParams, AudioRenderer AudioRenderer, HashMap<String, Object> videoPlayerParams, SurfaceTexture surfaceTexture) {
        renderer = AudioRenderer;
        if (state.get() != 0)
            throw new IllegalStateException(state.get() + "->setupPlayer");
        engine.setup(audioPlayerParams, AudioRenderer, videoPlayerParams, surfaceTexture);
        state.set(1);
        engine.prepare();
    }

    /**
     * Allowed only when paused, seeking or scrubbing; the compare-and-set lets one caller win
     * until a seek report clears the flag.
     */
    boolean tryBeginSeek() {
        if (state.get() == 4 || state.get() == 5 || state.get() == 6) {
            return seekInProgress.compareAndSet(false, true);
        }
        return false;
    }

    boolean seekToFrame(int timeInMs) {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5 || state.get() == 6) {
            engine.seekToFrame(timeInMs);
            return true;
        }
        return false;
    }

    boolean seekToTime(long presentationTimeUs) {
        // There is no state check here; engine.seekTo decides. The previous state is saved only
        // when it is not already 5, so back-to-back seeks keep the state from before the first
        // one, and from 4, 5 or 6 the seek is reported at once.
        if (engine.seekTo(presentationTimeUs)) {
            renderer.setPlaying(false);
            if (state.get() != 5)
                stateBeforeSeek = state.get();
            if (state.get() == 4 || state.get() == 5 || state.get() == 6) {
                seekInProgress.compareAndSet(true, false);
                listener.onMediaSeek();
            }
            state.set(5);
            return true;
        } else
            return false;
    }

    boolean addAudioClip(File audioFile) {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5) {
            engine.addAudioClip(audioFile);
            return true;
        }
        return false;
    }

    boolean updateParams(HashMap<String, Object> audioPlayerParams) {
        engine.updateParams(audioPlayerParams);
        return true;
    }

    void setFrameRate(int frameRate) {
        engine.setFrameRate(frameRate);
    }

    boolean pause() {
        if (state.compareAndSet(2, 3)) {
            engine.pause();
            renderer.setPlaying(false);
            return true;
        }
        return false;
    }

    boolean scrubTo(long presentationTimeUs) {
        // compareAndSet(6, 6) only tests for 6; from 5 or 4 the state moves to 6 before the engine
        // scrubs.
        if (state.compareAndSet(6, 6) || state.compareAndSet(5, 6) || state.compareAndSet(4, 6)) {
            return engine.scrubTo(presentationTimeUs);
        } else
            return false;
    }

    boolean updateVideoParams(HashMap<String, Object> videoPlayerParams) {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5 || state.get() == 6) {
            engine.updateVideoParams(videoPlayerParams);
            return true;
        }
        return false;
    }

    @Override
    public void blockCutSlider() {
    }

    void setAudioFrame(int audioFrame) {
        engine.setAudioFrame(audioFrame);
    }

    void setTimestamp(long timestamp) {
        engine.setTimestamp(timestamp);
    }

    boolean resume() {
        if (state.compareAndSet(4, 2) || state.compareAndSet(5, 2) || state.compareAndSet(6, 2)) {
            renderer.setPlaying(true);
            engine.resume();
            return true;
        }
        return false;
    }

    /**
     * Returns false when idle or already releasing; the state returns to 0 only when
     * onPlayerReleased arrives.
     */
    boolean release() {
        if (state.get() == 0 || state.get() == 7)
            return false;
        state.set(7);
        engine.release();
        renderer = null;
        return true;
    }

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void didPlayerLoadWithError() {
    }

    @Override
    public void didPlayerPause() {
    }

    boolean isPlaying() {
        return state.get() == 2;
    }

    boolean isPaused() {
        return state.get() == 4 || state.get() == 6 || state.get() == 5;
    }

    boolean removeAudioClip() {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5)
            engine.removeAudioClip();
        else {
            Log.w(logTag, "removeAudioClip: invalid state " + state.get());
            return false;
        }
        return true;
    }

    EncoderEvents getPlaybackControl() {
        return engine;
    }

    long getCurrentPosition() {
        return engine.getCurrentPosition();
    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
        listener.onBufferingStateChanged(buffering);
    }

    @Override
    public void onCutConflict() {
    }

    @Override
    public void onEosReached() {
        Log.i(logTag, "onEosReached: " + state.get());
        // Acts only while playing. The state moves to 3 as for a pause, and the engine's later
        // onMediaPaused finishes the transition and reports end of stream.
        if (state.compareAndSet(2, 3)) {
            eosPending.set(true);
            engine.handleEndOfStream();
        }
    }

    @Override
    public void onErrorFromDecoder(String message) {
        Log.d(logTag, "onErrorFromDecoder: " + message);
        listener.onErrorFromDecoder(message);
    }

    @Override
    public void onMediaPaused() {
        // States 3 and 5 go to 4 and report a pause, followed by onEosReached if end of stream
        // caused it. State 1 goes to 4 and reports onPlayerSetUp instead, and other states are
        // ignored.
        if (state.compareAndSet(3, 4) || state.compareAndSet(5, 4)) {
            listener.onMediaPaused();
            if (eosPending.compareAndSet(true, false))
                listener.onEosReached();
        } else if (state.compareAndSet(1, 4))
            listener.onPlayerSetUp();
    }

    @Override
    public void onMediaSeek() {
        renderer.setPlaying(true);
        seekInProgress.compareAndSet(true, false);
        // Restores the saved state only if the state is still 5; if resume or scrub changed it
        // meanwhile, it stays. The renderer is set playing in every state.
        state.compareAndSet(5, stateBeforeSeek);
        listener.onMediaSeek();
    }

    @Override
    public void onPlayerReleased() {
        state.set(0);
        listener.onPlayerReleased();
        Log.i(logTag, "onPlayerReleased: player released");
    }

    @Override
    public void onPlayerRestart() {
    }

    @Override
    public void onPlayerSetUp() {
    }

    @Override
    public void onSyncFrameAvailable() {
        // Relayed while setting up, playing, seeking or scrubbing, and dropped when idle, pausing,
        // paused or releasing.
        if ((state.get() == 2 || state.get() == 6 || state.get() == 5) || state.get() == 1)
            listener.onSyncFrameAvailable();
    }

    @Override
    public void onUpdatePosition(long timestamp) {
        if (state.get() == 2 && !seekInProgress.get())
            listener.onUpdatePosition(timestamp);
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        listener.onVideoResolutionChanged(width, height, rotation);
    }

    @Override
    public void willPlayerLoad(boolean audioOnly) {
    }

    @Override
    public void willPlayerPause() {
    }
}
