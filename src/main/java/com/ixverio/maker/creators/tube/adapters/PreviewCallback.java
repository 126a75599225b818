/*
 * Receives a loaded preview bitmap with its path, and changes of the focused index.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Bitmap;

public interface PreviewCallback {
    void onBitmapLoaded(Bitmap bitmap, String imagePath);
    void onIndexChanged(int lastFocussedIndex);
}
