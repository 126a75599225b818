/*
 * Turns decoder and extraction events into PlaybackListener calls, using AvSyncController to pace
 * video frames. Pause, seek and release each have a TransitionFlags. onPauseRequested,
 * onSeekRequested and onReleaseRequested call tryTransition(true), while onPaused, onSeekCompleted
 * and onReleaseCompleted call tryTransition(false), and the listener hears of a transition only
 * from the call that succeeds. ended silences end-of-stream reports and bypasses frame pacing.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

final class PlaybackEventRouter implements DecoderEvents, ExtractionEvents {
    private static final String logTag = PlaybackEventRouter.class.getSimpleName();
    private final PlaybackListener listener;
    private final AvSyncController clock;
    private final TransitionFlags seekFlags;
    private final TransitionFlags pauseFlags;
    private final TransitionFlags releaseFlags;
    private boolean ended;

    PlaybackEventRouter(PlaybackListener listener, AvSyncController clock) {
        this.listener = listener;
        this.clock = clock;
        this.seekFlags = new TransitionFlags();
        this.pauseFlags = new TransitionFlags();
        this.releaseFlags = new TransitionFlags();
        ended = false;
    }

    /**
     * Synchronized, so end reports from onPlaybackEnded and onInputEnded run one at a time; the
     * audio drift is reset before the listener hears of the end.
     */
    private synchronized void handleEos() {
        if (!ended) {
            clock.resetAudioDrift();
            listener.onEosReached();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onReleaseRequested(int abortCode) {
        boolean changing = releaseFlags.tryTransition(true);
        if (changing) {
            Log.i(logTag, "onReleaseDecoder: releasing playback");
            listener.onPlayerReleased();
        }
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int flags) {
        listener.onVideoResolutionChanged(width, height, flags);
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
    }

    @Override
    public void onDecoderError(String message) {
        // Sets outputPending on all three flags, so the next requested-side call succeeds on its
        // own. It then runs onPaused, which reports a pause if the input side was already pending.
        clearFlags(false);
        listener.onErrorFromDecoder(message);
        onPaused();
    }

    /**
     * Only sets ended; false leaves it as it is, and onSeekCompleted is what clears it.
     */
    void markEnded(boolean ended) {
        if (ended)
            this.ended = true;
    }

    @Override
    public void onSampleData(byte[] samples, int ampLength, int trackType, long timestamp, int sync) {
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        // Before the end, the clock's answer is returned; after it, every frame is accepted
        // without pacing.
        if (!ended)
            return clock.syncVideoFrame(bufferInfo.presentationTimeUs);
        else
            return true;
    }

    @Override
    public void onPlaybackEnded() {
        handleEos();
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo bufferInfo) {
        listener.onSyncFrameAvailable();
    }

    /**
     * Sets inputReady on all three flags; false also marks the input side pending, so one
     * tryTransition(false) call is then enough.
     */
    void setFlags(boolean extractionPaused) {
        seekFlags.setInputReady(extractionPaused);
        pauseFlags.setInputReady(extractionPaused);
        releaseFlags.setInputReady(extractionPaused);
    }

    @Override
    public void onInputEnded() {
        handleEos();
    }

    void clearFlags(boolean decoderStopped) {
        seekFlags.setOutputReady(decoderStopped);
        pauseFlags.setOutputReady(decoderStopped);
        releaseFlags.setOutputReady(decoderStopped);
    }

    @Override
    public void onReleaseCompleted() {
        boolean changing = releaseFlags.tryTransition(false);
        if (changing) {
            Log.i(logTag, "onReleaseDecoder: releasing playback");
            listener.onPlayerReleased();
        }
    }

    void onFlagsChanged(boolean enable) {
    }

    @Override
    public void onPaused() {
        boolean changing = pauseFlags.tryTransition(false);
        if (changing) {
            listener.onMediaPaused();
        }
    }

    @Override
    public void onSeekCompleted() {
        // ended is cleared before the flag check, so even a completion that reports nothing turns
        // end reports and pacing back on.
        ended = false;
        boolean changing = seekFlags.tryTransition(false);
        if (changing) {
            clock.frozen = false;
            listener.onMediaSeek();
        }
    }

    @Override
    public void onPauseRequested() {
        boolean changing = pauseFlags.tryTransition(true);
        if (changing) {
            listener.onMediaPaused();
        }
    }

    @Override
    public void onSeekRequested() {
        boolean changing = seekFlags.tryTransition(true);
        if (changing) {
            clock.frozen = false;
            listener.onMediaSeek();
        }
    }
}
