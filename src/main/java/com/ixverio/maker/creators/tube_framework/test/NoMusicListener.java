/*
 * Button handler that asks the activity's player to remove music; it is the counterpart of
 * SongPickListener's setMusicPath call.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class NoMusicListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    NoMusicListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.removeMusic();
    }
}
