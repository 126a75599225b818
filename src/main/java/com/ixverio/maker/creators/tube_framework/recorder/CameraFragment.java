/*
 * Hosts a CameraSurfaceView preview and fronts a CameraPreviewRenderer, which the constructor
 * creates and to which almost every public method delegates. onCreateView inflates the layout and
 * gives the renderer a PreviewListener for start and stop, and a RecordingStopListener for
 * finished files. It then starts the preview on the surface view and uses LayoutWaiter to pass on
 * the view size after the first non-empty layout. onStart registers the renderer as a surface
 * holder callback. Helper classes share state through package-private fields: surfaceView,
 * cameraController, rootView, listener, recordingPending and backgroundColor. Methods that touch
 * surfaceView assume onCreateView has already run.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.render.CameraListener;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube_framework.camera.CameraEventListener;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;
import com.ixverio.maker.creators.tube_framework.api.RecorderCallbacks;
import com.ixverio.maker.creators.tube_framework.listener.CameraPreviewRenderer;
import com.ixverio.maker.creators.tube_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraFragment extends Fragment {
    /**
     * ClearPreviewTask uses this tag when it logs a warning.
     */
    static final String TAG = CameraFragment.class.getSimpleName();
    CameraSurfaceView surfaceView;
    CameraPreviewRenderer cameraController;
    boolean finishing = false;
    /**
     * This colour is painted behind the preview when the view is inflated, and RestorePreviewTask
     * paints it again when the renderer stops. Changing the field does not repaint the view by
     * itself.
     */
    protected int backgroundColor = Color.BLACK;
    View rootView = null;
    /**
     * The listener is null until setRecordingListener runs, and every forwarding site checks it
     * for null first.
     */
    public RecorderCallbacks listener;
    private String videoPath;
    /**
     * startRecording sets this flag and RecordingStopListener clears it on the next file-ready
     * callback, so didStopRecording is posted once per recording.
     */
    boolean recordingPending;
    /**
     * Holds the grid choice until the surface view exists. onCreateView applies it, and after that
     * the view's own state is used.
     */
    private boolean gridVisible = false;

    /**
     * The renderer is created here rather than in onCreateView, so setters called before the view
     * exists still reach it.
     */
    public CameraFragment() {
        cameraController = new CameraPreviewRenderer();
    }

    /**
     * Drops the references to the renderer, the path and the view. onDestroy calls this only after
     * the renderer has been released.
     */
    private void releaseResources() {
        if (cameraController != null) {
            cameraController = null;
        }

        if (videoPath != null) {
            videoPath = null;
        }

        if (surfaceView != null) {
            surfaceView = null;
        }
    }

    // Hands the laid-out view size and the display rotation to the renderer.
    void updateOrientation() {
        // The display rotation comes from the window manager, so the fragment must be attached to
        // an activity.
        int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        boolean landscape = false;

        // Rotations 0 and 180 set the flag to true, and rotations 90 and 270 set it to false. Any
        // other value leaves it false.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                landscape = true;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                landscape = false;
                break;
            default:
                break;
        }

        // The work is posted to the root view's message queue, so the width and height are read on
        // the UI thread in a later message.
        if (rootView != null)
            rootView.post(new PreviewSizeTask(this, landscape));
    }

    private void resumeHook() {

    }

    private void prepareViewHook() {
    }

    /**
     * Prepares the renderer for output: mirroring off, the output file set, recording mode on. It
     * then marks a stop notification as pending. getVideoPath returns the stored path.
     */
    private void startRecording(String path) {
        videoPath = path;
        cameraController.setMirrored(false);
        cameraController.setOutputFile(new File(path));
        cameraController.setRecordingMode(true);
        recordingPending = true;
    }

    public void markFinishing() {
        finishing = true;
    }

    public boolean isRecordingStarted() {
        return cameraController.isActive();
    }

    public boolean isCameraOpen() {
        return cameraController.isCameraReady();
    }

    public boolean isCameraReady() {
        return cameraController.isCameraBusy();
    }

    public boolean isFlashOn() {
        return cameraController.isSwitching();
    }

    public float getZoomLevel() {
        return cameraController.getZoomLevel();
    }

    public ArrayList<Integer> getZoomRatios() {
        return cameraController.getZoomRatios();
    }

    public void setZoom(int step) {
        cameraController.setZoom(step);
    }

    public ArrayList<RecordingPreset> getAvailablePresets() {
        return cameraController.getSupportedSizes();
    }

    public int getCameraId() {
        return cameraController.getCameraId();
    }

    public void focusAt(float x, float y) {
        cameraController.setFocusPoint(x, y);
    }

    public void setCameraMode(int mode) {
        if (cameraController != null) {
            cameraController.setScaleMode(mode);
        }
    }

    public void setPreviewListener(EditorSettings listener) {
        cameraController.setOutputListener(listener);
    }

    public void setSurfaceListener(CameraListener listener) {
        cameraController.setCameraListener(listener);
    }

    public void setCameraListener(CameraEventListener listener) {
        cameraController.setRecordingCallback(listener);
    }

    protected void setRecordingListener(RecorderCallbacks listener) {
        this.listener = listener;
    }

    /**
     * The task is dropped without running when the fragment has no activity.
     */
    public void runOnUi(Runnable task) {
        if (this.getActivity() != null)
            this.getActivity().runOnUiThread(task);
    }

    /**
     * Keeps the screen on for the length of the recording, and stopRecording clears it.
     * surfaceView must exist, which means onCreateView has run.
     */
    public void beginRecording(String path) {
        surfaceView.setKeepScreenOn(true);
        startRecording(path);
    }

    public void setSettings(HashMap<String, Object> settings) {
        if (cameraController != null) {
            cameraController.sendFilterMessage(settings);
        }
    }

    public void setGridVisible(boolean visible) {
        if (surfaceView == null) {
            gridVisible = visible;
        } else {
            surfaceView.setGridVisibility(visible);
        }
    }

    /**
     * Returns false when there is no controller, for example after onDestroy.
     */
    public boolean checkResolution(int width, int height) {
        return cameraController != null && cameraController.sendSizeMessage(width, height);
    }

    public int getCameraOrientation() {
        return cameraController.getMaxZoom();
    }

    public void applySettings(HashMap<String, Object> settings) {
        if (cameraController != null) {
            cameraController.setFilterParams(settings);
        }
    }

    public void setAutoFocus(boolean autoFocusOn) {
        cameraController.setFlash(autoFocusOn);
    }

    public void setFlashLevel(int level) {
        if (cameraController != null) {
            cameraController.setCameraIndex(level);
        }
    }

    public void setPreviewSize(int width, int height) {
        if (cameraController != null) {
            cameraController.setCameraParams(width, height);
        }
    }

    /**
     * Both FILTER_ID and FILTER_TYPE must be present as Integers, because a missing entry makes
     * the unboxing throw NullPointerException. Type 0 applies the whole map as parameters and sets
     * mode 1. Type 1 selects the filter by id and sets mode 0. Any other type selects by id and
     * applies the parameters without changing the mode. For example, {FILTER_ID=3, FILTER_TYPE=1}
     * leads to setFilter(3) and then setFilterMode(0).
     */
    public void applyFilterMap(HashMap<String, Object> settings) {
        int id = (Integer) settings.get("FILTER_ID");
        int type = (Integer) settings.get("FILTER_TYPE");
        switch (type) {
            case 0:
                applySettings(settings);
                setFilterMode(1);
                break;
            case 1:
                setFilter(id);
                setFilterMode(0);
                break;
            default:
                setFilter(id);
                applySettings(settings);
                break;
        }
    }

    public void setAudioEnabled(boolean enabled) {
        cameraController.setStopped(enabled);
    }

    public boolean isMirrored() {
        return cameraController.isCapturing();
    }

    public void setExposure(int level) {
        if (cameraController != null) {
            cameraController.setFocusMode(level);
        }
    }

    public ArrayList<Integer> getFilterIds() {
        return cameraController.getSupportedFormats();
    }

    public void setFilter(int id) {
        if (cameraController != null) {
            cameraController.setFilterId(id);
        }
    }

    public void stopCamera() {
        if (cameraController != null) {
            cameraController.requestCapture();
        }
    }

    public void setFilterMode(int mode) {
        cameraController.switchMode(mode);
    }

    public boolean isCameraRunning() {
        return cameraController.isFocusLocked();
    }

    public void resetCamera() {
        if (cameraController != null) {
            cameraController.requestFinish();
        }
    }

    public boolean isRecordingPaused() {
        return cameraController.hasFlash();
    }

    public boolean isFlashAvailable() {
        return (cameraController != null && cameraController.isFocusSupported());
    }

    public boolean isGridVisible() {
        if (surfaceView == null)
            return gridVisible;
        else
            return surfaceView.isGridVisible();
    }

    /**
     * Returns 0 when there is no controller. CameraEventForwarder reads the height and falls back
     * to 1280x720 when it gets 0.
     */
    public int getVideoWidth() {
        return cameraController != null ?
                cameraController.getDisplayWidth()
                : 0;
    }

    public int getVideoHeight() {
        return cameraController != null ?
                cameraController.getDisplayHeight()
                : 0;
    }

    public int getCameraCount() {
        return cameraController.getFilterOutput();
    }

    public long getElapsedTime() {
        return cameraController.getRecordedTime();
    }

    public void switchCamera() {
        cameraController.beginPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recorder, container, false);
        surfaceView = (CameraSurfaceView) v.findViewById(R.id.cameraSurfaceView);
        // Applies any grid state that was set before the view existed.
        surfaceView.setGridVisibility(this.gridVisible);
        surfaceView.setBackgroundColor(backgroundColor);

        prepareViewHook();

        // The state listener is registered before startPreview, so the renderer already holds it
        // when the preview is started.
        cameraController.setStateListener(new PreviewListener(this));

        cameraController.startPreview(new RecordingStopListener(this), surfaceView);

        // Both LayoutWaiter and PreviewSizeTask read rootView, so it is assigned before the layout
        // listener is added.
        rootView = v;

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // The view size reaches the renderer once, after layout first gives the root view a
        // non-zero size.
        vto.addOnGlobalLayoutListener(new LayoutWaiter(this));

        return v;

    }

    @Override
    public void onDestroy() {
        // The renderer is released first because releaseResources sets cameraController to null.
        cameraController.release();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        resumeHook();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the renderer as a SurfaceHolder.Callback on the preview surface. This needs
        // the surfaceView that onCreateView finds.
        surfaceView.getHolder().addCallback(cameraController);
    }

    @Override
    public void onStop() {
        // Makes the same renderer call as pauseCamera, before the framework's own stop handling
        // runs.
        cameraController.refreshDisplaySize();
        super.onStop();
    }


    public void flushEncoder() {
        cameraController.endPause();
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    /**
     * Leaves recording mode and lets the screen turn off again. The listener hears
     * didStopRecording later, when the renderer reports the file to RecordingStopListener.
     */
    protected void stopRecording() {
        cameraController.setRecordingMode(false);
        surfaceView.setKeepScreenOn(false);
    }

    /**
     * Returns false instead of throwing once onDestroy has cleared the controller.
     */
    public boolean isCameraActive() {
        if (cameraController == null)
            return false;

        return cameraController.isRunning();

    }

    /**
     * Starts rendering only while the fragment is attached to an activity. Otherwise it does
     * nothing.
     */
    public void prepareCamera() {
        if (this.getActivity() != null) {
            cameraController.startRendering();
        }
    }

    public void pauseCamera() {
        cameraController.refreshDisplaySize();
    }

    public void releaseCamera() {
        cameraController.stopRendering();
    }

    public void hidePreview() {
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void showPreview() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void concealPreview() {
        surfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reading the colour resource needs a non-null context, so the fragment must be attached.
     */
    public void setEmptyPreviewColor() {
        surfaceView.setBackgroundColor(
                ContextCompat.getColor(this.getContext(), R.color.video_empty_preview_color)
        );
    }
}
