/*
 * Runs a live camera preview through a GL filter chain on its own looper thread and, while
 * recording mode is on, also draws each frame into the encoder's input surface. startPreview
 * creates the camera engine and encoder side first. startRendering then starts the thread whose
 * run() creates the handler, and surface callbacks and public requests reach that thread as
 * messages, queued until the handler exists. Each camera frame enters onFrameAvailable, which uses
 * the state field to choose between preview drawing, starting, drawing, pausing, resuming or
 * tearing down a recording. Most setters only store values and mark the viewport dirty for the
 * next frame. surfaceLock and threadLock serve as wait/notify handshakes between callers and the
 * render thread.
 */
package com.ixverio.maker.creators.tube_framework.listener;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.pipeline.AudioPipe;
import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.opengl.EglCore;
import com.ixverio.maker.creators.tube.opengl.EglWindowSurface;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlFrameDrawer;
import com.ixverio.maker.creators.tube.opengl.GlShader;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube.render.AudioSource;
import com.ixverio.maker.creators.tube.render.CameraFrameListener;
import com.ixverio.maker.creators.tube.render.CameraListener;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube.render.EffectRecorder;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.camera.CameraController;
import com.ixverio.maker.creators.tube_framework.camera.CameraEngine;
import com.ixverio.maker.creators.tube_framework.camera.CameraEngineFactory;
import com.ixverio.maker.creators.tube_framework.camera.CameraEventListener;
import com.ixverio.maker.creators.tube_framework.camera.ScalableCameraEngine;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;
import com.ixverio.maker.creators.tube_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance plays three roles: frame listener for the camera SurfaceTexture, SurfaceHolder
 * callback for the preview view, and the Runnable body of its render thread.
 */
public class CameraPreviewRenderer implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, Runnable {
    private static final String TAG = CameraPreviewRenderer.class.getSimpleName();
    /**
     * Passed unchanged as the third argument of encoder.prepare whenever a recording surface is
     * built.
     */
    private static final int BIT_RATE = 8388608;
    /**
     * Incremented for each render thread started, so successive threads get numbered names.
     */
    private static int threadCounter = 0;
    final RotationMatrices rotationMatrices = new RotationMatrices();
    private boolean recordingMode = false;
    private int cameraTextureId;
    private SurfaceTexture cameraSurfaceTexture;
    private boolean paused = false;
    /**
     * Set by size and scale setters and consumed by onFrameAvailable, which recomputes the
     * viewport on the next frame; atomic so writers and the frame callback see one value.
     */
    private AtomicBoolean frameDirty = new AtomicBoolean();
    /**
     * Set to identity in initCamera and only read afterwards by the draw calls in this class.
     */
    private float[] mvpMatrix = new float[16];
    /**
     * Snapshots of defaultRotation and displayRotation taken when a recording starts, so the
     * recording keeps its orientation if those fields change mid-recording.
     */
    private int prevRotation = 0;
    private int lastRotation = 0;
    int defaultRotation = 0;
    int displayRotation = 0;
    int orientation = 0;
    /**
     * Mirroring factors of +1 or -1 that applyRotation hands to the renderer.
     */
    private int flipX = 1;
    private int flipY = 1;
    /**
     * Pipeline state read by onFrameAvailable: -1 until initWindowSurface runs, 0 preview, 1
     * recording, 2 GL rebuild needed, 3 pause requested, 4 resume requested, 5 paused; beginPause
     * and endPause write it outside the frame callback.
     */
    private volatile int state;
    boolean isFrontCamera = false;
    private boolean swapSize = false;
    boolean flipped = false;
    private boolean lastFlipped = false;
    private int scaleMode = 1;
    int outWidth;
    int outHeight;
    int previewWidth;
    int previewHeight;
    /**
     * resetPending makes the next frame skip drawing; startPending then delivers onRestarted after
     * the frame that follows.
     */
    boolean resetPending = false;
    private boolean startPending = false;
    /**
     * -1 means the view size is unknown, and updateViewport then reports that it is not ready.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Total paused time subtracted from camera timestamps before they reach the encoder.
     */
    private long timeOffset = 0L;
    private boolean firstFrameShown = false;
    CameraSurfaceView surfaceView;
    /**
     * surfaceLock guards the handler, running flag and session setup; threadLock is only used by
     * stopRendering and stopSession to hand off shutdown.
     */
    private final Object surfaceLock = new Object();
    private final Object threadLock = new Object();
    private boolean running = false;
    /**
     * True from startCameraSession until stopSession; decides whether CAMERA_RELEASE is posted on
     * shutdown.
     */
    private boolean recordingActive = false;
    private boolean hasPending = false;
    private boolean mirrored = false;
    private StateCallback stateListener;
    Timer focusTimer = null;
    boolean focusLocked = false;
    private boolean initialized = false;
    private boolean stopped = false;
    private EglCore eglCore;
    private AudioSource encoder;
    private long timestamp = 0L;
    private EglWindowSurface recordSurface;
    private EglWindowSurface previewSurface;
    private GlFrameDrawer frameDrawer;
    private int drawTexture;
    /**
     * Id of the filter currently loaded into the renderer; -1 forces a reload on the next frame
     * whenever filterId is not -1.
     */
    private int stage;
    private int unusedCounter = 0;
    /**
     * Messages posted before the render thread's handler exists; run() sets their target and sends
     * them in order.
     */
    private ArrayList<Message> pendingMessages = new ArrayList();
    private boolean drawEnabled = true;
    private boolean frameNotify = true;
    private boolean skipFrame = false;
    private HashMap<String, Object> config;
    private HashMap<String, Object> filterParams;
    private int filterId;
    private EffectRecorder effectRecorder;
    CameraEngine cameraEngine;
    private CameraEventListener frameListener;
    private long pauseTimestamp;
    private EditorSettings outputListener;
    CameraEventListener recordingCallback;
    CameraListener cameraListener;
    private CameraController controller;
    private Rect cropRect;
    private AudioPipe textureHolder;
    AudioRenderer filterRenderer;
    /**
     * Created on the render thread in run() and null before that and after its looper ends.
     */
    PlayerHandler handler;
    /**
     * Camera texture transform chosen from rotationMatrices by rotation index.
     */
    float[] texMatrix;

    /**
     * Replaces the EGL core with one built from the context current on the calling thread, re-runs
     * surfaceCreated for the view's holder and hands the core to the camera listener. If
     * construction fails, eglCore stays null and later frame callbacks return early.
     */
    private void resetEglContext() {
        try {
            if (this.eglCore != null) {
                this.eglCore.release();
                this.eglCore = null;
            }

            this.eglCore = new EglCore(android.opengl.EGL14.eglGetCurrentContext(), 1);
            synchronized (this.surfaceLock) {
                if (this.surfaceView != null && this.surfaceView.getHolder() != null) {
                    // Queues window-surface setup for the current holder; initWindowSurface builds
                    // only when no preview surface exists.
                    this.surfaceCreated(this.surfaceView.getHolder());
                }

                this.surfaceLock.notify();
            }

            this.passEglContext();
        } catch (GlException e) {

        }

    }

    /**
     * Hands the current core to the camera listener if one is set; a null core is passed as is.
     */
    final void passEglContext() {
        if (this.cameraListener != null) {
            this.cameraListener.setEglCore(this.eglCore);
        }

    }

    final void passCameraTexture() {
        if (this.cameraListener != null) {
            this.cameraListener.setCameraTexture(this.cameraTextureId);
        }

    }

    final void passTransform() {
        if (this.cameraListener != null) {
            this.cameraListener.setTransform(this.texMatrix, this.displayRotation);
        }

    }

    /**
     * Loads filterId into renderer and encoder, then stores it in stage so onFrameAvailable calls
     * this only once per change. The preview surface is made current before applyRotation pushes
     * the orientation to the renderer.
     */
    private void reapplyFilter() {
        this.filterRenderer.loadFilter(this.filterId);
        this.encoder.setFilterId(this.filterId);
        this.filterRenderer.setFilter(this.filterId);

        try {
            this.previewSurface.makeCurrent();
        } catch (GlException e) {

        }

        this.stage = this.filterId;
        this.applyRotation();
    }

    /**
     * Picks a rotation in degrees and the flip factors, maps the degrees to an Orientation
     * constant and gives it to the renderer. Filters using display rotation take lastRotation
     * while recording, or displayRotation otherwise. Other filters take defaultRotation in
     * preview; while recording they take 0 in states 1 and 4 and prevRotation otherwise.
     */
    final void applyRotation() {
        if (this.filterRenderer != null) {
            int rotationMode;
            if (this.filterRenderer.usesDisplayRotation()) {
                rotationMode = this.recordingMode ? this.lastRotation : this.displayRotation;
                if (this.isFrontCamera) {
                    // orientation is an index, so the switch sees multiples of 90; for example
                    // index 1 gives 90 and mirrors X only. Values outside 0 to 3 leave the flips
                    // as they were.
                    switch (this.orientation * 90) {
                        case 0:
                            this.flipX = -1;
                            this.flipY = -1;
                            break;
                        case 90:
                            this.flipX = -1;
                            this.flipY = 1;
                            break;
                        case 180:
                            this.flipX = 1;
                            this.flipY = 1;
                            break;
                        case 270:
                            this.flipX = 1;
                            this.flipY = -1;
                    }

                    if (this.filterRenderer != null) {
                        this.filterRenderer.setFlip((float) this.flipX, (float) this.flipY);
                    }
                } else if (this.flipX == -1 || this.flipY == -1) {
                    this.flipX = 1;
                    this.flipY = 1;
                    if (this.filterRenderer != null) {
                        this.filterRenderer.setFlip((float) this.flipX, (float) this.flipY);
                    }
                }
            } else {
                if (this.flipX == -1 || this.flipY == -1) {
                    this.flipX = 1;
                    this.flipY = 1;
                    if (this.filterRenderer != null) {
                        this.filterRenderer.setFlip((float) this.flipX, (float) this.flipY);
                    }
                }

                if (this.recordingMode) {
                    // In states 1 and 4 ANGLE_0 still carries the extra rotation that
                    // initRecordSurface put on it, because only the preview branch below resets
                    // it.
                    rotationMode = this.state != 1 && this.state != 4 ? this.prevRotation : 0;
                } else {
                    rotationMode = this.defaultRotation;
                }
            }

            Orientation angle;
            switch (rotationMode) {
                case 0:
                    angle = Orientation.ANGLE_0;
                    break;
                case 90:
                    angle = Orientation.ANGLE_90;
                    break;
                case 180:
                    angle = Orientation.ANGLE_180;
                    break;
                case 270:
                    angle = Orientation.ANGLE_270;
                    break;
                // Any rotation other than the four right angles falls back to ANGLE_0.
                default:
                    angle = Orientation.ANGLE_0;
            }

            // The Orientation constants are shared objects, so these setters overwrite what the
            // last caller left on them; preview clears the extra rotation that recording sets.
            if (this.recordingMode) {
                angle.setRealLandscape(this.lastFlipped);
            } else {
                angle.setExtraRotation(0.0F);
                angle.setRealLandscape(this.flipped);
            }

            angle.setFrontCamera(this.isFrontCamera);
            this.filterRenderer.setOrientation(angle);
        }

    }

    /**
     * Restarts the camera and flags the next frame to skip drawing and force a filter reload;
     * onRestarted fires on the frame after that.
     */
    final void scheduleRestart() {
        this.cameraEngine.restart();
        this.resetPending = true;
    }

    final void stopCapture() {
        this.cameraEngine.stop();
    }

    /**
     * Drops listener and view references so this renderer stops calling into them.
     */
    private void clearReferences() {
        this.recordingCallback = null;
        this.frameListener = null;
        this.controller = null;
        this.cameraListener = null;
        this.outputListener = null;
        this.surfaceView = null;
    }

    /**
     * Under surfaceLock: marks the session active, sets stage to -1 so the next frame reloads the
     * filter, rebuilds EGL, attaches listeners and opens the camera. It then binds the preview
     * texture, which does nothing until initWindowSurface has produced a camera texture id.
     */
    final void startCameraSession() {
        synchronized (this.surfaceLock) {
            this.recordingActive = true;
            this.stage = -1;
            this.resetEglContext();
            this.configureCamera();
            this.cameraEngine.open();
            this.createSurfaceTexture();
            this.surfaceLock.notify();
        }

    }

    /**
     * Stops a running or paused (state 5) recording first, then releases renderer, record surface,
     * drawer, preview surface and finally the EGL core they were built on. Both texture ids go
     * back to -1, so createSurfaceTexture and setCameraListener treat them as absent.
     */
    final void releaseResources() {
        if (this.isActive() || this.state == 5) {
            this.stopRecordingPipeline();
        }

        if (this.cameraListener != null) {
            this.cameraListener.release();
        }

        if (this.textureHolder != null) {
            this.textureHolder.setRenderer(null);
        }

        if (this.filterRenderer != null) {
            this.filterRenderer.setSettingsListener((EditorSettings) null);
            this.filterRenderer.release(true);
            this.filterRenderer = null;
        }

        if (this.recordSurface != null) {
            this.recordSurface.release();
            this.recordSurface = null;
        }

        if (this.frameDrawer != null) {
            this.frameDrawer.release(true);
            this.frameDrawer = null;
        }

        if (this.previewSurface != null) {
            this.previewSurface.release();
            this.previewSurface = null;
        }

        if (this.eglCore != null) {
            this.eglCore.release();
            this.eglCore = null;
        }

        this.cameraTextureId = -1;
        this.drawTexture = -1;
    }

    /**
     * Takes threadLock, then surfaceLock. stopRendering waits on threadLock after posting
     * CAMERA_RELEASE, and the final notify here can wake it. Preview sizes return to -1 so
     * updateViewport treats the size as unknown until the camera reports again.
     */
    final void stopSession() {
        synchronized (this.threadLock) {
            synchronized (this.surfaceLock) {
                if (this.stateListener != null) {
                    this.stateListener.onStopped();
                }

                if (this.cameraSurfaceTexture != null) {
                    this.cameraSurfaceTexture.release();
                    this.cameraSurfaceTexture = null;
                }

                this.previewHeight = -1;
                this.previewWidth = -1;
                this.cameraEngine.close();
                this.recordingActive = false;
                this.surfaceLock.notify();
            }

            this.threadLock.notify();
        }

    }

    final void invalidateView() {
        if (this.surfaceView != null) {
            this.surfaceView.postInvalidate();
        }

    }

    private void configureCamera() {
        this.cameraEngine.setListeners(this.frameListener, this.controller);
    }

    private void releaseEffectRecorder() {
        if (this.effectRecorder != null) {
            this.effectRecorder.release();
            this.effectRecorder = null;
        }

    }

    /**
     * Recreates the EGL core from the current context and moves the existing window surfaces onto
     * it, then builds a new renderer at stage 0 wired to the pipe and draw texture. Runs in state
     * 2, which initWindowSurface sets when a surface appears in recording mode. If the core cannot
     * be built, eglCore stays null and the exception propagates to onFrameAvailable.
     */
    private void rebuildFilter() throws GlException {
        if (this.recordingMode) {
            this.recordSurface.releaseEglSurface();
        }

        this.previewSurface.releaseEglSurface();
        this.filterRenderer.release(false);
        this.eglCore.release();

        try {
            this.eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
            if (this.cameraListener != null) {
                // The listener receives the new core through a handler message, not directly.
                this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.SET_EGL_CONTEXT));
            }
        } catch (GlException e) {
            this.eglCore = null;
            throw e;
        }

        this.previewSurface.recreate(this.eglCore);
        if (this.recordingMode) {
            this.recordSurface.recreate(this.eglCore);
        }

        this.stage = 0;
        this.filterRenderer = new AudioRenderer(this.stage, this.textureHolder, (Integer) this.filterParams.get("FILTER_ID"), this.config, false);
        this.filterRenderer.setOffscreen(false);
        this.filterRenderer.setSettingsListener(this.outputListener);
        this.filterRenderer.setOutputTexture(this.drawTexture, -1, -1);
        this.textureHolder.setRenderer(this.filterRenderer);
        this.applyRotation();
    }

    /**
     * Preview-only draw, skipped while the camera listener reports it is rendering, while drawing
     * is off, or before a preview surface exists. The filter renders the camera texture into
     * drawTexture, and the drawer copies it into cropRect, which updateViewport takes from the
     * renderer.
     */
    private void drawPreview() throws GlException {
        if ((this.cameraListener == null || !this.cameraListener.isRendering()) && this.drawEnabled && this.previewSurface != null) {
            this.previewSurface.makeCurrent();
            this.filterRenderer.setRotation(0);
            this.filterRenderer.renderFrame(this.cameraTextureId, this.texMatrix);
            this.frameDrawer.setViewport(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
            this.frameDrawer.draw(this.drawTexture, this.mvpMatrix, false);
            this.previewSurface.swapBuffers();
        }

    }

    /**
     * Creates the camera SurfaceTexture once, only after a camera texture id exists, and registers
     * this object for its frames. Later calls only re-attach it when the engine reports no preview
     * texture.
     */
    private void createSurfaceTexture() {
        if (this.cameraSurfaceTexture == null && this.cameraTextureId != -1) {
            this.cameraSurfaceTexture = new SurfaceTexture(this.cameraTextureId);
            this.cameraSurfaceTexture.setOnFrameAvailableListener(this);
            this.cameraEngine.setPreviewTexture(this.cameraSurfaceTexture);
        } else if (!this.cameraEngine.isPreviewTextureSet() && this.cameraSurfaceTexture != null) {
            this.cameraEngine.setPreviewTexture(this.cameraSurfaceTexture);
        }

    }

    /**
     * Starts a fresh effect recorder for the current filter and tells the encoder which stage is
     * loaded. Parameters come from the FILTER_ID entry of filterParams and are applied only when
     * found.
     */
    private void setupEffect() {
        this.effectRecorder = new EffectRecorder(this.textureHolder, this.config);
        this.effectRecorder.setFilterId(this.filterId);
        this.encoder.setStage(this.stage);
        HashMap<String, Object> params = EffectParams.getParams((Integer) this.filterParams.get("FILTER_ID"));
        if (params != null) {
            this.filterRenderer.setEffectParams(params);
        }

        this.effectRecorder.start();
    }

    /**
     * Returns true while the preview or view size is unknown, so the caller skips the frame;
     * otherwise it fits the video rectangle into the view and returns false. swapSize true makes
     * the longer preview side the width; false makes it the height.
     */
    private boolean updateViewport() {
        if (this.previewWidth > 0 && this.previewHeight > 0) {
            if (!(this.viewWidth >= 0 && this.viewHeight >= 0)) {
                return true;
            } else {
                int canvasHeight = this.viewHeight;
                int canvasWidth = this.viewWidth;
                int videoCalculatedWidth = 0;
                int videoWidth;
                int videoHeight;
                if (this.swapSize) {
                    videoHeight = this.previewWidth > this.previewHeight ? this.previewHeight : this.previewWidth;
                    videoWidth = this.previewWidth > this.previewHeight ? this.previewWidth : this.previewHeight;
                } else {
                    videoHeight = this.previewWidth > this.previewHeight ? this.previewWidth : this.previewHeight;
                    videoWidth = this.previewWidth > this.previewHeight ? this.previewHeight : this.previewWidth;
                }

                int offsetY_squareSpecial = 0;
                // Scale mode 0 fills the view, scale mode 1 fits inside it; any other mode gets an empty area.
                if (this.scaleMode == 0) {
                    // Fill example: preview 1280x720 with swapSize true gives videoHeight 720 and
                    // videoWidth 1280. In a 1000x2000 view, 720*2000/1280 = 1125 > 1000, so the
                    // canvas becomes 1125 wide with x offset -(1125-1000)/2 = -62.
                    if (videoHeight * canvasHeight / videoWidth > canvasWidth) {
                        canvasWidth = videoHeight * canvasHeight / videoWidth;
                        offsetY_squareSpecial = 0;
                        videoCalculatedWidth = -(canvasWidth - this.viewWidth) / 2;
                    } else {
                        canvasHeight = videoWidth * canvasWidth / videoHeight;
                        offsetY_squareSpecial = -(canvasHeight - this.viewHeight) / 2;
                    }
                } else if (this.scaleMode == 1) {
                    // Fit example with the same sizes: 1125 is not below 1000, so the height
                    // becomes 1280*1000/720 = 1777 and the y offset -(1777-2000)/2 = 111.
                    if (videoHeight * canvasHeight / videoWidth < canvasWidth) {
                        canvasWidth = videoHeight * canvasHeight / videoWidth;
                        offsetY_squareSpecial = 0;
                        videoCalculatedWidth = -(canvasWidth - this.viewWidth) / 2;
                    } else {
                        canvasHeight = videoWidth * canvasWidth / videoHeight;
                        offsetY_squareSpecial = -(canvasHeight - this.viewHeight) / 2;
                    }
                } else {
                    canvasHeight = 0;
                    canvasWidth = 0;
                    offsetY_squareSpecial = 0;
                    videoCalculatedWidth = 0;
                }

                this.surfaceView.setGridBounds(videoCalculatedWidth, offsetY_squareSpecial, canvasWidth, canvasHeight);
                // While recording, the renderer keeps the record-surface viewport set by
                // initRecordSurface, so only preview updates it and cropRect.
                if (!this.recordingMode) {
                    this.filterRenderer.setViewport(videoCalculatedWidth, offsetY_squareSpecial, canvasWidth, canvasHeight);
                    this.cropRect = this.filterRenderer.getCropRect();
                }

                this.frameDrawer.setViewport(videoCalculatedWidth, offsetY_squareSpecial, canvasWidth, canvasHeight);
                this.frameDirty.set(false);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs for the first frame seen in state 0 with recording mode on. It snapshots rotations,
     * clears timeOffset, prepares the encoder at the outWidth by outHeight size from setSourceSize
     * and wraps the encoder's input surface. It then moves to state 1, so later frames go to
     * drawFrame. The matrix index is displayRotation / 90; for example 270 picks index 3.
     */
    private void initRecordSurface() throws GlException {
        this.stage = -1;
        if (this.isFrontCamera) {
            this.texMatrix = this.rotationMatrices.front[this.displayRotation / 90];
        } else {
            this.texMatrix = this.rotationMatrices.back[this.displayRotation / 90];
        }

        this.prevRotation = this.defaultRotation;
        this.lastRotation = this.displayRotation;
        this.timeOffset = 0L;
        this.encoder.prepare(this.outWidth, this.outHeight, BIT_RATE);
        this.frameDrawer.setOutputViewport(0, 0, this.outWidth, this.outHeight);
        this.recordSurface = new EglWindowSurface(this.eglCore, this.encoder.getInputSurface(), true);
        this.recordSurface.makeCurrent();
        this.state = 1;
        this.setupEffect();
        this.lastFlipped = this.flipped;
        this.filterRenderer.setViewport(0, 0, this.recordSurface.getWidth(), this.recordSurface.getHeight());
        // For filters that ignore display rotation, the record rotation travels as extra rotation
        // on ANGLE_0, which applyRotation reuses in recording states 1 and 4.
        if (!this.filterRenderer.usesDisplayRotation()) {
            Orientation angle = Orientation.ANGLE_0;
            angle.setRealLandscape(this.lastFlipped);
            angle.setFrontCamera(this.isFrontCamera);
            angle.setExtraRotation((float) this.prevRotation);
            this.filterRenderer.setOrientation(angle);
        }

        if (this.frameListener != null) {
            this.frameListener.onRecordingStarted();
        }

    }

    /**
     * Returns to plain preview: state 0, effect recorder released and encoder stopped. It then
     * recomputes filter size, viewport and rotation for the preview surface, picks the texture
     * matrix by orientation index, and releases the record surface last.
     */
    private void stopRecordingPipeline() {
        this.paused = false;
        this.state = 0;
        this.releaseEffectRecorder();
        this.encoder.stop();
        this.setFilterSize(this.surfaceHeight, this.surfaceWidth);
        this.updateViewport();
        this.applyRotation();
        this.prevRotation = this.defaultRotation;
        this.lastRotation = this.displayRotation;
        if (this.isFrontCamera) {
            this.texMatrix = this.rotationMatrices.front[this.orientation];
        } else {
            this.texMatrix = this.rotationMatrices.back[this.orientation];
        }

        this.lastFlipped = this.flipped;
        if (this.recordSurface != null) {
            this.recordSurface.release();
            this.recordSurface = null;
        }

    }

    /**
     * Each recording frame is drawn twice: first to the preview with the record rotation, then to
     * the encoder surface at full record size with the mirrored flag. The encoder adjusts the
     * texture timestamp minus timeOffset, and a result of 0 leaves the frame out of the recording.
     */
    private void drawFrame(SurfaceTexture texture) throws GlException {
        int recordWidth = this.recordSurface.getWidth();
        int recordHeight = this.recordSurface.getHeight();
        if (this.previewSurface != null) {
            this.previewSurface.makeCurrent();
            this.filterRenderer.setRotation(this.prevRotation);
            this.filterRenderer.renderFrame(this.cameraTextureId, this.texMatrix);
            this.frameDrawer.setViewport(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
            this.frameDrawer.drawRotated(this.drawTexture, this.mvpMatrix, this.prevRotation);
            this.previewSurface.swapBuffers();
        }

        this.recordSurface.makeCurrent();
        long presentationTime = this.encoder.adjustTimestamp(texture.getTimestamp() - this.timeOffset);
        if (presentationTime != 0L) {
            // With stage 49 the flag alternates true, false, true, so the first frame and every
            // other one after it are skipped; for any other stage it stays false.
            this.skipFrame = !this.skipFrame && this.stage == 49;
            if (!this.skipFrame) {
                this.frameDrawer.setViewport(0, 0, recordWidth, recordHeight);
                this.frameDrawer.draw(this.drawTexture, this.mvpMatrix, this.mirrored);
                this.recordSurface.setPresentationTime(presentationTime);
                this.recordSurface.swapBuffers();
                this.encoder.drain(false);
            }
        }

    }

    /**
     * Sends at once if the render thread's handler exists; otherwise the message waits in
     * pendingMessages until run() targets and sends it.
     */
    private void postMessageArgs(int what, int arg1, int arg2) {
        Message message = Message.obtain(null, what, arg1, arg2);
        if (this.handler != null) {
            message.setTarget(this.handler);
            this.handler.sendMessage(message);
        } else {
            this.pendingMessages.add(message);
        }
    }

    /**
     * Same queueing as postMessageArgs; a null obj yields a message without a payload.
     */
    private void postMessageObject(int what, Object obj) {
        Message message;
        if (obj != null) {
            message = Message.obtain(null, what, obj);
        } else {
            message = Message.obtain(null, what);
        }
        if (this.handler != null) {
            message.setTarget(this.handler);
            this.handler.sendMessage(message);
        } else {
            this.pendingMessages.add(message);
        }
    }

    /**
     * Builds the preview pipeline once per surface: EGL window surface, new drawer and renderer,
     * camera texture from the renderer, SurfaceTexture bound to the camera, and the draw texture
     * the renderer writes into. Does nothing without an EGL core or a valid surface, or when a
     * preview surface already exists. Ends in state 2 with recording mode on, so the next frame
     * runs rebuildFilter, or in state 0 for preview.
     */
    private void initWindowSurface(SurfaceHolder holder) {
        if (this.eglCore != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            try {
                if (this.previewSurface == null) {
                    this.previewSurface = new EglWindowSurface(this.eglCore, holder.getSurface(), false);
                    this.previewSurface.makeCurrent();
                    if (this.frameDrawer != null) {
                        this.frameDrawer.release(true);
                    }

                    this.frameDrawer = new GlFrameDrawer(new GlShader());
                    if (this.filterRenderer != null) {
                        this.filterRenderer.release(true);
                    }

                    if (this.config == null) {
                        this.config = AppUtils.getFlavourInfo();
                    }

                    this.filterRenderer = new AudioRenderer(this.stage, this.textureHolder, (Integer) this.filterParams.get("FILTER_ID"), this.config, false);
                    this.filterRenderer.setOffscreen(false);
                    this.filterRenderer.setSettingsListener(this.outputListener);
                    // The pipe is rewired under surfaceLock because release() clears it under the
                    // same lock.
                    synchronized (this.surfaceLock) {
                        if (this.textureHolder != null) {
                            this.textureHolder.setRenderer(this.filterRenderer);
                        }

                        this.surfaceLock.notify();
                    }

                    this.applyRotation();
                    this.setFilterSize(this.surfaceHeight, this.surfaceWidth);
                    this.cameraTextureId = this.filterRenderer.getCameraTextureId();
                    if (this.cameraListener != null) {
                        this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.PASS_CAMERA_TEXTURE));
                    }

                    this.createSurfaceTexture();
                    this.drawTexture = this.frameDrawer.createTextureObject();
                    this.filterRenderer.setOutputTexture(this.drawTexture, -1, -1);
                    if (this.recordingMode) {
                        this.state = 2;
                    } else {
                        this.state = 0;
                    }

                    this.invalidateView();
                }

            } catch (GlException e) {
                // The half-built preview surface is released so a later call can start over.
                Log.e(TAG, "initWindowSurface failed", e);
                if (this.previewSurface != null) {
                    this.previewSurface.release();
                    this.previewSurface = null;
                }
            }
        }
    }

    /**
     * Creates the encoder and the pipe around it, loads the flavour config and the default
     * filter's parameters, and wires the camera listeners. cameraEngine must already exist because
     * setCameraIndex forwards to it, and the config must hold an Integer under default_filter_id.
     */
    private void initCamera(CameraFrameListener cameraFrameListener) {
        this.encoder = new AudioSource(cameraFrameListener);
        this.textureHolder = new AudioPipe(this.encoder);
        this.config = AppUtils.getFlavourInfo();
        this.filterParams = EffectParams.getParams((Integer) this.config.get("default_filter_id"));
        this.setCameraIndex(this.encoder.getCameraIndex());
        this.texMatrix = this.rotationMatrices.back[0];
        Matrix.setIdentityM(this.mvpMatrix, 0);
        this.controller = new SizeChangeListener(this);
        this.frameListener = new CameraEventRelay(this);
        this.initialized = true;
        if (this.recordingCallback != null) {
            this.recordingCallback.onInitialized();
        }

    }

    /**
     * Static package-level wrappers that let other classes in this package invoke these private
     * methods.
     */
    static void initWindowSurfaceOf(CameraPreviewRenderer renderer, SurfaceHolder holder) {
        renderer.initWindowSurface(holder);
    }

    static void applyConfigOf(CameraPreviewRenderer renderer, HashMap map) {
        renderer.applyConfig(map);
    }

    static void onSurfaceReadyOf(CameraPreviewRenderer renderer, boolean ready) {
        renderer.onSurfaceReady(ready);
    }

    /**
     * Unregisters this callback from the holder and releases all GL resources, including any
     * recording.
     */
    private void destroySurface(SurfaceHolder holder) {
        holder.removeCallback(this);
        this.releaseResources();
    }

    static void destroySurfaceOf(CameraPreviewRenderer renderer, SurfaceHolder holder) {
        renderer.destroySurface(holder);
    }

    final void onViewSize(int width, int height) {
    }

    /**
     * Installs a new config and takes filterId from its default_filter_id, which must be an
     * Integer; filterParams changes only when parameters exist for that id. A new filterId no
     * longer matches stage, so the next frame reloads the filter.
     */
    private void applyConfig(HashMap<String, Object> newConfig) {
        this.config = newConfig;
        HashMap<String, Object> params = EffectParams.getParams((Integer) this.config.get("default_filter_id"));
        if (params != null) {
            this.filterParams = params;
        }

        this.filterId = ((Integer) this.config.get("default_filter_id"));
        if (this.filterRenderer != null) {
            try {
                this.previewSurface.makeCurrent();
            } catch (GlException e) {
            }

            this.filterRenderer.setConfig(this.config);
        }

        this.applyRotation();
    }

    final void setDisplaySize(int width, int height) {
        this.cameraEngine.setDisplaySize(width, height);
    }

    /**
     * Parameter order is height then width, matching the renderer call and the callers.
     */
    private void setFilterSize(int height, int width) {
        if (this.filterRenderer != null) {
            this.filterRenderer.setSurfaceSize(height, width);
        }

    }

    private void onSurfaceReady(boolean ready) {
    }

    /**
     * Stores the camera size and derives the output size: flipped gives landscape output with the
     * longer side as width, otherwise portrait. Example: 1920x1080 unflipped gives 1080x1920;
     * flipped gives 1920x1080.
     */
    final void setSourceSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
        if (this.flipped) {
            if (this.previewWidth > this.previewHeight) {
                this.outWidth = this.previewWidth;
                this.outHeight = this.previewHeight;
            } else {
                this.outWidth = this.previewHeight;
                this.outHeight = this.previewWidth;
            }
        } else if (this.previewWidth > this.previewHeight) {
            this.outWidth = this.previewHeight;
            this.outHeight = this.previewWidth;
        } else {
            this.outWidth = this.previewWidth;
            this.outHeight = this.previewHeight;
        }

        this.frameDirty.set(true);
    }

    /**
     * Builds a matrix that rotates a -1000 to 1000 square by orientation*90 degrees, scales it by
     * view/2000 and shifts it by half the view. For a 1080-wide view, -1000 maps to 0 and 1000 to
     * 1080. The inverse goes to the engine with the tap point. Only ScalableCameraEngine gets a
     * vertical flip, applied when isFocusLocked is true.
     */
    public void setFocusPoint(float x, float y) {
        android.graphics.Matrix focusMatrix = new android.graphics.Matrix();
        focusMatrix.reset();
        if (this.cameraEngine.getClass().equals(ScalableCameraEngine.class)) {
            focusMatrix.setScale(1.0F, this.cameraEngine.isFocusLocked() ? -1.0F : 1.0F);
        }

        focusMatrix.postRotate((float) (this.orientation * 90));
        focusMatrix.postScale((float) this.viewWidth / 2000.0F, (float) this.viewHeight / 2000.0F);
        focusMatrix.postTranslate((float) this.viewWidth / 2.0F, (float) this.viewHeight / 2.0F);
        android.graphics.Matrix inverseMatrix = new android.graphics.Matrix();
        focusMatrix.invert(inverseMatrix);
        this.focusLocked = false;
        // Cancels the previous timer so only the latest call schedules AutoHideTask, 5000 ms
        // later.
        Timer oldTimer = this.focusTimer;
        if (oldTimer != null) {
            oldTimer.cancel();
            oldTimer.purge();
            this.focusTimer = null;
        }

        this.focusTimer = new Timer();
        this.focusTimer.schedule(new AutoHideTask(this), 5000L);
        this.cameraEngine.setFocusPoint(x, y, inverseMatrix);
    }

    /**
     * Marks the viewport dirty only when the mode actually changes.
     */
    public void setScaleMode(int mode) {
        if (this.scaleMode != mode) {
            this.scaleMode = mode;
            this.frameDirty.set(true);
        }

    }

    public void setCameraParams(int width, int height) {
        this.cameraEngine.setCameraParams(width, height);
    }

    public void setViewSize(int width, int height, boolean swap) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.swapSize = swap;
        this.frameDirty.set(true);
    }

    public void setOutputListener(EditorSettings recordingActivity) {
        this.outputListener = recordingActivity;
    }

    /**
     * Stores the listener. If the render thread is up, it queues messages to pass the transform
     * and, when they exist, the camera texture and EGL core; without a handler nothing is queued.
     */
    public void setCameraListener(CameraListener cameraRenderer) {
        this.cameraListener = cameraRenderer;
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.START_PASS_TRANSFORM));
            if (this.cameraTextureId != -1) {
                this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.PASS_CAMERA_TEXTURE));
            }

            if (this.eglCore != null) {
                this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.SET_EGL_CONTEXT));
            }
        }

    }

    /**
     * Must come before other calls that touch cameraEngine or encoder. It resets texture, sizes
     * and filter ids, then initCamera builds the encoder side. State -1 matches no case in either
     * frame switch, so nothing is drawn until initWindowSurface sets 0 or 2.
     */
    public void startPreview(CameraFrameListener cameraFrameListener, CameraSurfaceView cameraSurfaceView) {
        synchronized (this.surfaceLock) {
            this.firstFrameShown = false;
            this.cameraEngine = CameraEngineFactory.create(cameraSurfaceView.getContext());
            this.surfaceView = cameraSurfaceView;
            this.cameraTextureId = -1;
            this.state = -1;
            this.recordingMode = false;
            this.frameDirty.set(false);
            this.previewHeight = -1;
            this.previewWidth = -1;
            this.stage = 0;
            this.filterId = 0;
            this.initCamera(cameraFrameListener);
            this.surfaceLock.notify();
        }

    }

    /**
     * Replays events that already happened to a newly set callback: first frame, initialization,
     * and size and camera availability once the engine reports a non-zero display height. The
     * callback must be non-null and cameraEngine must exist.
     */
    public void setRecordingCallback(CameraEventListener videoFragment) {
        this.recordingCallback = videoFragment;
        if (this.firstFrameShown) {
            this.recordingCallback.onFirstFrame();
        }

        if (this.initialized) {
            this.recordingCallback.onInitialized();
        }

        if (this.cameraEngine.getDisplayHeight() != 0) {
            this.recordingCallback.onPreviewSizeAvailable();
            this.recordingCallback.onCameraAvailable();
        }

    }

    public void setStateListener(StateCallback listener) {
        this.stateListener = listener;
    }

    public void setOutputFile(File file) {
        this.encoder.setOutputFile(file);
    }

    /**
     * In recording mode the new FILTER_ID's effect parameters reach the renderer at once; in
     * preview they are only stored for the next renderer build or setupEffect.
     */
    public void setFilterParams(HashMap<String, Object> params) {
        this.filterParams = params;
        if (this.recordingMode) {
            HashMap<String, Object> effectParams = EffectParams.getParams((Integer) params.get("FILTER_ID"));
            if (effectParams != null) {
                this.filterRenderer.setEffectParams(effectParams);
            }
        }

    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Reads the flag under surfaceLock, the same lock run() uses when it changes the flag.
     */
    public boolean isRunning() {
        synchronized (this.surfaceLock) {
            boolean isRunning = this.running;
            this.surfaceLock.notify();
            return isRunning;
        }
    }

    public float getZoomLevel() {
        return this.cameraEngine.getZoomLevel();
    }

    public ArrayList<Integer> getZoomRatios() {
        return this.cameraEngine.getZoomRatios();
    }

    public void setZoom(int step) {
        this.cameraEngine.setZoom(step);
    }

    /**
     * Mode 1 resets the filter id to 0, mode 0 loads parameters for id 100, and any other mode
     * does both.
     */
    public void switchMode(int mode) {
        if (mode == 1) {
            this.setFilterId(0);
            if (this.effectRecorder != null) {
                this.effectRecorder.setFilterId(0);
            }
        } else if (mode == 0) {
            this.setFilterParams(EffectParams.getParams(100));
        } else {
            this.setFilterId(0);
            this.setFilterParams(EffectParams.getParams(100));
            if (this.effectRecorder != null) {
                this.effectRecorder.setFilterId(0);
            }
        }

    }

    public void sendFilterMessage(HashMap<String, Object> newConfig) {
        this.postMessageObject(PlayerHandler.SET_FILTER_CONFIG, newConfig);
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Always returns true; the size request may still be waiting in the queue.
     */
    public boolean sendSizeMessage(int width, int height) {
        this.postMessageArgs(PlayerHandler.SET_SIZE, width, height);
        return true;
    }

    public int getCameraId() {
        return this.cameraEngine.getCameraId();
    }

    /**
     * The effect recorder and encoder switch at once; the renderer catches up on the next frame,
     * when stage no longer matches.
     */
    public void setFilterId(int id) {
        this.filterId = id;
        if (this.effectRecorder != null) {
            this.effectRecorder.setFilterId(this.filterId);
        }

        this.encoder.setFilterId(id);
    }

    public void setFlash(boolean enabled) {
        this.cameraEngine.setFlash(enabled);
    }

    public void requestCapture() {
        this.postMessageObject(PlayerHandler.START_RESTART, null);
    }

    public void setCameraIndex(int index) {
        this.cameraEngine.setCameraIndex(index);
    }

    /**
     * Decides the frame branch: when on, state 0 starts a recording; when off, states 1 to 4 tear
     * one down.
     */
    public synchronized void setRecordingMode(boolean recordingMode) {
        this.recordingMode = recordingMode;
    }

    public void setFocusMode(int mode) {
        this.cameraEngine.setFocusMode(mode);
    }

    public boolean isFocusLocked() {
        return this.cameraEngine.isFocusLocked();
    }

    public int getMaxZoom() {
        return this.cameraEngine.getMaxZoom();
    }

    public boolean isCapturing() {
        return this.cameraEngine.isCapturing();
    }

    public ArrayList<RecordingPreset> getSupportedSizes() {
        return this.cameraEngine.getSupportedSizes();
    }

    public ArrayList<Integer> getSupportedFormats() {
        return this.cameraEngine.getSupportedFormats();
    }

    public boolean hasFlash() {
        return this.cameraEngine.hasFlash();
    }

    public void requestFinish() {
        this.postMessageObject(PlayerHandler.STOP_CAPTURING, null);
    }

    public boolean isFocusSupported() {
        return this.cameraEngine.isFocusSupported();
    }

    public int getDisplayWidth() {
        return this.cameraEngine.getDisplayWidth();
    }

    public int getDisplayHeight() {
        return this.cameraEngine.getDisplayHeight();
    }

    /**
     * 0 when no renderer exists.
     */
    public int getFilterOutput() {
        return this.filterRenderer == null ? 0 : this.filterRenderer.getFilterOutput();
    }

    /**
     * Per-frame entry point. It latches the newest camera image and handles a pending restart. It
     * then reloads the filter if stage lags filterId, recomputes the viewport when dirty, runs the
     * recording or preview state machine, and fires restart and first-frame callbacks. GL and
     * null-pointer exceptions end that frame's handling without propagating.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        long frameStart = System.currentTimeMillis();

        try {
            // Frames that arrive before EGL or the preview surface exists are dropped without
            // updating the texture.
            if (this.eglCore == null) {
                return;
            }

            if (this.previewSurface == null) {
                return;
            }

            this.previewSurface.makeCurrent();
            if (this.cameraSurfaceTexture != null) {
                this.cameraSurfaceTexture.updateTexImage();
            }

            // A restart uses up one frame without drawing; stage -1 forces a filter reload, and
            // startPending delivers onRestarted on the following frame.
            if (this.resetPending) {
                this.resetPending = false;
                this.stage = -1;
                this.startPending = true;
            } else {
                if (this.stage != this.filterId) {
                    this.reapplyFilter();
                    this.frameDirty.set(true);
                }

                if (this.frameDirty.get()) {
                    this.frameDirty.set(false);
                    // frameDirty is already cleared, so while sizes are unknown a setter must mark
                    // it dirty again for another attempt.
                    if (this.updateViewport()) {
                        return;
                    }
                }

                if (this.recordingMode) {
                    // Recording states: 0 starts the encoder, 1 draws a frame, 2 rebuilds GL then
                    // records, 3 pauses and stores the time, 4 resumes, 5 draws preview only.
                    switch (this.state) {
                        case 0:
                            this.initRecordSurface();
                            break;
                        case 1:
                            this.drawFrame(texture);
                            break;
                        case 2:
                            this.rebuildFilter();
                            this.state = 1;
                            break;
                        case 3:
                            this.effectRecorder.pause();
                            this.pauseTimestamp = texture.getTimestamp();
                            this.state = 5;
                            break;
                        case 4:
                            this.effectRecorder.resume();
                            this.state = 1;
                            // Shifts later timestamps back by the pause length minus 200000000 ns.
                            // For example, pausing at 10.0 s and resuming at 13.0 s adds 2.8 s, so
                            // a 13.0 s frame is encoded at 10.2 s.
                            this.timeOffset += texture.getTimestamp() - this.pauseTimestamp - 200000000L;
                            break;
                        case 5:
                            this.drawPreview();
                    }
                } else {
                    switch (this.state) {
                        case 0:
                        case 5:
                            this.drawPreview();
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Recording mode was switched off while a recording state remained;
                            // the teardown returns to state 0.
                            this.stopRecordingPipeline();
                    }
                }

                if (this.frameNotify && this.cameraListener != null) {
                    this.cameraListener.onFrameDrawn();
                }

                if (this.startPending) {
                    this.startPending = false;
                    if (this.recordingCallback != null) {
                        this.recordingCallback.onRestarted();
                    }
                }

                // Fires once per start; startPreview and startRendering reset firstFrameShown.
                if (!this.firstFrameShown) {
                    this.firstFrameShown = true;
                    this.invalidateView();
                    if (this.recordingCallback != null) {
                        this.recordingCallback.onFirstFrame();
                    } else {
                        (new NullPointerException()).printStackTrace();
                    }

                    if (this.stateListener != null) {
                        this.stateListener.onStarted();
                    }
                }
            }

        } catch (GlException e) {

        } catch (NullPointerException e) {

        }
    }

    /**
     * Drops the encoder and pipe and detaches callbacks and the view under surfaceLock.
     * refreshDisplaySize then queues the release messages if the render thread is running and
     * stopped is false.
     */
    public void release() {
        synchronized (this.surfaceLock) {
            this.encoder = null;
            if (this.textureHolder != null) {
                this.textureHolder.release();
                this.textureHolder.setRenderer(null);
                this.textureHolder = null;
            }

            this.clearReferences();
            this.surfaceLock.notify();
        }

        this.refreshDisplaySize();
    }

    /**
     * Starts a render thread if none runs: reloads config, starts the thread and blocks on
     * surfaceLock until run() has created the handler and flushed the queue, then queues
     * CAMERA_START. The lock is taken before start, so run()'s notify cannot come before the wait.
     */
    public void startRendering() {
        if (!this.running) {
            this.firstFrameShown = false;
            if (this.stateListener != null) {
                this.stateListener.onStopped();
            }

            this.config = DZDazzleApplication.getmActiveFlavourInfo();

            android.util.Log.e(TAG, "onResume: "+this.config );
            Thread renderThread = new Thread(this, "MediaRecorder" + threadCounter++);

            synchronized (this.surfaceLock) {
                try {
                    renderThread.start();
                    this.surfaceLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

            }

            if (this.handler != null) {
                this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.CAMERA_START));
            }
        }

    }

    /**
     * State 5 (paused) is not counted as active. While paused, getRecordedTime returns 0.
     */
    public boolean isActive() {
        return this.state == 1 || this.state == 4 || this.state == 3;
    }

    /**
     * Body of the render thread. Under surfaceLock it prepares the handler, forwards queued
     * messages and wakes startRendering, then loops until the looper quits. Afterwards running and
     * handler are cleared, so later posts go back to the queue.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (this.surfaceLock) {
            this.running = true;
            this.handler = new PlayerHandler(this);
            Iterator iterator = this.pendingMessages.iterator();

            while (iterator.hasNext()) {
                Message message = (Message) iterator.next();
                message.setTarget(this.handler);
                this.handler.sendMessage(message);
            }

            this.pendingMessages.clear();
            this.surfaceLock.notify();
        }

        Looper.loop();
        synchronized (this.surfaceLock) {
            this.running = false;
            this.handler = null;
            this.surfaceLock.notify();
        }

        if (this.recordingCallback != null) {
            this.recordingCallback.onThreadFinished();
        }

    }

    /**
     * Unless stopped, copies the engine's display size into its camera params and, when the thread
     * runs, posts pipeline release and, for an active session, camera release. Unlike
     * stopRendering it does not wait.
     */
    public void refreshDisplaySize() {
        if (!this.stopped) {
            this.setCameraParams(this.getDisplayWidth(), this.getDisplayHeight());
            if (this.running) {
                synchronized (this.surfaceLock) {
                    if (this.handler != null) {
                        this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.START_RELEASE));
                        if (this.recordingActive) {
                            this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.CAMERA_RELEASE));
                        }
                    }

                    this.surfaceLock.notify();
                }
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.setFilterSize(height, width);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The redraw task runs on the view's thread; the window surface is built on the render
        // thread through a message, queued if that thread is not up yet.
        this.surfaceView.post(new ViewRedrawTask(this));
        this.postMessageObject(PlayerHandler.START_INIT_WINDOW_SURFACE, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a handler the destroy is not forwarded.
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(PlayerHandler.START_DESTROYSURFACE, holder));
        }

    }

    /**
     * Blocks the caller while a camera session is active: holding threadLock, it posts release
     * messages and waits until stopSession notifies threadLock. Handler and session flag are read
     * under surfaceLock and that lock is dropped first, so the render thread can take it in
     * stopSession.
     */
    public void stopRendering() {
        this.setCameraParams(this.getDisplayWidth(), this.getDisplayHeight());
        if (this.running) {
            synchronized (this.threadLock) {
                PlayerHandler activeHandler;
                boolean wasRecording;
                synchronized (this.surfaceLock) {
                    activeHandler = this.handler;
                    wasRecording = this.recordingActive;
                    this.surfaceLock.notify();
                }

                if (activeHandler != null) {
                    activeHandler.sendMessage(activeHandler.obtainMessage(PlayerHandler.START_RELEASE));
                    if (wasRecording) {
                        activeHandler.sendMessage(activeHandler.obtainMessage(PlayerHandler.CAMERA_RELEASE));

                        try {
                            this.threadLock.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                this.threadLock.notify();
            }
        }

    }

    /**
     * The next recording frame pauses the effect recorder and stores the timestamp; the texture
     * matrix switches to the orientation index.
     */
    public void beginPause() {
        this.state = 3;
        this.paused = true;
        if (this.isFrontCamera) {
            this.texMatrix = this.rotationMatrices.front[this.orientation];
        } else {
            this.texMatrix = this.rotationMatrices.back[this.orientation];
        }

        this.applyRotation();
    }

    /**
     * The next recording frame resumes and moves the timestamp offset. The texture matrix returns
     * to the record-start rotation (lastRotation / 90), and the renderer viewport returns to the
     * record surface, which must still exist.
     */
    public void endPause() {
        this.state = 4;
        this.paused = false;
        if (this.isFrontCamera) {
            this.texMatrix = this.rotationMatrices.front[this.lastRotation / 90];
        } else {
            this.texMatrix = this.rotationMatrices.back[this.lastRotation / 90];
        }

        this.filterRenderer.setViewport(0, 0, this.recordSurface.getWidth(), this.recordSurface.getHeight());
        this.applyRotation();
    }

    public boolean isCameraReady() {
        return this.cameraEngine.isCameraReady();
    }

    public boolean isCameraBusy() {
        return this.cameraEngine.isCameraBusy();
    }

    public boolean isSwitching() {
        return this.cameraEngine.isSwitching();
    }

    public long getRecordedTime() {
        return this.isActive() ? this.encoder.getRecordedTime() : 0L;
    }
}
