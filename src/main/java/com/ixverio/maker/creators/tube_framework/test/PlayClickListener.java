/*
 * Button handler that calls play on the activity's player, which onCreate creates before attaching
 * this listener.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final VZTestEditActivity activity;
    PlayClickListener(VZTestEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.player.play();
    }
}
