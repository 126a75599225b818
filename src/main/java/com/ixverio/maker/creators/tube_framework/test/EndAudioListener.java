/*
 * Button handler that calls endAudio on the activity's player, which onCreate creates before
 * attaching this listener.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class EndAudioListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    EndAudioListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.endAudio();
    }
}
