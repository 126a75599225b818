/*
 * Previews a media source with effects on a GLSurfaceView and relays the engine's events to a
 * PlaybackListener. onAttach builds the EditorController and onCreateView sets up the GL view.
 * When the GL surface is created, the renderer is sized, and 50 ms later the engine is attached,
 * reset and muted. onPrepared enables play, resume and position seeks, and onSurfaceReady delivers
 * a play that suspend() left pending. Settings the engine refuses are kept and retried when it
 * pauses or runs out of buffer.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.editor.EditorController;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube_framework.model.PlayerError;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EffectsPlayerFragment extends Fragment implements GLSurfaceView.Renderer, com.globaldelight.multimedia.model.TimelineListener,
        com.ixverio.maker.creators.tube.decode.PlaybackListener {
    private static String TAG = EffectsPlayerFragment.class.getSimpleName();

    protected String videoPath;
    GLSurfaceView previewView;
    protected EditorController playerEngine;
    protected PlayerError filterChain = null;
    private PlaybackListener playbackListener;

    private ProgressBar bufferSpinner;
    private boolean seekRequested = false;
    protected com.globaldelight.multimedia.model.MediaSource mediaSource;
    /**
     * When true, onAttach builds no engine, onPrepared reports nothing and onSurfaceCreated skips
     * sizing.
     */
    protected boolean released = false;
    /**
     * Set by onPrepared; until then resume() and onPosition() do nothing.
     */
    private boolean playbackStarted = false;
    /**
     * Set only when onAttach built an engine; isPrepared() returns it.
     */
    private boolean attached = false;
    /**
     * Set by suspend() and consumed by onSurfaceReady(); onAttach and onCreateView clear it.
     */
    private boolean resumePending;
    /**
     * Written by engine callbacks and read by suspend(); startRendering clears it on each start,
     * so a later play waits for onSurfaceReady.
     */
    private volatile boolean surfaceReady;
    private EditorSettings effectConflictHandler;
    /**
     * Settings loadSession refused, retried from onPlaybackPaused and onBufferEmpty.
     */
    private HashMap<String, Object> pendingFilters;

    private void bindViews(View view) {
        bufferSpinner = (ProgressBar) view.findViewById(R.id.buffer_progressbar);
        previewView = (GLSurfaceView) view.findViewById(R.id.cameraPreview_surfaceView);
        // The client version is set before setRenderer because GLSurfaceView requires that order;
        // in when-dirty mode a frame is drawn only on requestRender.
        previewView.setEGLContextClientVersion(2);
        previewView.setRenderer(this);
        previewView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    void startRendering() {
        // Runs from SurfaceReadyRunnable and restart(); the keep-screen-on request is posted so
        // that it runs on the view's thread.
        playerEngine.attachView(previewView);
        playerEngine.reset();
        // The reset's prepare turns live mode off; the effects and speeds apply only in it.
        playerEngine.setMuted(true);
        surfaceReady = false;
        previewView.post(new KeepScreenOnRunnable(this));
    }

    // Scales the video to cover the view while keeping its aspect ratio
    private void fitSurface() {
        int targetWidth = previewView.getWidth();
        int targetHeight = previewView.getHeight();
        // Ratio of the video's width to its height. For example, a 1080x1920 view with
        // ratio 0.5 gives 1080x2160 and top -240, the negative overflow height.
        float sourceAspect = (float) playerEngine.getSession().getVideoWidth() / playerEngine.getSession().getVideoHeight();
        int sourceHeight;
        int sourceWidth;
        if (sourceAspect < (float) targetWidth / targetHeight) {
            sourceHeight = ( int ) (targetWidth / sourceAspect);
            sourceWidth = previewView.getWidth();
        } else {
            sourceWidth = ( int ) (targetHeight * sourceAspect);
            sourceHeight = previewView.getHeight();
        }
        int top = -(sourceHeight - targetHeight);
        int left = 0;
        // The default settings must hold an Integer under this key; a missing key or another type
        // throws.
        int filterId = ( int ) MediaUtils.defaultSettings().get("default_filter_id");
        // The renderer takes the short side, then the long one.
        playerEngine.getSession().initRenderer(Math.min(sourceHeight, sourceWidth), Math.max(sourceHeight, sourceWidth), filterId);
    }

    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onPreviewStop() {

    }

    public void pause() {
        if (playerEngine != null) {
            playerEngine.pause();
        }
    }

    void stopPlayback() {
        playerEngine.stopPlayback();
    }

    public void seek(int timestamp) {
        playerEngine.getSession().selectEffectMode(timestamp);
    }

    @Override
    public void onVideoSizeChanged(int frameWidth, int frameHeight, int dominanceThreshold) {

    }

    public void onPosition(long newPosition) {
        // Positions that arrive before onPrepared are ignored.
        if (playbackStarted) {
            playerEngine.seekWithLog(newPosition);
        }
    }

    /**
     * On success, it requests a redraw and refreshes from position 0. The player takes no new
     * settings while it pauses: settings it refuses then are loaded once the pause is done.
     */
    public boolean loadFilters(HashMap<String, Object> filterChain) {
        // Cleared first, so a successful load also drops an older refused set.
        pendingFilters = null;
        if (playerEngine.loadSession(filterChain, true)) {
            previewView.requestRender();
            playerEngine.seekForRender(0, true);
            return true;
        }
        pendingFilters = filterChain;
        return false;
    }

    public void resume() {
        // Does nothing before onPrepared; during playback it also keeps the screen on.
        if (playbackStarted) {
            playerEngine.play();
            previewView.setKeepScreenOn(true);
        }
    }

    @Override
    public void showToast(String message) {
        // Null messages are dropped; the toast is posted to the view's thread.
        if (message != null) {
            previewView.post(new ToastRunnable(this, message));
        }
    }

    @Override
    public void setBufferingVisible(boolean visible) {
        if (bufferSpinner != null) {
            if (visible) {
                bufferSpinner.setVisibility(View.VISIBLE);
            } else {
                bufferSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks a resume as pending. If the surface is ready, the listener gets onPlay at once;
     * otherwise the engine stops playing (it stays loaded, so a later restart plays again).
     */
    public void suspend() {
        resumePending = true;
        if(surfaceReady) {
            if (playbackListener != null) {
                playbackListener.onPlay();
            }
        }else if (playerEngine != null) {
            playerEngine.stopPlayback();
        }
    }

    @Override
    public void onPositionUpdate(long position) {
        if (playbackListener != null) {
            playbackListener.onPosition(position);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    protected void restart() {
        startRendering();
        previewView.onResume();
    }

    /**
     * True only while the engine is playing, not merely when it is loaded.
     */
    public boolean isReady() {
        return playerEngine.isPlaying();
    }

    public boolean isPrepared() {
        return attached;
    }

    public long getCurrentPosition() {
        // The session position divided by 1000, so 2,500,000 gives 2500; 0 when there is no
        // engine.
        return (playerEngine != null) ? playerEngine.getSession().getCurrentPosition() / 1000 : 0;
    }

    @Override
    public void onPrepared() {
        // After release, readiness is neither reported nor recorded.
        if (!released) {
            if (playbackListener != null) {
                playbackListener.onReady();
            }
            playbackStarted = true;
        }
    }

    @Override
    public void onResumeFrame() {

    }

    @Override
    public void onSurfaceReady() {
        surfaceReady = true;
        // A play that suspend() requested before the surface was ready is delivered here, once.
        if (resumePending) {
            resumePending = false;
            if (playbackListener != null) {
                playbackListener.onPlay();
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Also lets the screen turn off and hides the buffering spinner.
        if (playbackListener != null) {
            playbackListener.onPause();
        }
        if (previewView != null) {
            previewView.setKeepScreenOn(false);
        }
        if (bufferSpinner != null) {
            bufferSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSeekRequest() {
        // The listener is told position 0 before the seek is marked.
        if (playbackListener != null) {
            playbackListener.onPosition(0);
        }
        seekRequested = true;
    }

    /**
     * A seek is reported; the pause before it, only the seek's, is not.
     */
    @Override
    public void onBufferEmpty() {
        loadPendingFilters();
    }

    @Override
    public void onPlaybackPaused() {
        loadPendingFilters();
    }

    /**
     * The speed set after the refused settings (a theme's own) stays; loading them clears it.
     */
    private void loadPendingFilters() {
        if (pendingFilters != null) {
            int speed = playerEngine.getSession().getVideoFilterId();
            loadFilters(pendingFilters);
            playerEngine.getSession().setVideoFilterId(speed);
        }
    }

    @Override
    public void hideBuffering() {
        if (bufferSpinner != null) {
            bufferSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFrameStart() {

    }

    @Override
    public void onPlay() {
        if (playbackListener != null) {
            playbackListener.onPlay();
        }
    }

    @Override
    public void onPlayEnd() {
        if (playbackListener != null) {
            playbackListener.onComplete();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!released) {
            // mediaSource must be set before the fragment attaches; a new engine is built on each
            // attach unless released.
            playerEngine = new EditorController(mediaSource, MediaUtils.defaultSettings(), this);
            attached = true;
            resumePending = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effects_player, container, false);
        bindViews(view);
        this.resumePending = false;
        return view;
    }

    @Override
    public void onDestroy() {
        // Before teardown, suspend() stops a playback whose surface isn't ready. Nulling the
        // references afterwards makes the runnables still posted to the view find nothing to act
        // on.
        if (released) {
            super.onDestroy();
        } else {
            suspend();
            if (playerEngine != null) {
                playerEngine.stopPlayback();
            }
            playerEngine = null;
            pendingFilters = null;
            bufferSpinner = null;
            previewView = null;
            playbackListener = null;
            effectConflictHandler = null;
            super.onDestroy();
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Runs on the GL thread; after onDestroy the engine is null and the frame is skipped.
        if (playerEngine != null) {
            playerEngine.getSession().drawFrame();
        }
    }

    @Override
    public void onEffectConflict(int state) {
        // States 1, 0 and 3 end the video, audio and text instant actions; any other state is
        // ignored.
        if (state == 1) {
            if (effectConflictHandler != null) {
                effectConflictHandler.onEndOfVideoInstantAction();
            }
        } else if (state == 0) {
            if (effectConflictHandler != null) {
                effectConflictHandler.onEndOfAudioInstantAction();
            }
        } else if (state == 3) {
            if (effectConflictHandler != null) {
                effectConflictHandler.onEndOfTextInstantAction();
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses only while playing, so a stopped engine is left as it is.
        if (playerEngine != null && playerEngine.isPlaying()) {
            playerEngine.pause();
        }
        super.onPause();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {

    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Sizes the renderer on the GL thread, then posts the rendering start to the view 50 ms
        // later.
        if (!released) {
            fitSurface();
            previewView.postDelayed(new SurfaceReadyRunnable(this), 50);
        }
    }
}
