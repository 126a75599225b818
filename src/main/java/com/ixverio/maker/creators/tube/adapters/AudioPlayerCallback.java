package com.ixverio.maker.creators.tube.adapters;

import com.ixverio.maker.creators.tube.timeline.ClipInfo;

/** Used by the MusicListAdapter class to trigger actions on other class(es). */
public interface AudioPlayerCallback {
    void onAudioSelected(ClipInfo item);

    void onAudioDeselected();

    void updateMusicControls();

    void pausePlayer();

    boolean isPlaying();

    /**
     * Path of the track the player treats as active. Adapters compare it with ClipInfo.getSource.
     */
    String getActivePath();
}
