/*
 * Dispatches renderer commands by message code on the thread whose looper this handler was bound
 * to, calling the matching CameraPreviewRenderer method. The renderer is held weakly, so messages
 * that arrive after it has been collected, or after release cleared the reference, are dropped.
 * CAMERA_RELEASE ends the sequence: it stops the session, clears the reference and quits this
 * thread's looper, so no later message is handled.
 */
package com.ixverio.maker.creators.tube_framework.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class PlayerHandler extends Handler {

    /**
     * These codes are read from Message.what. Codes with no case below, such as 9, fall through
     * the switch and are ignored.
     */
    public static final int CAMERA_START = 4;
    public static final int CAMERA_RELEASE = 5;
    public static final int START_INIT_WINDOW_SURFACE = 6;
    public static final int START_DESTROYSURFACE = 7 ;
    public static final int SET_FILTER_CONFIG = 8;
    public static final int SET_EGL_CONTEXT = 10;
    public static final int START_PASS_TRANSFORM = 11;
    public static final int PASS_CAMERA_TEXTURE = 12;
    public static final int START_RELEASE = 13;
    public static final int SET_SIZE = 14;
    public static final int START_RESTART = 15;
    public static final int STOP_CAPTURING = 16;
    public static final int SET_RECORDING_MODE = 17;
    public static final int SET_VIEW_SIZE = 18;

    /**
     * Weak so that a queued message does not keep the renderer alive; CAMERA_RELEASE clears it.
     */
    private WeakReference<CameraPreviewRenderer> playerRef = null;

    PlayerHandler(CameraPreviewRenderer player) {
        playerRef = new WeakReference<>(player);
    }

    @Override
    public void handleMessage(Message inputMsg) {

        CameraPreviewRenderer localRef = playerRef.get();

        if (localRef != null) {
            switch (inputMsg.what) {
                case CAMERA_RELEASE:
                    localRef.stopSession();
                    playerRef.clear();
                    // Quits the looper of the thread running this handler, so that thread's
                    // message loop ends after this message.
                    Looper.myLooper().quit();
                    break;

                case CAMERA_START:
                    localRef.startCameraSession();
                    break;

                case PASS_CAMERA_TEXTURE:
                    localRef.passCameraTexture();
                    break;

                case SET_FILTER_CONFIG:
                    // obj must be a HashMap<String, Object>; any other type fails the unchecked
                    // cast with a ClassCastException.
                    CameraPreviewRenderer.applyConfigOf(localRef, (HashMap<String, Object>) inputMsg.obj);
                    break;

                case SET_VIEW_SIZE:
                    localRef.onViewSize(inputMsg.arg1,inputMsg.arg2);
                    break;

                case START_INIT_WINDOW_SURFACE:
                    CameraPreviewRenderer.initWindowSurfaceOf(localRef, (SurfaceHolder) inputMsg.obj);
                    break;

                case START_DESTROYSURFACE:
                    CameraPreviewRenderer.destroySurfaceOf(localRef, (SurfaceHolder) inputMsg.obj);
                    break;

                case SET_SIZE:
                    // arg1 and arg2 are passed on in that order as the two size values.
                    localRef.setCameraParams(inputMsg.arg1,inputMsg.arg2);
                    break;

                case SET_RECORDING_MODE:
                    // obj must be a Boolean; a null obj throws NullPointerException when it is
                    // unboxed.
                    localRef.setRecordingMode((Boolean) inputMsg.obj);
                    break;

                case STOP_CAPTURING:
                    localRef.stopCapture();
                    break;

                case START_PASS_TRANSFORM:
                    localRef.passTransform();
                    break;

                case SET_EGL_CONTEXT:
                    localRef.passEglContext();
                    break;

                case START_RELEASE:
                    localRef.releaseResources();
                    break;
                case START_RESTART:
                    localRef.scheduleRestart();
                    break;
            }
        }
    }
}
