/*
 * Declares the full set of operations that an editor screen offers to its player and editing
 * fragments, covering playback, seeking, text and filter clips, cut segments, animators, layout
 * measurements, purchase prompts and export. Because it extends CutActions and DZPlayerEvents, any
 * implementer must also supply every method of those two interfaces. No behaviour is defined here,
 * so what each call does depends entirely on the implementing class.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.animation.Animator;
import android.view.View;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaTrack;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.MediaClip;
import com.ixverio.maker.creators.tube.editor.CutActions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interface methods are implicitly public and abstract, so adding a method here forces every
 * implementing class to add it as well.
 */
public interface DZPlayerCallback extends CutActions, DZPlayerEvents {
    void onFragmentCreated();

    /**
     * Takes the track list and the clip list as two separate ArrayLists, so callers have to pass
     * both together in matching form.
     */
    void updateTextTracks(ArrayList<MediaTrack> textTracks, ArrayList<MediaClip> textDataArray);

    void onModeChanged(int modeID);

    void closeOpenAudioEffect();

    void closeOpenTextEffect(MediaClip currentClip);

    void closeOpenVideoEffect();

    void setClipMode(boolean activated);

    /**
     * The int argument is passed in as a height, and the caller gets back a single Animator to
     * start or combine as it sees fit.
     */
    Animator getExportCloseAnimator(int mActionBarHeight);

    ArrayList<Animator> getTimelineControllerSlideupAnimation();

    Animator getObjectAnimatorForRecyclerView(float translation);

    /**
     * The timestamp is a long, the same type that seekTo and getCurrentTimestamp use, and the
     * boolean lets the caller say whether a seek should happen.
     */
    void previewVideoFrame(long timestamp, boolean doesSeekTrue);

    float getPlayerTop();

    float getPlayerTopMargin();

    void removeAllText();

    MediaSource getMovie();

    void setDrawText(boolean drawText);

    void removeLastText();

    void deleteTextLastOpenSegment();

    int getPreviewHeight();

    int getScreenWidth();

    void selectTextFilter(int filtrerID, MediaClip clipData);

    ArrayList<MediaClip> getTextDataArray();

    void updateCurrentTextEffect();

    void updateTextSelected(boolean textSelected);

    ArrayList<Animator> getParentAnimator();

    void selectFilter(HashMap<String, Object> filterData);

    void removeFilter(int filterID);

    ArrayList<CutSegment> getDuplicateCutTracks();

    ArrayList<MediaTrack> getDuplicateTracks();

    /**
     * The points value is a float and the callback is typed only as Object, so the implementer
     * must cast it to whatever type it expects.
     */
    void showPurchaseCTA(boolean showCTA, String CTAdescription, float points, Object callback);

    void addClipsFromLibrary();

    void exportVideo();

    void togglePlayer();

    View getGLSurfaceView();

    void showClipPPButton(boolean show);

    void onKeyboardToggled(boolean keyboardVisible);

    void closeOpenCut();

    void pausePlayer();

    void updateOverlay();

    void setMixFactor(int mProgress);

    void updateActiveFlavour();

    void finishCurrentMode();

    void updateTextOverlay(boolean created, long timestamp);

    void resizePreviewHeight(int newHeight);

    void onOverlayClicked();

    void refreshFrame();

    void playPlayer();

    void restartPlayer();

    boolean isPlaying();

    boolean isPaused();

    void removeCurrentText();

    void removeCurrentFilter();

    /**
     * Gives callers that run off the main thread a way to hand a Runnable to the implementer
     * instead of touching views directly.
     */
    void runOnUIThread(Runnable runnable);

    int getScreenHeight();

    void onAnimationFinished();

    void seekTo(long startTimeMS);

    void onCutSegment(boolean cut);

    void showFab(boolean show, boolean doesHideSlider);

    /**
     * Returns a boolean for a given list of CutSegment values, which lets a caller decide whether
     * to follow up with updateCutSegment on the same list.
     */
    boolean checkChangeInClip(ArrayList<CutSegment> clips);

    void updateCutSegment(ArrayList<CutSegment> clips);

    long getCurrentTimestamp();
}
