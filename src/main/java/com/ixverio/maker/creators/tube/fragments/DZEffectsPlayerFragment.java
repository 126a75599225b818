package com.ixverio.maker.creators.tube.fragments;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.MediaTrack;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.decode.PlaybackListener;
import com.ixverio.maker.creators.tube.editor.EditorController;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL player of DZDazzleApplication's movie over EditorController; it reports to its host
 * activity, which is a DZPlayerCallback.
 */
public class DZEffectsPlayerFragment extends Fragment implements PlaybackListener, GLSurfaceView.Renderer {

    public interface IReleaseDecoder {
        void onReleaseDecoder();
    }

    EditorController mEditor;
    GLSurfaceView mSurfaceView;
    DZPlayerCallback mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mRendererReady = false;
    private int mWidth;
    private int mHeight;
    private boolean mReleasing = false;
    private boolean mTextMode = false;
    private boolean mDrawText = true;
    private HashMap<String, Object> mPendingFlavour;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (DZPlayerCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> params = MediaUtils.defaultSettings();
        params.put("default_filter_id", 100);
        mEditor = new EditorController(DZDazzleApplication.getMovie(), params, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSurfaceView = new GLSurfaceView(getActivity());
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(this);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mEditor.attachView(mSurfaceView);
        return mSurfaceView;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mRendererReady = false;
    }

    /**
     * The renderer is built on the GL thread once the surface has a size; the movie then loads.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
        if (!mRendererReady) {
            mRendererReady = true;
            mEditor.getSession().initRenderer(Math.min(width, height), Math.max(width, height), 0);
            mEditor.getSession().setVideoEnabled(mDrawText);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEditor.reset();
                }
            });
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mRendererReady && !mReleasing) {
            mEditor.getSession().drawFrame();
        }
    }

    public EditorController getEditor() {
        return mEditor;
    }

    public View getSurfaceView() {
        return mSurfaceView;
    }

    public boolean isPlaying() {
        return mEditor != null && mEditor.isPlaying();
    }

    public boolean isPaused() {
        return !isPlaying();
    }

    public void pausePlayer() {
        mEditor.pause();
    }

    public void resumePlayer() {
        mEditor.play();
    }

    public void restartPlayer() {
        mEditor.restart();
    }

    public void seekTo(long timestamp) {
        mEditor.seekWithLog(timestamp);
    }

    public long getCurrentTimestamp() {
        return mEditor.getSession().getCurrentPosition();
    }

    public void refreshFrame() {
        if (mSurfaceView != null) {
            mSurfaceView.requestRender();
        }
    }

    public void previewVideoFrame(long timestamp, boolean updateSeekBar) {
        mEditor.previewAt(timestamp);
        if (updateSeekBar && mCallback != null) {
            mCallback.onSeekVideo(timestamp);
        }
    }

    public float getPlayerTop() {
        return mSurfaceView.getTop();
    }

    /**
     * Instant effects live-apply only while playing in the player mode.
     */
    public void setPostEditing(boolean postEditing) {
        mEditor.setMuted(postEditing);
    }

    /**
     * Leaving text mode ends a text still going onto the movie.
     */
    public void setTextMode(boolean textMode) {
        if (mTextMode && !textMode) {
            selectText(200, null);
        }
        mTextMode = textMode;
    }

    /**
     * Whether the texts on the movie are drawn; kept for a renderer built later.
     */
    public void setDrawText(boolean drawText) {
        mDrawText = drawText;
        if (mRendererReady) {
            mEditor.getSession().setVideoEnabled(drawText);
        }
    }

    /**
     * Puts clip onto the movie from the play position as the player goes on, under the text
     * effect id; 200 with no clip ends the one going on.
     */
    public void selectText(int effectId, MediaClip clip) {
        mEditor.applyOverlay(effectId, clip);
        refreshFrame();
    }

    /**
     * The text on the movie at timestamp shows clip instead.
     */
    public void updateText(long timestamp, MediaClip clip) {
        mEditor.setTransition(timestamp, clip);
        refreshFrame();
    }

    public ArrayList<MediaClip> getTextDataArray() {
        return mEditor.getOverlays();
    }

    public ArrayList<MediaTrack> getDuplicateTracks() {
        return getMovie().getTextTracks();
    }

    public void removeLastText() {
        if (!getMovie().getTextTracks().isEmpty()) {
            getMovie().removeText(getMovie().getTextTracks().size() - 1);
        }
        mEditor.refresh();
        refreshFrame();
    }

    public void removeAllText() {
        getMovie().clearTexts();
        mEditor.refresh();
        refreshFrame();
    }

    public void setInstantActionListener(EditorSettings listener) {
        mEditor.setSettings(listener);
    }

    public void onPermissionsGranted() {
    }

    /**
     * An instant video (FILTER_TYPE 1) or audio effect.
     */
    public void applyFilter(HashMap<String, Object> filter) {
        mEditor.getSession().applyFilter(filter);
    }

    public void removeFilter(int filterType) {
        mEditor.getSession().selectEffectMode(filterType == 1 ? 1 : 0);
    }

    /**
     * A theme; its clips, filter and sound take over from the current one. The player takes no
     * new settings while it pauses: a theme it refuses then is applied once the pause is done.
     */
    public void applyFlavour(HashMap<String, Object> flavour) {
        mPendingFlavour = mEditor.getSession().loadFlavour(flavour, true) ? null : flavour;
        refreshFrame();
    }

    /**
     * The mix of the theme's sound with the movie's, kept in the active flavour.
     */
    public void setMixFactor(int factor) {
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        flavour.put("SEEK_VALUE", factor);
        mEditor.loadSession(flavour, false);
    }

    public void addClip(String path, int location) {
        mCallback.addClip(path, location);
    }

    /**
     * A cut opens where the player is and grows with it: the player's cut observer marks it in
     * the movie (clip mode, where live effects are off) until endOpenCutSegment.
     */
    public void addCutSegment(long start, long end) {
        mEditor.addCutSegment(start, end);
        mEditor.getSession().setCutSliderActive();
    }

    public void endOpenCutSegment(long time) {
        mEditor.endOpenCutSegment(time);
        mEditor.blockCutSliderAt(time);
    }

    public void removeCutSegment(long start) {
        mEditor.removeCutSegment(start);
    }

    public boolean checkForClipChange(ArrayList<CutSegment> cuts) {
        return !mEditor.validateCuts(cuts);
    }

    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return new ArrayList<>(mEditor.getCutSegments());
    }

    public void updateCutSegment(ArrayList<CutSegment> cuts) {
        mEditor.setCutSegments(cuts);
    }

    public void deleteClip(int index) {
        mEditor.deleteClip(index);
    }

    public void repositionClip(int from, int to) {
        mEditor.repositionClip(from, to);
    }

    public void selectClip(int index) {
        mEditor.selectClip(index);
    }

    /**
     * Stops the player; the host hears onReleaseDecoder once it has let go.
     */
    public void stopRenderingVideo() {
        mReleasing = true;
        mEditor.stopPlayback();
        if (getActivity() instanceof IReleaseDecoder) {
            ((IReleaseDecoder) getActivity()).onReleaseDecoder();
        }
    }

    public void release() {
        mReleasing = true;
        if (mEditor != null) {
            mEditor.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    public MediaSource getMovie() {
        return DZDazzleApplication.getMovie();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
    }

    @Override
    public void onErrorFromDecoder(String message) {
        if (mCallback != null) mCallback.onError(message, true);
    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
    }

    @Override
    public void willPlayerLoad(boolean resume) {
        if (mCallback != null) mCallback.willPlayerLoad();
    }

    @Override
    public void onUpdatePosition(long position) {
        if (mCallback != null) mCallback.onSeekVideo(position);
    }

    @Override
    public void onPlayerSetUp() {
        if (mCallback != null) mCallback.onPlayerSetup();
    }

    @Override
    public void onPlayerReleased() {
    }

    @Override
    public void onMediaPaused() {
        if (mCallback != null) mCallback.onMediaPaused();
    }

    @Override
    public void onMediaSeek() {
        refreshFrame();
        if (mCallback != null) mCallback.onMediaSeek();
    }

    @Override
    public void onEosReached() {
        if (mCallback != null) mCallback.onEosReached();
    }

    @Override
    public void onSyncFrameAvailable() {
        refreshFrame();
    }

    @Override
    public void onPlayerRestart() {
        if (mCallback != null) mCallback.onPlayerRestart();
    }

    @Override
    public void blockCutSlider() {
        if (mCallback != null) mCallback.blockCutSlider();
    }

    @Override
    public void onCutConflict() {
        if (mCallback != null) mCallback.onCutConflict();
    }

    /**
     * Each load resets the player, so the host hears the size again and sets it up anew.
     */
    @Override
    public void didPlayerLoad() {
        if (mCallback != null) {
            mCallback.onSizeUpdated(mWidth, mHeight);
            mCallback.didPlayerLoad();
        }
    }

    @Override
    public void didPlayerLoadWithError() {
        if (mCallback != null) mCallback.onError("Unsupported movie", true);
    }

    @Override
    public void didPlayerPause() {
        if (mPendingFlavour != null) applyFlavour(mPendingFlavour);
        if (mCallback != null) mCallback.didPlayerPause();
    }

    @Override
    public void willPlayerPause() {
        if (mCallback != null) mCallback.willPlayerPause();
    }
}
