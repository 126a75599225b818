/*
 * Waits for the fragment's root view to be laid out with a non-zero width and height. It then
 * calls updateOrientation once and unregisters itself, so later layouts do not repeat the call.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import android.view.ViewTreeObserver;

class LayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {
    final CameraFragment fragment;

    LayoutWaiter(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.rootView != null &&
                fragment.rootView.getWidth() > 0 && fragment.rootView.getHeight() > 0) {
            fragment.updateOrientation();
            fragment.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
