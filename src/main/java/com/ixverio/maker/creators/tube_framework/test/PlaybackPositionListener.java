/*
 * Registered on the player from moviePlayerReadyToPlay, so it receives position updates only after
 * the video is ready.
 */
package com.ixverio.maker.creators.tube_framework.test;

import com.ixverio.maker.creators.tube_framework.editor.PositionListener;

class PlaybackPositionListener implements PositionListener {

    final VZTestEditActivity activity;

    PlaybackPositionListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionChanged(long l) {
    }
}
