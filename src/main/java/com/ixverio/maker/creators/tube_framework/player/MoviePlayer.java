/*
 * Drives an offline render of a MediaSource into an output file. prepare creates the MovieEncoder
 * and sends it the recording config. When the encoder reports onFrameWritten, TextureSetupTask
 * runs on the main thread, creates the SurfaceTexture and starts the audio and video threads.
 * Video frames come back through onFrame, which passes speed and clip changes to the encoder and
 * queues the frame; the audio thread paces itself against lastPresentationTime. The encoder starts
 * only after two onStreamStopped calls. setOptions must come before prepare, because prepare and
 * startAudioThread read options.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;

import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.playback.CodecOutputHandler;
import com.ixverio.maker.creators.tube_framework.playback.OutputListener;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;

public class MoviePlayer implements EncoderCallback, OutputListener {
    private static final String TAG = MoviePlayer.class.getSimpleName();

    final MediaSource movie;
    final PlayerListener listener;
    final CodecOutputHandler errorReporter = new CodecOutputHandler(this);
    MovieEncoder videoRenderer;
    VideoThread videoThread;
    SurfaceTexture surfaceTexture = null;
    private final File movieFile;
    /**
     * Last speed sent to the encoder; speed is sent only when the value at a frame differs from
     * this one.
     */
    private int lastProgressSecond = 0;
    /**
     * Starting value, so the first frame with any other clip index sends clip params.
     */
    private int lastTrackIndex = 200;

    /**
     * Set by onEndOfStream and read by the audio thread to switch to the fixed 23 ms delay.
     */
    boolean stopRequested = false;
    private long lastPresentationTime = 0;
    private HashMap<String, Object> options;

    private int readyCount = 0;

    /**
     * -1 marks that no frame has been reported yet.
     */
    private long firstTimestamp = -1;
    private AudioThread audioThread;

    private long lastReportedTime;

    private final int readyThreshold = 2;


    private final TransformHelper frameTimer = new TransformHelper();

    public MoviePlayer(MediaSource movie, PlayerListener listener)  {
        if(movie == null) {
            throw new InvalidParameterException("Invalid movie null");
        }

        if(!movie.isValid()) {
            throw new InvalidParameterException("Invalid movie");
        }

        this.movie = movie;
        this.listener = listener;
        this.movieFile = new File(this.movie.getTrack(0).getPath());

    }

    /**
     * Returns the key as an int only when the file reports a video track, and the default
     * otherwise. If video is reported but the key is absent, Integer.parseInt(null) throws
     * NumberFormatException. The retriever is released in all cases.
     */
    int getMetadataInt(int key, int defaultIfMissing) {
        MediaMetadataRetriever probe = new MediaMetadataRetriever();
        try {
            probe.setDataSource(this.movieFile.getAbsolutePath());

            String hasVideo = probe.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if ("yes".equalsIgnoreCase(hasVideo)) {
                return Integer.parseInt(probe.extractMetadata(key));
            }

            return defaultIfMissing;
        } finally {
            try {
                probe.release();
            } catch (Exception e) { }
        }
    }




    /**
     * The EXTERNAL_MUSIC option takes precedence. Otherwise the path is looked up from the given
     * code. The result is null when neither gives a path, and then the audio thread runs without a
     * background file.
     */
    private java.io.File resolveExternalFile(HashMap<String, Object> settings, int duration) {
        java.io.File musicFile = null;
        if (settings.get("EXTERNAL_MUSIC") != null) {
            musicFile = new java.io.File(settings.get("EXTERNAL_MUSIC").toString());
        } else {
            String path = this.resolveStoragePath(duration, settings);
            if (path != null)
                musicFile = new java.io.File(path);
        }

        return musicFile;
    }



    private String resolveStoragePath(int duration, HashMap<String, Object> settings) {
        MediaAsset sfxInfo = CodeConverter.soundEffectFromCode(duration);
        String resourceDir = FilePaths.getAudioClipsDirectory();

        // Falls back to the theme music of the selected flavour
        if (sfxInfo == null) {
            // Unboxing throws NullPointerException if FLAVOUR_ID is missing and no clip matched.
            int flavorId = (Integer) settings.get("FLAVOUR_ID");
            sfxInfo = CodeConverter.themeMusicFromCode(flavorId);
            resourceDir = FilePaths.getThemesDirectory();
        }

        String sfxPath = null;
        if (sfxInfo != null) {
            sfxPath =  FilePaths.resolveResourcePath(resourceDir, sfxInfo);
        }

        return sfxPath;
    }


    /**
     * The first call sets the base time. Later calls report the elapsed milliseconds at most once
     * per 500,000 µs: with a base of 1,000,000, a call at 1,600,000 reports 600.
     */
    private void reportProgress(long presentationTimeUs) {
        if (firstTimestamp == -1) {
            firstTimestamp = presentationTimeUs;
            lastReportedTime = firstTimestamp;
        } else if((presentationTimeUs - lastReportedTime) > (500 * 1000L)) {
            lastReportedTime = presentationTimeUs;
            try {
                listener.onProgress((presentationTimeUs - firstTimestamp) / 1000);
            } catch (NullPointerException e) { }
        }
    }

    /**
     * Sleeps for the time the audio is ahead of the last queued video frame, dividing the
     * difference by 1000 and sleeping that many milliseconds. With audio at 2,040,000 and video at
     * 2,000,000 it sleeps 40. A gap of zero or less, or a pending stop, means no sleep.
     */
    void waitForFrameTime(long presentationTimeUs) {
        long deltaUs = (presentationTimeUs - lastPresentationTime) / 1000;
        if (deltaUs > 0 && !stopRequested)
            try {
                Thread.sleep(deltaUs);
            } catch (InterruptedException e) { }
    }


    private File resolveMovieFile(HashMap<String, Object> localSettings) {
        // The encoder's duration value is passed on as the code for the sound clip lookup.
        int duration = this.videoRenderer.getDuration();

        return this.resolveExternalFile(localSettings, duration);
    }

    private void pauseThreads() {
        if (audioThread != null) {
            audioThread.pause();
        }

        if (videoThread != null) {
            videoThread.pause();
        }

    }

    private void resumeThreads() {
        if (audioThread != null) {
            audioThread.wakeUp();
        }

        if (videoThread != null) {
            videoThread.wakeUp();
        }

    }


    /**
     * With no background file, the audio thread plays the movie audio alone. Otherwise
     * track_start_position is multiplied by 1000 for the decoder offset, so 15 becomes 15000. If
     * the option is missing, the unboxing NullPointerException is caught and the offset stays 0.
     */
    final void startAudioThread() {
        HashMap<String, Object> localSettings = this.options;

        File selected = this.resolveMovieFile(localSettings);

        if (selected == null) {
            audioThread = new AudioThread(movie, this.videoRenderer, this, options);
        } else {
            long startPtr = 0;
            try {
                startPtr = (Integer) localSettings.get("track_start_position") * 1000L;
            } catch (NullPointerException k) {
            }


            audioThread = new AudioThread(movie, selected, this.videoRenderer, this, startPtr, options);
        }

    }


    /**
     * Synchronized because onStreamStopped can arrive from more than one thread. The second call,
     * and any later one, starts the encoder and marks its start time.
     */
    private synchronized void countReady() {
        this.readyCount++;
        if (readyCount >= readyThreshold) {
            videoRenderer.start();
            videoRenderer.markStartTime();
        }
    }

    final void waitFrameDelay() {
        try {
            Thread.sleep(23);
        } catch (InterruptedException e) { }
    }

    final void onStreamEnded() {
        stopThreads();
    }


    /**
     * Texture creation and thread start-up happen in TextureSetupTask on the main looper.
     */
    @Override
    public void onFrameWritten() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable setupRunnable = new TextureSetupTask(this);
        handler.post(setupRunnable);
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int rotation) {
        this.frameTimer.configure(width, height, rotation);
        int filterMode = this.frameTimer.getTransformMode(rotation);
        this.videoRenderer.setTransformMode(filterMode);
    }

    @Override
    public void onFrame(MediaCodec.BufferInfo bufferInfo, long renderTime) {
        // The speed at the frame's millisecond position is sent to the encoder only when it
        // changes.
        int currentSecond = movie.getSpeedAt(bufferInfo.presentationTimeUs/1000);
        if (currentSecond != lastProgressSecond) {
            this.videoRenderer.sendSpeed(currentSecond);
            lastProgressSecond = currentSecond;
        }

        int trackIndex = movie.getClipIndexAt(bufferInfo.presentationTimeUs / 1000);
        if (trackIndex != lastTrackIndex) {
            MediaClip seg = movie.getClipAt(bufferInfo.presentationTimeUs/1000);
            videoRenderer.sendParamsMessage(trackIndex, seg);
            lastTrackIndex = trackIndex;
        }

        // Only frames with a render time of at least 1 are queued and update the audio pacing
        // reference and progress. A NullPointerException while queueing stops both threads.
        if (renderTime >= 1) {
            videoRenderer.requestTextureUpdate();
            try {
                videoRenderer.queueVideoFrame(surfaceTexture, renderTime);
            } catch (NullPointerException e) {
                stopThreads();
            }
            lastPresentationTime = renderTime;
            reportProgress(bufferInfo.presentationTimeUs);
        }

    }


    public void setOptions(HashMap<String, Object> options) {
        this.options = options;
    }



    /**
     * Pauses both threads for about 100 ms, then wakes them, and always returns false.
     */
    @Override
    public boolean isOutputAllowed(String filePath) {
        this.pauseThreads();

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) { }
        this.resumeThreads();

        return false;
    }


    @Override
    public void onEncodingDone() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable completionRunnable = new CompletionTask(this);
            handler.post(completionRunnable);
        } catch (NullPointerException f) { }

    }

    public void prepare(String outputPath) {
        this.videoRenderer = new MovieEncoder(this, this.frameTimer);

        File outputFile = new File(outputPath);
        // Defaults of 1920x1080 and rotation 0 apply when the file reports no video.
        int baseWidth = getMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int baseHeight = getMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        int rotation = getMetadataInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);

        // Portrait sources swap width and height
        int width;
        int height;
        // For example, a 1920x1080 source with rotation 90 is encoded as 1080x1920.
        if (rotation == 90 || rotation == 270) {
            width = baseHeight;
            height = baseWidth;
        } else {
            width = baseWidth;
            height = baseHeight;
        }

        this.videoRenderer.setFilterMode(rotation);

        HashMap<String, Object> localSettings = this.options;
        this.videoRenderer.startWithOutput(outputFile);

        // EGL14.eglGetCurrentContext returns the context current on the calling thread, so prepare
        // should run on the thread that owns the GL context the encoder is to share.
        RecordingConfig recordingConfig = new RecordingConfig(outputFile, width, height, 8388608, EGL14.eglGetCurrentContext(), 0, localSettings);

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) { }

        // The config is sent after startWithOutput, following the 50 ms sleep.
        this.videoRenderer.sendConfig(recordingConfig);
    }

    /**
     * Either thread can still be null before TextureSetupTask has run; repeated calls repeat the
     * stop requests.
     */
    public void stopThreads() {
        if (audioThread != null) {
            audioThread.stopPlayback();
        }

        if (videoThread != null) {
            videoThread.stopDecoding();
        }

    }

    @Override
    public void onErrorMessage(String message) {
        this.stopThreads();
        try {
            listener.onFileEnded(message, true);
        } catch (NullPointerException m) { }

    }

    @Override
    public void onEndOfStream() {
        // Set before stopping, so the audio thread's last iterations use the fixed delay.
        stopRequested = true;
        this.stopThreads();
    }


    @Override
    public void onStreamStopped() {
        // Counts toward the encoder start, then releases the surface texture and clears the field.
        this.countReady();

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        surfaceTexture = null;

    }
}
