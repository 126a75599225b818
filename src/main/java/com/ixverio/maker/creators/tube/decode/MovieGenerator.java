/*
 * Drives one movie export. startGeneration measures the output size and starts a MovieEncoder.
 * When the encoder reports ready, SurfaceInitTask runs on the main looper and creates the
 * SurfaceTexture, the audio thread and the video thread. The frame callbacks it implements,
 * chiefly onFrame, apply speed-mode and clip changes, forward frames to the encoder and record the
 * frame timestamp that throttle uses to pace the audio thread. stopThreads ends both threads, and
 * onDecoderReady counts readiness signals before the encoder switches streams.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube_framework.playback.CodecOutputHandler;
import com.ixverio.maker.creators.tube_framework.playback.OutputListener;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.FileExtractor;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MovieGenerator implements GeneratorCallback, OutputListener {

    static final String TAG = MovieGenerator.class.getSimpleName();

    private final int readyThreshold;
    private long lastProgressTime;
    SurfaceTexture surfaceTexture = null;
    final MediaSource movie;
    MovieEncoder encoder;
    private final AspectRatioTransform layoutCalculator;
    boolean fastMode = false;
    final CodecOutputHandler controller = new CodecOutputHandler(this);
    /**
     * onFrame toggles this on each frame in mode 49 to drop alternate frames; pauseThreads does
     * not touch it.
     */
    private boolean paused;
    final MovieGenerationListener listener;
    boolean finishRequested = false;
    VideoThread videoThread;
    private AudioThread audioThread;
    /**
     * Timestamp of the latest frame seen by onFrame; it is written there and read by throttle on
     * the audio thread.
     */
    private AtomicLong audioTimestamp = new AtomicLong(0L);
    private int currentMode = 0;
    private MediaClip currentClip = null;
    private final File movieFile;

    private int readyCount = 0;
    private long firstTimestamp = -1L;

    /**
     * Reads one integer from the first source file. It returns defaultValue when the file has no
     * video track or the read fails. A null or non-numeric value also falls back, because
     * NumberFormatException is an IllegalArgumentException.
     */
    int extractIntMetadata(int term, int defaultValue) {
        int value = defaultValue;
        MediaMetadataRetriever retriver = new MediaMetadataRetriever();
        try {
            retriver.setDataSource(movieFile.getAbsolutePath());

            String hasVideo = retriver.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if ("yes".equalsIgnoreCase(hasVideo)) {
                String strValue = retriver.extractMetadata(term);
                Log.d(TAG, "getVideoParam:" + term + " = " + strValue);
                value = Integer.parseInt(strValue);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriver.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public MovieGenerator(MediaSource movie, MovieGenerationListener listener) {
        if (movie == null) {
            throw new InvalidParameterException("Invalid movie " + movie);
        }
        finishRequested = false;
        // onDecoderReady must be called this many times before the encoder switches streams. The
        // two callers are the main audio decoder's onProgress and onStreamStopped.
        readyThreshold = 2;
        layoutCalculator = new AspectRatioTransform();
        this.movie = movie;
        this.listener = listener;
        movieFile = new File(movie.getSourceAt(0L).getPath());
    }

    /**
     * An Integer value is a resource id, copied to bgTrack.mp4 under the root dir, and -1 means no
     * track. A String value is used as a path. A missing key or any other type gives null. The
     * movie's music (EXTERNAL_MUSIC), when set, wins over the flavour's track, as in the preview.
     */
    private File resolveAudioFile(HashMap<String, Object> flavourInfo) {
        File audioFile = null;
        Object value = flavourInfo.get("EXTERNAL_MUSIC") != null ? flavourInfo.get("EXTERNAL_MUSIC") : flavourInfo.get("FLAVOUR_AUDIO_PATH");
        if (value instanceof Integer) {
            if ((Integer) value != -1) {
                try {
                    audioFile = new File(FileExtractor.getRootDir() + FileExtractor.SUB_DIR,
                            "bgTrack.mp4");
                    // A failed copy leaves null, so the audio thread starts without a background
                    // track.
                    AppUtils.copyResourceToFile(audioFile, (Integer) value);
                } catch (IOException e) {
                    e.printStackTrace();
                    audioFile = null;
                }
            }
        } else if (value instanceof String) {
            if (((String) value) != null) {
                audioFile = new File((String) value);
            }
        }
        return audioFile;
    }

    // Returns true when the frame controller handles the mode itself
    private boolean applyPlaybackKey(int mode) {
        switch (mode) {
            case 49:
                controller.setMode(2);
                return true;
            case 50:
                controller.setMode(0);
                return true;
            default:
                controller.setMode(1);
                return false;
        }
    }

    /**
     * Reports whole seconds since the first frame, at most once per 500000 microseconds of
     * presentation time, and the first call only records the base. With a first time of 1,000,000,
     * a later 3,700,000 reports 2.
     */
    private void reportProgress(long ts) {
        if (firstTimestamp == -1) {
            firstTimestamp = ts;
            lastProgressTime = firstTimestamp;
        } else if (ts - lastProgressTime > 500000) {
            lastProgressTime = ts;
            try {
                listener.onProgress((ts - firstTimestamp) / 1000000);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    // Keeps the audio thread from running ahead of the last rendered video frame
    void throttle(long ts) {
        // Takes the audio time minus the last video frame time and divides it by 1000 for
        // Thread.sleep, so a gap of 50,000 sleeps 50 ms. A zero or negative gap does not sleep,
        // and fastMode uses a fixed 23 ms. An interrupt from requestStop ends the sleep early.
        long sleepMs = (ts - audioTimestamp.get()) / 1000L;
        if (fastMode) {
            sleepMs = 23L;
        }
        if (sleepMs > 0L) {
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException ignored) { }
        }
    }

    final void createAudioThread() {
        HashMap<String, Object> flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
        File audioFile = resolveAudioFile(flavourInfo);

        if (audioFile == null) {
            audioThread = new AudioThread(movie, encoder, this);
        } else {
            long startOffset = 0;
            try {
                // track_start_position is multiplied by 1000 for AudioThread's seek, so 12 gives
                // 12000. A missing key unboxes null, throws and leaves the offset at 0.
                startOffset = (Integer) flavourInfo.get("track_start_position") * 1000L;
            } catch (NullPointerException ignored) { }

            audioThread = new AudioThread(movie, audioFile, encoder, this, startOffset);
        }
    }

    /**
     * Synchronized so the count and the encoder calls do not interleave between callers. Every
     * call from the readyThreshold-th on, the second with a threshold of 2, tells the encoder the
     * stream stopped and starts video.
     */
    final synchronized void onDecoderReady() {
        readyCount++;
        if (readyCount >= readyThreshold) {
            encoder.onStreamStopped();
            encoder.onVideoStart();
        }
    }

    private void pauseThreads() {
        if (audioThread != null) {
            audioThread.requestPause();
        }

        if (videoThread != null) {
            videoThread.requestPause();
        }
    }

    private void resumeThreads() {
        if (audioThread != null) {
            audioThread.wake();
        }
        if (videoThread != null) {
            videoThread.wake();
        }
    }

    final void stopThreads() {
        // Set even before the threads exist, so that SurfaceInitTask stops them right after
        // creating them.
        finishRequested = true;
        if (audioThread != null) {
            audioThread.requestStop();
        }
        if (videoThread != null) {
            videoThread.requestStop();
        }
    }

    final void abort() {
        stopThreads();
    }

    @Override
    public void onEncoderReady() {
        new Handler(Looper.getMainLooper()).post(new SurfaceInitTask(this));
    }

    @Override
    public void onVideoSizeChanged(int videoW, int videoH, int rotation) {
        layoutCalculator.setContentSize(videoW, videoH, rotation);
        int matrixId = layoutCalculator.setRotationDegrees(rotation);
        encoder.setEffectParam(matrixId, layoutCalculator.getRotation());
    }

    @Override
    public void onFrame(MediaCodec.BufferInfo bufferInfo, long ts) {
        // Speed mode and clip are looked up by the frame's presentation time and acted on only
        // when they differ from the previous frame.
        int speedMode = movie.getSpeedModeAt(bufferInfo.presentationTimeUs);
        if (speedMode != currentMode) {
            currentMode = speedMode;
            audioThread.applySpeedMode(currentMode);
            // Modes 49 and 50 are handled by the frame controller; any other mode is also sent to
            // the encoder as an audio effect request.
            if (!applyPlaybackKey(currentMode)) {
                encoder.requestAudioEffect(currentMode);
            }
            encoder.setSyncMode(currentMode);
        }

        MediaClip clip = movie.getClipAt(bufferInfo.presentationTimeUs);
        if (clip != currentClip) {
            int clipId = movie.getClipIndexAt(bufferInfo.presentationTimeUs);
            encoder.postAudioEvent(clipId, clip);
            currentClip = clip;
        }

        // Timestamps below 1 stop here, after the mode and clip checks, so they are neither
        // encoded nor used for pacing or progress.
        if (ts < 1)
            return;

        // In mode 49 every other frame is skipped
        paused = !paused && (currentMode == 49);
        // Trace in mode 49, starting from false: frame one sets true and is skipped, frame two
        // sets false and is encoded, frame three is skipped. In other modes it stays false.
        if (!paused) {
            encoder.requestStop();
            try {
                encoder.onFrameAvailable(surfaceTexture, ts);
            } catch (NullPointerException e) {
                stopThreads();
            }
        }
        // Recorded even for skipped frames, so audio pacing follows every decoded frame.
        audioTimestamp.set(ts);
        reportProgress(bufferInfo.presentationTimeUs);
    }

    @Override
    public boolean reportVideoState(String message) {
        // Pauses both threads for about 100 ms, resumes them and always returns false.
        pauseThreads();
        Log.e(TAG, "Pausing video creation");
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Resuming video creation");
        resumeThreads();
        return false;
    }

    @Override
    public void onMovieGenerationComplete(String filePath, Uri thumbUri) {
        try {
            // Posted to the main looper so the listener is called on the main thread.
            new Handler(Looper.getMainLooper())
                    .post(new MovieCompleteTask(this, filePath, thumbUri));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the encoder that later calls onEncoderReady, so every other stage depends on this
     * call. The output size is measured first and may be stored on the movie, and agrPref switches
     * the encoder overlay.
     */
    public void startGeneration(String dstPath, boolean agrPref) {
        paused = false;
        encoder = new MovieEncoder(this, layoutCalculator);
        encoder.setOverlayEnabled(agrPref);
        File dstFile = new File(dstPath);

        ClipSizeResolver sizeResolver = new ClipSizeResolver();
        sizeResolver.measure(movie);
        int videoH = sizeResolver.height;
        int videoW = sizeResolver.width;

        layoutCalculator.setContentSize(videoW, videoH, 0);
        encoder.setFilterIndex(0);
        HashMap<String, Object> flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();

        encoder.setOutputFile(dstFile);
        // Passes whatever EGL context is current on the calling thread, which is EGL_NO_CONTEXT if
        // there is none.
        EncoderConfig writer = new EncoderConfig(
                dstFile, videoW, videoH, 8388608,
                EGL14.eglGetCurrentContext(), 0, flavourInfo);
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        encoder.startEncoding(writer);
    }

    public void finishGeneration() {
        // The encoder is told to save the output before the threads are stopped.
        encoder.setSaveOnFinish();
        stopThreads();
    }

    @Override
    public void onErrorMessage(String filePath) {
        // Stops both threads and reports the message as a fatal failure; a null listener is
        // caught.
        stopThreads();
        try {
            listener.onMovieGenerationFailed(filePath, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndOfStream() {
        // fastMode makes writeMixed drop audio and throttle sleep a fixed 23 ms while the threads
        // wind down.
        fastMode = true;
        stopThreads();
    }

    @Override
    public void onStreamStopped() {
        Log.i(TAG, "onReleaseDecoder: ");
        // The second readiness signal, beside the main audio decoder's onProgress; the
        // SurfaceTexture is released and cleared afterwards.
        onDecoderReady();
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = null;
    }
}
