/*
 * Shows the fragment's message as a short toast on the thread the preview view posts to. It is
 * skipped when the fragment has no activity, for example after it detaches.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final EffectsPlayerFragment owner;
    final String message;

    ToastRunnable(EffectsPlayerFragment owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        if (owner.getActivity() != null) {
            Toast.makeText(owner.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
