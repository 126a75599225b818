/*
 * Button handler that points the player's music at a fixed song.mp3 file at the root of external
 * storage.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.os.Environment;
import android.view.View;

class SongPickListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    SongPickListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.setMusicPath(Environment.getExternalStorageDirectory() + "/song.mp3");
    }
}
