/*
 * Click handler that only shows a short "Hang on..." toast, built from the activity's base
 * context, and does nothing else.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.View;
import android.widget.Toast;

class HangOnClickListener implements View.OnClickListener {

    final DZEditActivity activity;

    HangOnClickListener(DZEditActivity activityParam) {
        activity = activityParam;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText
                (activity.getBaseContext(), "Hang on...", Toast.LENGTH_SHORT)
                .show();
    }
}
