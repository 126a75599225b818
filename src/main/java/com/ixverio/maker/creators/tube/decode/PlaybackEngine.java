/*
 * Controls playback from the caller's thread while a video thread, started by prepare, does the
 * decoding. The control methods only write volatile fields (seek and scrub targets, paused,
 * running) and then wake the video thread through videoLock. step acts on those fields in priority
 * order: a pending seek, then a scrub, then the paused wait, else one decoded frame. Calls must
 * come as setup, then prepare, then the controls; release ends the loop, and the video thread
 * itself then frees the seeker and the surface. Callbacks from the decoding side go to the router,
 * the AudioPlayer or, for buffering, straight to the listener.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.encoding.EncoderEvents;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube_framework.playback.AudioPlayer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Plays the movie: a video thread decodes through FrameSeeker onto the SurfaceTexture, the audio
 * extraction thread mixes PCM into the renderer, whose output comes back here for the AudioTrack.
 * AvSyncController paces both, and PlaybackEventRouter pairs their pause, seek and release
 * reports into PlaybackController's callbacks.
 */
final class PlaybackEngine implements EncoderEvents, DecodeCallback, SyncCallback, Runnable {
    private static final String logTag = PlaybackEngine.class.getSimpleName();
    private final MediaSource movie;
    private final PlaybackListener listener;
    private final AvSyncController clock = new AvSyncController(this);
    private final PlaybackEventRouter router;
    private final Object videoLock = new Object();
    private AudioExtractionThread audioThread;
    private FrameSeeker seeker;
    private Surface surface;
    private AudioPlayer audioPlayer;
    private Thread videoThread;
    private volatile boolean running;
    private volatile boolean paused = true;
    private volatile boolean pauseReported;
    /**
     * -1 means no seek is pending. A value of 0 or more is a target in microseconds, taken once by
     * the video thread.
     */
    private volatile long seekTimeUs = -1;
    /**
     * Same convention for scrubbing, which moves only the video and makes no completion report.
     */
    private volatile long scrubTimeUs = -1;

    PlaybackEngine(MediaSource movie, PlaybackListener listener) {
        this.movie = movie;
        this.listener = listener;
        this.router = new PlaybackEventRouter(listener, clock);
    }

    /**
     * Must run before prepare: the threads, surface and seeker built here are used without null
     * checks by the other methods.
     */
    void setup(HashMap<String, Object> audioParams, AudioRenderer renderer, HashMap<String, Object> videoParams, SurfaceTexture surfaceTexture) {
        audioThread = new AudioExtractionThread(router, renderer, clock, audioParams, movie);
        surface = new Surface(surfaceTexture);
        seeker = new FrameSeeker(movie, surface, this);
        audioPlayer = new AudioPlayer();
        router.setFlags(true);
        router.clearFlags(true);
    }

    /**
     * Both threads start paused; their first pause reports make the setup report.
     */
    void prepare() {
        running = true;
        // a reload starts paused again, and its first pause must be reported anew
        paused = true;
        pauseReported = false;
        audioThread.start();
        videoThread = new Thread(this, "vDec");
        videoThread.start();
    }

    @Override
    public void run() {
        // A failed prepare is reported, but the thread still reaches onStart and the loop, so its
        // pause report is still made for the router to pair.
        try {
            seeker.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(logTag, "video decoder failed", e);
            router.onDecoderError("Video extractor failed");
        }
        router.onStart();
        while (running) {
            try {
                // A failing step is logged and the loop goes on; only running turning false ends
                // it.
                step();
            } catch (RuntimeException e) {
                Log.e(logTag, "video decode step failed", e);
            }
        }
        // Freed on this thread after the loop, so no step can still be using them.
        seeker.release();
        surface.release();
    }

    private void step() {
        // Read once into locals, so the branch chosen and the target used agree even if the caller
        // writes a new target meanwhile.
        long seek = seekTimeUs;
        long scrub = scrubTimeUs;
        if (seek >= 0) {
            // A seek also drops any pending scrub. Example: scrubTo(2 s) then seekTo(5 s) before
            // the thread wakes decodes only at 5 s.
            seekTimeUs = -1;
            scrubTimeUs = -1;
            clock.markVideoReset();
            // The finally block gives each seek its completion report even if seekTo throws; the
            // exception then reaches run's catch.
            try {
                seeker.seekTo(seek);
            } finally {
                router.onSeekCompleted();
            }
        } else if (scrub >= 0) {
            scrubTimeUs = -1;
            seeker.seekTo(scrub);
        } else if (paused) {
            // The pause is reported once per pause() call: pause clears pauseReported, and the
            // first paused step sets it.
            if (!pauseReported) {
                pauseReported = true;
                router.onPaused();
            }
            synchronized (videoLock) {
                try {
                    // Rechecked while holding the lock that wakeVideo also takes. A seek, scrub,
                    // resume or release written before this check is seen here, and one written
                    // after it cannot notify before wait begins. An interrupt just returns to the
                    // loop.
                    if (running && paused && seekTimeUs < 0 && scrubTimeUs < 0)
                        videoLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        } else {
            seeker.extractSingleFrame();
        }
    }

    private void wakeVideo() {
        synchronized (videoLock) {
            videoLock.notifyAll();
        }
    }

    void pause() {
        // Cleared before paused is set, so the video thread cannot see the new pause with the old
        // report flag and skip its report.
        pauseReported = false;
        paused = true;
        audioThread.resumeFromPause();
        audioPlayer.pause();
    }

    void resume() {
        // Both sync baselines are reset before paused is cleared, so the video thread never
        // decodes a resumed frame against the old ones.
        clock.markVideoReset();
        clock.resetAudioSync();
        paused = false;
        audioPlayer.play();
        audioThread.pauseExtraction();
        wakeVideo();
    }

    /**
     * Ends playback at the end of the movie: frames from here on pass without sync, and both
     * threads pause as for pause().
     */
    void handleEndOfStream() {
        router.markEnded(true);
        pause();
    }

    boolean seekTo(long timeUs) {
        // Returns false before prepare or after release, when no video thread would take the
        // target.
        if (!running)
            return false;
        // Audio is told first; the video target is written afterwards and the thread woken.
        audioThread.seekToTime(timeUs);
        seekTimeUs = timeUs;
        wakeVideo();
        return true;
    }

    boolean scrubTo(long timeUs) {
        if (!running)
            return false;
        scrubTimeUs = timeUs;
        wakeVideo();
        return true;
    }

    void seekToFrame(int mode) {
        audioThread.seekToFrame(mode);
    }

    void setAudioFrame(int effectId) {
        audioThread.setCurrentFrame(effectId);
    }

    void setFrameRate(int rate) {
        clock.setClockRate(rate);
    }

    void setTimestamp(long timeUs) {
        clock.setLastPresentationTime(timeUs);
    }

    long getCurrentPosition() {
        return clock.getLastPresentationTime();
    }

    void addAudioClip(File file) {
        audioThread.setSourceFile(file);
    }

    void removeAudioClip() {
        audioThread.requestReset();
    }

    void updateParams(HashMap<String, Object> params) {
        audioThread.setParams(params);
    }

    void updateVideoParams(HashMap<String, Object> params) {
        audioThread.setPendingParams(params);
    }

    /**
     * Each thread reports its release; the pair makes onPlayerReleased.
     */
    void release() {
        running = false;
        audioThread.stop();
        // Wakes a paused video thread so it sees running as false and leaves its loop.
        wakeVideo();
        audioPlayer.stop();
    }

    @Override
    public void onStreamStopped() {
        audioPlayer.stop();
    }

    @Override
    public void onAudioData(byte[] data, long presentationTimeUs, long length) {
        // The whole array is written; presentationTimeUs and length are not used here.
        audioPlayer.writeSamples(data, 0, data.length);
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        router.onVideoResolutionChanged(width, height, rotation);
    }

    @Override
    public void onDecoderError(String message) {
        router.onDecoderError(message);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        return router.acceptFrame(bufferInfo);
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo bufferInfo) {
        router.onSyncFrame(bufferInfo);
    }

    @Override
    public void onEndOfSegment() {
        router.onInputEnded();
    }

    @Override
    public void onDecoderReset() {
        // The decoder's reset is passed to the router as the video side's release report.
        router.onReleaseCompleted();
    }

    @Override
    public void onSyncStall(long timestamp) {
        // Stall and resume skip the router and call the listener directly, on the calling thread.
        listener.onBufferingStateChanged(true);
    }

    @Override
    public void onSyncResume() {
        listener.onBufferingStateChanged(false);
    }
}
