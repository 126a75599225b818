/*
 * Every method has a default, so an implementor overrides only what it needs. Each engine-side
 * method forwards its arguments unchanged to one fragment-side method, and each fragment-side
 * method does nothing. An event is therefore dropped unless one name of its pair is overridden,
 * and overriding the engine-side name stops the forwarding.
 */
package com.ixverio.maker.creators.tube.decode;

/**
 * Player events, from the playback engine up to the editor and the screens. The engine reports
 * under the first set of names; the framework's player fragment (tube_framework recorder
 * EffectsPlayerFragment) implements the second, to which the first defaults.
 */
public interface PlaybackListener {
    /**
     * The rotation is whatever the caller passes; it is 0 when the call comes through
     * EventDispatcher.
     */
    default void onVideoResolutionChanged(int width, int height, int rotation) {
        onVideoSizeChanged(width, height, rotation);
    }

    default void onErrorFromDecoder(String message) {
        showToast(message);
    }

    default void onBufferingStateChanged(boolean buffering) {
        setBufferingVisible(buffering);
    }

    /**
     * The resume flag arrives as isLoading.
     */
    default void willPlayerLoad(boolean resume) {
        onLoadingChanged(resume);
    }

    default void onUpdatePosition(long position) {
        onPositionUpdate(position);
    }

    default void onPlayerSetUp() {
        onPrepared();
    }

    default void onPlayerReleased() {
        onSurfaceReady();
    }

    default void onMediaPaused() {
        onPlaybackStopped();
    }

    default void onMediaSeek() {
        onBufferEmpty();
    }

    default void onEosReached() {
        onSeekRequest();
    }

    default void onSyncFrameAvailable() {
        onResumeFrame();
    }

    default void onPlayerRestart() {
        onPlayEnd();
    }

    default void blockCutSlider() {
        onPreviewStart();
    }

    default void onCutConflict() {
        onPreviewStop();
    }

    /**
     * didPlayerLoad and the methods after it are not among EventDispatcher's events.
     */
    default void didPlayerLoad() {
        hideBuffering();
    }

    default void didPlayerLoadWithError() {
        onFrameStart();
    }

    default void didPlayerPause() {
        onPlaybackPaused();
    }

    default void willPlayerPause() {
        onPlay();
    }

    // The player fragment's names.
    default void onVideoSizeChanged(int frameWidth, int frameHeight, int rotation) {
    }

    /**
     * From here on the bodies are empty; these are the ends of the forwarding chains.
     */
    default void showToast(String message) {
    }

    default void setBufferingVisible(boolean visible) {
    }

    default void onLoadingChanged(boolean isLoading) {
    }

    default void onPositionUpdate(long position) {
    }

    default void onPrepared() {
    }

    default void onSurfaceReady() {
    }

    default void onPlaybackStopped() {
    }

    default void onBufferEmpty() {
    }

    default void onSeekRequest() {
    }

    default void onResumeFrame() {
    }

    default void onPlayEnd() {
    }

    default void onPreviewStart() {
    }

    default void onPreviewStop() {
    }

    default void hideBuffering() {
    }

    default void onFrameStart() {
    }

    default void onPlaybackPaused() {
    }

    default void onPlay() {
    }
}
