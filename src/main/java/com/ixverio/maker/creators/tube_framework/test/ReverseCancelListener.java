/*
 * Handles the reverse dialog's Cancel button by cancelling the activity's reverser, if one has
 * been created.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.content.DialogInterface;

class ReverseCancelListener implements DialogInterface.OnClickListener {
    final ReverseClickListener parent;
    ReverseCancelListener(ReverseClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(parent.activity.reverser != null) {
            parent.activity.reverser.cancel();
        }
    }
}
