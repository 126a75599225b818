/*
 * Declares a video player shown through a fragment, where the implementing player supplies every
 * abstract method and each default method only calls one of them, adding no logic of its own. A
 * caller sets a PlayerListener and a PositionListener and loads a path with setVideoPath. It then
 * applies theme, speed, filter, motion, sticker, audio and music choices, several of which have a
 * matching end or remove call. createExporter hands back a PlayerController that writes the result
 * to a file.
 */
package com.ixverio.maker.creators.tube_framework.editor;

import android.support.v4.app.Fragment;

import com.ixverio.maker.creators.tube_framework.model.AudioClip;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;
import com.ixverio.maker.creators.tube_framework.model.AudioItem;
import com.ixverio.maker.creators.tube_framework.model.Effect;
import com.ixverio.maker.creators.tube_framework.model.Filter;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;
import com.ixverio.maker.creators.tube_framework.model.Theme;

/**
 * A player of one video file with themes and effects, shown by its fragment. The player
 * (recorder VideoPlayerFragment) implements the first set of names; callers use the second, which
 * defaults to the first.
 */
public interface PlayerView {
    void loadMedia(String mediaPath);

    Fragment getFragment();

    void setPlayerListener(PlayerListener listener);

    void setPositionListener(PositionListener listener);

    long getDuration();

    long getCurrentSeconds();

    void startPlayback();

    void play();

    void pause();

    void onPlaybackPaused();

    void stopPlayer();

    void releaseListener();

    void setTheme(Theme theme);

    void setEffect(Effect effect);

    Effect getCurrentEffect();

    void removeEffect();

    void setAudioTrack(AudioClip audioClip);

    AudioClip getAudioClip();

    void setAudioEffect(AudioEffect audioEffect);

    void removeAudioEffect();

    void setFilter(Filter filter);

    void setVideoClip(MotionEffect motionEffect);

    void removeVideoClip();

    void setTransitionClip(AudioItem item);

    void removeTransitionClip();

    void playFile(String path);

    void clearExternalMusic();

    PlayerController createController();

    boolean isReady();

    // The callers' names.
    default void setVideoPath(String path) {
        loadMedia(path);
    }

    default void setListener(PlayerListener listener) {
        setPlayerListener(listener);
    }

    /**
     * release only reaches releaseListener; it does not call stopPlayer.
     */
    default void release() {
        releaseListener();
    }

    default void setSpeed(Effect effect) {
        setEffect(effect);
    }

    default void setAudioClip(AudioClip audioClip) {
        setAudioTrack(audioClip);
    }

    default void applyAudioEffect(AudioEffect audioEffect) {
        setAudioEffect(audioEffect);
    }

    default void applyFilter(Filter filter) {
        setFilter(filter);
    }

    default void applyMotionEffect(MotionEffect motionEffect) {
        setVideoClip(motionEffect);
    }

    /**
     * Stickers go through the transition-clip methods, so endSound is the matching removal.
     */
    default void applySticker(AudioItem item) {
        setTransitionClip(item);
    }

    default void setMusicPath(String path) {
        playFile(path);
    }

    /**
     * Pairs with setMusicPath, which reaches playFile.
     */
    default void removeMusic() {
        clearExternalMusic();
    }

    /**
     * Pairs with applyAudioEffect; this interface has no caller-facing removal for setAudioClip.
     */
    default void endAudio() {
        removeAudioEffect();
    }

    /**
     * Undoes what applyMotionEffect or setMotionEffect set, since both reach setVideoClip.
     */
    default void endVideo() {
        removeVideoClip();
    }

    default void endSound() {
        removeTransitionClip();
    }

    /**
     * Clears the speed that setSpeed set, because setSpeed stores it through setEffect;
     * removeCurrentEffect reaches the same method.
     */
    default void endRepeat() {
        removeEffect();
    }

    /**
     * Call export on the result with an output path and an ExportListener; cancel stops it.
     */
    default PlayerController createExporter() {
        return createController();
    }

    /**
     * Same target as applyMotionEffect, so either name can be used.
     */
    default void setMotionEffect(MotionEffect motionEffect) {
        setVideoClip(motionEffect);
    }

    default void applyTheme(Theme theme) {
        setTheme(theme);
    }

    default void removeCurrentEffect() {
        removeEffect();
    }

    /**
     * Reports readiness from isReady, not whether playback is currently running.
     */
    default boolean getPlaybackStatus() {
        return isReady();
    }
}
