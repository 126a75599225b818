/*
 * Runnable that reports index -2 to a ServerThumbnailTask's callback when run.
 */
package com.ixverio.maker.creators.tube.timeline;

class SeekRunnable implements Runnable {
    final ServerThumbnailTask holder;

    SeekRunnable(ServerThumbnailTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.callback.onIndexChanged(-2);
    }
}
