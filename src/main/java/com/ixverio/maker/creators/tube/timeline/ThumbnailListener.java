/*
 * Receives a thumbnail bitmap, which may be null, together with its source path.
 */
package com.ixverio.maker.creators.tube.timeline;

import android.graphics.Bitmap;

public interface ThumbnailListener {
    void onThumbnailReceived(Bitmap thumb,String path);

}
