/*
 * Package-private callbacks a clip editor receives about player load, pause, seek and restart, and
 * about cut-slider conflicts. DZClipModeHelper makes them part of a public contract.
 */
package com.ixverio.maker.creators.tube.fragments;

interface ClipEditorListener {
    public void blockCutSlider();

    public void didPlayerLoad();

    public void didPlayerPause();

    public void onCutConflict();

    public void onMediaPaused();

    public void onMediaSeek();

    public void onPlayerRestart();

    public void onSeekVideo(long position);

    public void willPlayerLoad();

    public void willPlayerPause();
}
