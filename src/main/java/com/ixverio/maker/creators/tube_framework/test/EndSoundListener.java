/*
 * Button handler that calls endSound on the activity's player, which onCreate creates before
 * attaching this listener.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class EndSoundListener implements View.OnClickListener {

    final VZTestEditActivity activity;

    EndSoundListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.endSound();
    }
}
