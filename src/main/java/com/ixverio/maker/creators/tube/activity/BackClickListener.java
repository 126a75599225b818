/*
 * Sends a click on the back control into the activity's own back-press handling, so the button and
 * the system back key take the same path.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final DZVideoEditingActivity activity;

    BackClickListener(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
