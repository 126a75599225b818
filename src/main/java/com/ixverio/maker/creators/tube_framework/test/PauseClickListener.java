/*
 * Button handler that calls pause on the activity's player, which onCreate creates before
 * attaching this listener.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final VZTestEditActivity activity;
    PauseClickListener(VZTestEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.player.pause();
    }
}
