package com.ixverio.maker.creators.tube_framework.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens the device camera (android.hardware.Camera) and streams its preview into the renderer's
 * SurfaceTexture. open, close, restart and stop come on the renderer's thread, the setters also
 * from the screen's, so the camera is used under this object's lock. Events go to the listener
 * under the engine's names (CameraEventRelay); rotations go to the controller.
 * <p>
 * Several members carry the meaning their callers give them (CameraFragment, through
 * CameraPreviewRenderer): setFlash chooses the front camera, setCameraIndex sets the torch level
 * and isSwitching tells whether it is on, setFocusMode sets the exposure, getMaxZoom gives the
 * camera's turn against the display, isCameraReady tells the camera is open and isCameraBusy that
 * its preview runs.
 */
public abstract class CameraEngine {
    private final Context context;
    private CameraEventListener listener;
    private CameraController controller;
    private Camera camera;
    private SurfaceTexture previewTexture;
    private boolean wantFront = false;
    private boolean frontFacing = false;
    private boolean previewing = false;
    private boolean switching = false;
    private int cameraId = -1;
    private int requestedWidth = 1920;
    private int requestedHeight = 1080;
    private int previewWidth;
    private int previewHeight;
    private int displayWidth;
    private int displayHeight;
    private int displayRotation;
    private int sensorOrientation;
    private int cameraRotation;
    private int torchLevel;

    protected CameraEngine(Context context) {
        this.context = context;
    }

    public void setListeners(CameraEventListener listener, CameraController controller) {
        this.listener = listener;
        this.controller = controller;
    }

    /** Opens the camera facing the chosen way; one that can't be opened is reported as onError. */
    public synchronized void open() {
        int id = findCamera(wantFront);
        try {
            if (id < 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(id);
            if (camera == null) {
                throw new RuntimeException("camera " + id + " not opened");
            }
        } catch (RuntimeException e) {
            camera = null;
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        boolean facingChanged = frontFacing != wantFront;
        cameraId = id;
        frontFacing = wantFront;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        sensorOrientation = info.orientation;
        configure();
        if (listener != null) {
            listener.onCameraStarted();
            if (facingChanged) {
                listener.onCameraSwitched();
            }
        }
        if (previewTexture != null) {
            startPreview();
        }
    }

    public synchronized void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
            previewTexture = null;
            if (listener != null) {
                listener.onCameraReleased();
            }
        }
    }

    /** Turns to the other camera, keeping the preview texture. */
    public synchronized void restart() {
        switching = true;
        SurfaceTexture texture = previewTexture;
        close();
        previewTexture = texture;
        wantFront = !wantFront;
        open();
        switching = false;
    }

    /** Stops the preview stream; the camera stays open. */
    public synchronized void stop() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
        if (camera != null) {
            startPreview();
        }
    }

    public boolean isPreviewTextureSet() {
        return previewTexture != null;
    }

    private void startPreview() {
        try {
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (listener != null) {
            listener.onPreviewReady();
        }
    }

    private static int findCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** The preview size nearest the requested one, the torch, and the rotations. */
    private void configure() {
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (distance(size) < distance(best)) {
                    best = size;
                }
            }
            params.setPreviewSize(best.width, best.height);
        }
        applyTorch(params);
        camera.setParameters(params);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        displayWidth = previewWidth;
        displayHeight = previewHeight;

        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                displayRotation = 90;
                break;
            case Surface.ROTATION_180:
                displayRotation = 180;
                break;
            case Surface.ROTATION_270:
                displayRotation = 270;
                break;
            default:
                displayRotation = 0;
        }
        if (frontFacing) {
            cameraRotation = (360 - (sensorOrientation + displayRotation) % 360) % 360;
        } else {
            cameraRotation = (sensorOrientation - displayRotation + 360) % 360;
        }
        if (controller != null) {
            controller.onRotationChanged(displayRotation, cameraRotation);
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    private void applyTorch(Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        String mode = torchLevel > 0 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
        }
    }

    /** The preview size to ask for; an open camera with another size takes it at once. */
    public synchronized void setCameraParams(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        requestedWidth = width;
        requestedHeight = height;
        if (camera != null && (width != previewWidth || height != previewHeight)) {
            boolean wasPreviewing = previewing;
            stop();
            configure();
            if (wasPreviewing) {
                startPreview();
            }
        }
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    /** Chooses the front camera (true) or the back one; an open camera turns at once. */
    public synchronized void setFlash(boolean front) {
        if (camera != null && front != frontFacing) {
            restart();
        } else {
            wantFront = front;
        }
    }

    /** The torch level: 0 off, more on. */
    public synchronized void setCameraIndex(int level) {
        torchLevel = level;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            applyTorch(params);
            camera.setParameters(params);
            if (listener != null) {
                listener.onFlashChanged(level > 0);
            }
        }
    }

    /** Whether the torch is on. */
    public synchronized boolean isSwitching() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /** The exposure compensation, clamped to what the camera allows. */
    public synchronized void setFocusMode(int level) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setExposureCompensation(Math.max(params.getMinExposureCompensation(),
                    Math.min(params.getMaxExposureCompensation(), level)));
            camera.setParameters(params);
        }
    }

    /**
     * Focuses on a point of the view; viewToFocus maps view pixels into the camera's ±1000 focus
     * space. The result is reported as onFocusEnded.
     */
    public synchronized void setFocusPoint(float x, float y, android.graphics.Matrix viewToFocus) {
        if (camera == null) {
            return;
        }
        RectF area = new RectF(x - 50, y - 50, x + 50, y + 50);
        viewToFocus.mapRect(area);
        Rect focus = new Rect(clamp(area.left), clamp(area.top), clamp(area.right), clamp(area.bottom));
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(Collections.singletonList(new Camera.Area(focus, 1000)));
            camera.setParameters(params);
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    if (listener != null) {
                        listener.onFocusEnded(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onFocusEnded(false);
            }
        }
    }

    private static int clamp(float value) {
        return Math.max(-1000, Math.min(1000, Math.round(value)));
    }

    public synchronized boolean isFocusSupported() {
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean hasFlash() {
        return isFocusSupported();
    }

    /** Whether the picture is mirrored, as the front camera's is. */
    public boolean isFocusLocked() {
        return frontFacing;
    }

    public boolean isCapturing() {
        return frontFacing;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public synchronized float getZoomLevel() {
        return camera == null ? 0f : camera.getParameters().getZoom();
    }

    public int getMaxZoom() {
        return cameraRotation;
    }

    /** The camera's zoom ratios in hundredths (100 is none, one per zoom step); empty while it can't zoom. */
    public synchronized ArrayList<Integer> getZoomRatios() {
        Camera.Parameters parameters = camera == null ? null : camera.getParameters();
        if (parameters == null || !parameters.isZoomSupported()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(parameters.getZoomRatios());
    }

    public synchronized void setZoom(int step) {
        Camera.Parameters parameters = camera == null ? null : camera.getParameters();
        if (parameters != null && parameters.isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(step, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isCameraReady() {
        return camera != null;
    }

    public boolean isCameraBusy() {
        return previewing;
    }

    /** The recording sizes the camera's preview offers. */
    public synchronized ArrayList<RecordingPreset> getSupportedSizes() {
        ArrayList<RecordingPreset> presets = new ArrayList<>();
        if (camera != null) {
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                RecordingPreset preset = size.width == 640 && size.height == 480 ? RecordingPreset.VZRecordingPreset640X480
                        : size.width == 1280 && size.height == 720 ? RecordingPreset.VZRecordingPreset1280X720
                        : size.width == 1920 && size.height == 1080 ? RecordingPreset.VZRecordingPreset1920X1080 : null;
                if (preset != null && !presets.contains(preset)) {
                    presets.add(preset);
                }
            }
        }
        return presets;
    }

    public synchronized ArrayList<Integer> getSupportedFormats() {
        ArrayList<Integer> formats = new ArrayList<>();
        if (camera != null) {
            formats.addAll(camera.getParameters().getSupportedPreviewFormats());
        }
        return formats;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** The preview size, 0 until a camera has opened. */
    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }
}
