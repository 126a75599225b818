/*
 * Asks the adapter to bind the first row again when run; it is posted from binding so that the
 * refresh comes afterwards.
 */
package com.ixverio.maker.creators.tube.adapters;

class NotifyFirstItemRunnable implements Runnable {
    final MusicListAdapter adapter;

    NotifyFirstItemRunnable(MusicListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() { adapter.notifyItemChanged(0); }
}
