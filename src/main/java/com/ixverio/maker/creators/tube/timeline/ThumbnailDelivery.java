/*
 * Main-thread runnable that hands the bitmap and the task's current key to the task's callback,
 * then clears that callback.
 */
package com.ixverio.maker.creators.tube.timeline;

import android.graphics.Bitmap;

class ThumbnailDelivery implements Runnable{

    final ServerThumbnailTask task;
    final Bitmap bitmap;

    ThumbnailDelivery(ServerThumbnailTask task, Bitmap bitmap){
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.callback.onBitmapLoaded(bitmap, task.currentKey);
        task.callback = null;
    }
}
