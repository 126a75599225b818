/*
 * Drives movie recording from its own looper thread. setOutputFile starts that thread, waits until
 * run has created the handler, then opens the encoder for the file. Other threads post numbered
 * messages to that handler. startSession builds an EGL window surface on the encoder's input
 * surface and a renderer. Frames from the shared SurfaceTexture are drawn there, stamped and
 * swapped, and encoded output is drained after each frame. Audio bytes go to the encoder with
 * times relative to the first buffer. Each stream's stop bumps a shared counter; when both have
 * stopped, the encoder is drained, everything is released and completion is reported.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.opengl.EGLContext;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.globaldelight.multimedia.model.AudioProcessor;
import com.globaldelight.multimedia.model.MediaEncoder;
import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.encoding.EncoderEvents;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.notificationcentre.NotificationCenter;
import com.ixverio.maker.creators.tube.opengl.EglCore;
import com.ixverio.maker.creators.tube.opengl.EglWindowSurface;
import com.ixverio.maker.creators.tube.opengl.FilterRenderer;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.render.AudioCallback;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube_framework.playback.MediaClock;

import java.io.File;
import java.util.HashMap;

class MovieEncoder implements EncoderEvents, AudioCallback, Runnable {
    static final String TAG = MovieEncoder.class.getSimpleName();
    /**
     * Static and captured in onFrameAvailable only while no video start time is set; read by
     * drawFrame, renderCameraFrame and updateTexture.
     */
    private static SurfaceTexture surfaceTexture;
    /**
     * Static counter of stopped streams, reset in setOutputFile; checkAllStopped finishes when it
     * equals streamCount, which the constructor sets to 2.
     */
    private static int stopCounter = 0;
    private static int streamCount;
    final GeneratorCallback listener;
    private final Object startLock = new Object();
    private final AspectRatioTransform transformHelper;
    private final float[] textureMatrix = new float[16];
    private final float[] adjustedMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];
    private MediaClock timeSmoother;
    private boolean overlayInitialized = false;
    private EglCore eglCore;
    private FilterRenderer filterRenderer;
    private AudioRenderer videoEncoder;
    private MediaEncoder audioInput;
    private EglWindowSurface windowSurface;
    private boolean overlayEnabled;
    private int encodeMode;
    private int orientation;
    /**
     * Created on the encoder thread in run and read from other threads; null before the thread
     * starts and after its loop ends.
     */
    private volatile EncoderHandler handler;
    /**
     * A value of -1 means no base time is recorded yet; the first frame or buffer sets it.
     */
    private long videoStartTime = -1;
    private long audioStartTime = -1;
    private long nextFrameTime = -1;
    private boolean ready;
    private boolean running;
    private int filterIndex = 0;
    private boolean saveOnFinish;
    /**
     * An effect requested before the renderer exists, applied when prepareEncoder builds one.
     */
    private int pendingEffectId = -1;
    /**
     * 2048 shorts match 4096-byte audio buffers; it is resized when buffer sizes change.
     */
    private short[] audioBuffer;
    private String outputPath;

    MovieEncoder(GeneratorCallback listener, AspectRatioTransform orientationHelper) {
        streamCount = 2;
        audioBuffer = new short[2048];
        this.transformHelper = orientationHelper;
        this.listener = listener;
        timeSmoother = new MediaClock(1);
    }

    private long smoothTimestamp(long timeStamp) {
        return timeSmoother.getAdjustedTime(timeStamp);
    }

    /**
     * Tears down the surface's EGL side, the renderer and the core in that order, then rebuilds
     * them on the new shared context with the same window surface; the mode is set back to 0.
     */
    private void recreateEncoderContext(EGLContext context) throws GlException {
        windowSurface.releaseEglSurface();
        videoEncoder.release(false);
        eglCore.release();
        this.eglCore = new EglCore(context, 1);
        windowSurface.recreate(this.eglCore);
        windowSurface.makeCurrent();
        this.encodeMode = 0;
        this.videoEncoder = new AudioRenderer(this.encodeMode, this, 100);
        this.videoEncoder.setOrientation(Orientation.fromDegrees(this.filterIndex));
    }

    /**
     * The encoder is prepared first so its input surface exists before the window surface wraps
     * it. A renderer kept from an earlier session is reused, and then onEncoderReady is not called
     * again.
     */
    private void prepareEncoder(EGLContext sharedContext, int outputWidth, int outputHeight, int bitRate, int encodingMode, HashMap<String, Object> extra) {
        try {
            this.videoStartTime = -1;
            this.nextFrameTime = -1;
            audioInput.prepare(outputWidth, outputHeight, bitRate);
            eglCore = new EglCore(sharedContext, 1);
            Surface inputSurface = audioInput.getInputSurface();
            windowSurface = new EglWindowSurface(eglCore, inputSurface, true);
            windowSurface.makeCurrent();
            this.encodeMode = encodingMode;
            if (videoEncoder == null) {
                videoEncoder = new AudioRenderer(this.encodeMode, this, 100);
                videoEncoder.setOrientation(Orientation.fromDegrees(this.filterIndex));
                if (pendingEffectId != -1) {
                    HashMap<String, Object> param;
                    param = EffectParams.getParams(pendingEffectId);
                    videoEncoder.setEffectParams(param);
                    pendingEffectId = -1;
                }

                videoEncoder.setParams(extra);
                if (listener != null) {
                    listener.onEncoderReady();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareEncoder failed");
            e.printStackTrace();
        }

        // If setup threw before the renderer was built, it is still created here, so later calls
        // find one, and the generator is told of the failure instead of the encoder being ready.
        this.encodeMode = encodingMode;
        if (videoEncoder == null) {
            videoEncoder = new AudioRenderer(this.encodeMode, this, 100);
            videoEncoder.setOrientation(Orientation.fromDegrees(this.filterIndex));
            if (pendingEffectId != -1) {
                HashMap<String, Object> param;
                param = EffectParams.getParams(pendingEffectId);
                videoEncoder.setEffectParams(param);
                pendingEffectId = -1;
            }

            videoEncoder.setParams(extra);
            if (listener != null) {
                listener.onErrorMessage("prepareEncoder failed");
            }
        }
        // Height is passed before width.
        videoEncoder.setSize(outputHeight, outputWidth);
    }

    void forwardAudioEvent(MediaClip clip) {
        if (videoEncoder != null) {
            videoEncoder.handleClip(clip);
        }
    }

    private void setEncoderParams(HashMap<String, Object> extra) {
        if (videoEncoder != null) {
            videoEncoder.setParams(extra);
        }
    }

    private void sendAudioSamples(byte[] bArr, long j) {
        if (audioInput != null) {
            audioInput.writeAudio(bArr, j);
        }
    }

    /**
     * Media time is relative to the first drawn frame. With an overlay the raw texture matrix is
     * drawn with the rotated, centered base matrix; otherwise the texture matrix itself is
     * transformed and the rotation-only matrix goes second. The swap submits the frame to the
     * encoder, and drain(false) pulls output without ending the stream. Any exception loses only
     * this frame.
     */
    void drawFrame(long timestampNanos) {
        try {
            if (this.videoStartTime == -1) {
                this.videoStartTime = timestampNanos;
            }
            long mediaTime = timestampNanos - this.videoStartTime;
            surfaceTexture.getTransformMatrix(this.textureMatrix);
            if (videoEncoder.hasOverlay()) {
                this.transformHelper.applyRotation(GlUtils.BASE_MATRIX, overlayMatrix);
                transformHelper.applyTransformCentered(overlayMatrix, adjustedMatrix, true);
                videoEncoder.drawFrame(this.orientation, this.textureMatrix, adjustedMatrix);
            } else {
                this.transformHelper.applyRotation(GlUtils.BASE_MATRIX, overlayMatrix);
                transformHelper.applyTransform(this.textureMatrix, adjustedMatrix);
                videoEncoder.drawFrame(this.orientation, adjustedMatrix, this.overlayMatrix);
            }
            windowSurface.setPresentationTime(mediaTime);
            if (this.filterRenderer != null && this.overlayEnabled) {
                this.filterRenderer.draw();
            }
            windowSurface.swapBuffers();
            audioInput.drainEncoder(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded so repeated calls don't rebuild; checkAllStopped clears the guard so the next
     * session prepares again.
     */
    void startSession(EncoderConfig sessionConfig) {
        if (!this.overlayInitialized) {
            prepareEncoder(sessionConfig.eglContext, sessionConfig.width, sessionConfig.height, sessionConfig.bitRate, sessionConfig.filter, sessionConfig.params);
            this.filterRenderer = new FilterRenderer();
            this.filterRenderer.setViewport(0, 0, sessionConfig.width, sessionConfig.height);
            overlayInitialized = true;
        }
    }

    /**
     * Resets saveOnFinish, so setSaveOnFinish takes effect only if called after setOutputFile.
     */
    private void openAudioInput(File outputFile) {
        saveOnFinish = false;
        audioInput = new MediaEncoder(outputFile,
                new EncoderCallbackAdapter(this));

    }

    final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    final void setEncoderFlag(int modifyFlag) {
        if (videoEncoder != null) {
            videoEncoder.setFlag(modifyFlag);
        }
    }

    /**
     * One of the two stream stops that checkAllStopped counts.
     */
    final void stopAudio() {
        audioInput.stopAudio();
        stopCounter++;
        Log.e(TAG, "stop audio");
        checkAllStopped();
    }

    /**
     * Clears any pending effect first; with no renderer the id is kept for prepareEncoder, and an
     * id whose params are null is ignored.
     */
    final void updateAudioEffect(int effectId) {
        this.pendingEffectId = -1;
        Log.i(TAG, "handleUpdateAudioEffect " + effectId);
        HashMap<String, Object> param = EffectParams.getParams(effectId);
        if (videoEncoder == null) {
            this.pendingEffectId = effectId;
            Log.i(TAG, "effect manager null" + pendingEffectId);
        } else if (param != null) {
            videoEncoder.setEffectParams(param);
        }
    }

    final void updateTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    final void setEncoderMode(int modifyFlag) {
        if (videoEncoder != null) {
            videoEncoder.setMode(modifyFlag);
        }
    }

    /**
     * Draws only when nextFrameTime is unset or not earlier than the texture's timestamp. Times
     * are made relative to the first frame and then passed through the smoothing clock before
     * stamping.
     */
    final void renderCameraFrame() {
        if (nextFrameTime == -1 || nextFrameTime >= surfaceTexture.getTimestamp()) {
            try {
                long timestampNanos = surfaceTexture.getTimestamp();
                if (videoStartTime == -1) {
                    videoStartTime = timestampNanos;
                }
                timestampNanos = timestampNanos - videoStartTime;
                timestampNanos = smoothTimestamp(timestampNanos);
                surfaceTexture.getTransformMatrix(this.textureMatrix);
                videoEncoder.drawCameraFrame(this.orientation, this.textureMatrix);
                windowSurface.setPresentationTime(timestampNanos);
                windowSurface.swapBuffers();
                audioInput.drainEncoder(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * drain(true) ends the video stream.
     */
    final void onVideoStopped() {
        try {
            audioInput.drainEncoder(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Counts even if the end-of-stream drain threw.
        stopCounter++;
        checkAllStopped();
    }

    // Finishes once every stream has reported that it stopped.
    private void checkAllStopped() {
        if (stopCounter == streamCount) {
            try {
                // A final drain before release, run even if an earlier drain threw.
                audioInput.drainEncoder(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            overlayInitialized = false;
            releaseResources();
            // Message 5 goes to the encoder thread only after all resources are released.
            handler.sendMessage(handler.obtainMessage(5));
        }
    }

    /**
     * Releases the window surface, renderer, EGL core and filter renderer, then the encoder.
     * saveOnFinish chooses between the listener callback and the saved-file notification with a
     * media scan.
     */
    private void releaseResources() {
        if (this.windowSurface != null) {
            this.windowSurface.release();
            this.windowSurface = null;
        }
        if (this.videoEncoder != null) {
            this.videoEncoder.release(false);
            this.videoEncoder = null;
        }
        if (this.eglCore != null) {
            this.eglCore.release();
            this.eglCore = null;
        }
        if (this.filterRenderer != null) {
            this.filterRenderer.release();
            this.filterRenderer = null;
        }
        audioInput.release();
        if (saveOnFinish) {
            if (listener != null) {
                listener.onMovieGenerationComplete(null, null);
            }
        } else {
            notifySaveComplete();
        }
    }

    private void notifySaveComplete() {
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        // Scanning the output path makes the new file visible to the system media index; the
        // listener gets this encoder.
        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(), new String[]{this.outputPath}, null, new ScanCompletedListener(this));
    }

    @Override
    public void onStreamStopped() {
        stopAudio();
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    void setEffectParam(int index, float value) {
        videoEncoder.setEffectValue(Orientation.fromDegrees(index), value);
    }

    /**
     * Type and data go as two messages in order, 15 then 16.
     */
    void postAudioEvent(int eventType, MediaClip data) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(15, Integer.valueOf(eventType)));
            handler.sendMessage(handler.obtainMessage(16, data));
        }
    }

    /**
     * The millisecond time is scaled by 1000 and split into high and low 32-bit halves as arg1 and
     * arg2; for example, 5000 ms becomes 5,000,000, with high 0 and low 5,000,000. The receiver
     * must rejoin the low half as unsigned.
     */
    void onFrameAvailable(SurfaceTexture sharedTexture, long timestampMillis) {
        if (ready) {
            sharedTexture.getTransformMatrix(this.textureMatrix);
            if (videoStartTime == -1) {
                surfaceTexture = sharedTexture;
            }
            long mediaTime = timestampMillis * 1000;
            handler.sendMessage(handler.obtainMessage(14, (int) (mediaTime >> 32), (int) mediaTime));
        }
    }

    /**
     * Clears both base times so the new session measures from its own first frame, then posts
     * message 0 with the config and its filter.
     */
    void startEncoding(EncoderConfig sessionConfig) {
        if (ready) {
            videoStartTime = -1L;
            nextFrameTime = -1L;
            final HashMap sessionData = new HashMap();
            sessionData.put("Config", sessionConfig);
            sessionData.put("Filter", sessionConfig.filter);
            handler.sendMessage(handler.obtainMessage(0, sessionData));
        }
    }

    /**
     * Starts the looper thread once and blocks until run sets ready; an interrupt restores the
     * flag but the wait goes on. While a thread is running, later calls only update outputPath.
     */
    void setOutputFile(File outputFile) {
        outputPath = outputFile.getAbsolutePath();
        if (!running) {
            new Thread(this, "DZMovieEncoder").start();
            running = true;
            synchronized (startLock) {
                while (!ready) {
                    try {
                        startLock.wait();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            audioStartTime = -1;
            // Counters are reset before the encoder is opened so the new session's stops count
            // from zero.
            stopCounter = 0;
            openAudioInput(outputFile);
        }
    }

    void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }

    @Override
    public void onAudioData(byte[] bArr, long j, long j2) {
        if (ready) {
            if (this.audioStartTime == -1) {
                this.audioStartTime = j;
            }
            // Audio times are relative to the first buffer, in microseconds as the filter chain
            // hands them on.
            j -= this.audioStartTime;
            sendAudioSamples(bArr, j);
        }
    }

    /**
     * The buffer holds two bytes per short, so 4096 bytes need 2048 shorts; a size change
     * reallocates it before conversion.
     */
    void encodeAudioSamples(byte[] audioSamples, long j, short[] outputSamples) {
        if (videoEncoder != null) {
            if (audioBuffer.length * 2 != audioSamples.length) {
                Log.d(TAG, "VizmatoNative: sample size changed to " + audioSamples.length);
                audioBuffer = new short[(audioSamples.length / 2)];
            }
            AudioProcessor.toShorts(audioSamples, audioBuffer);
            videoEncoder.processAudio(audioBuffer, j, outputSamples);
        }
    }

    @Override
    public void onPcmAudio(short[] samples, long j, byte[] outputSamples) {
        if (videoEncoder != null) {
            if (outputSamples != null) {
                if (audioBuffer.length * 2 != outputSamples.length) {
                    this.audioBuffer = new short[(outputSamples.length / 2)];
                }
                videoEncoder.processAudio(samples, j, this.audioBuffer);
            } else {
                videoEncoder.processAudio(samples, j, null);
            }
        }
    }

    @Override
    public void onPcmSamples(short[] audioSamples, long j, short[] outputSamples) {
        if (videoEncoder != null) {
            videoEncoder.processAudio(audioSamples, j, outputSamples);
        }
    }

    void onVideoStart() {
        nextFrameTime = System.nanoTime();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    public void setOrientationIfReady(int orientation) {
        if (ready) {
            setOrientation(orientation);
        }
    }

    void requestStop() {
        if (ready) {
            handler.sendMessage(handler.obtainMessage(11));
        }
    }

    void requestAudioEffect(int effectId) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(6, Integer.valueOf(effectId)));
        }
    }

    void setSaveOnFinish() {
        saveOnFinish = true;
    }

    void applyAudioEffect(int effectId) {
        updateAudioEffect(effectId);
    }

    int getFrameCount() {
        return videoEncoder.getFrameCount();
    }

    /**
     * 49 selects clock mode 2, 50 selects mode 0 and any other value selects mode 1; the raw value
     * also goes to the renderer.
     */
    void setSyncMode(int ignoreAudio) {
        switch (ignoreAudio) {
            case 49:
                this.timeSmoother.setMode(2);
                break;
            case 50:
                this.timeSmoother.setMode(0);
                break;
            default:
                this.timeSmoother.setMode(1);
                break;
        }
        videoEncoder.setSyncMode(ignoreAudio);
    }

    @Override
    public void finishEncoder() {
        if (videoEncoder != null) {
            videoEncoder.finish();
        }
    }

    /**
     * The looper is prepared before the handler is built so the thread has a message queue. The
     * handler is assigned before ready and the notify under startLock, so setOutputFile wakes only
     * once it exists. After the loop quits, the flags are cleared so a later setOutputFile starts
     * a fresh thread.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (startLock) {
            handler = new EncoderHandler(MovieEncoder.this);
            ready = true;
            startLock.notify();
        }
        Looper.loop();
        running = false;
        ready = false;
        handler = null;
    }
}
