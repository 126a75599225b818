package com.ixverio.maker.creators.tube.fragments;

import com.ixverio.maker.creators.tube.adapters.AudioPlayerCallback;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

/**
 * A music list of the music screen (DZMusicGallery): its active track, stepping through the
 * tracks, and the callbacks it reports the selection to.
 */
public interface DZMusicAbstractList {
    void disableActiveTrack();

    ClipInfo getActiveTrack();

    String getActiveTrackPath();

    boolean hasNextTrack();

    boolean hasPreviousTrack();

    void onTogglePlayPause(boolean isPlaying);

    void requestLayout();

    void scrollList(int pos);

    void scrollToActivePosition();

    void setAudioSelectionCallback(AudioPlayerCallback callback);

    void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback callback);

    void setNextTrackAsActive();

    void setPreviousTrackAsActive();

    void update();

    void updateActiveMusic();
}
