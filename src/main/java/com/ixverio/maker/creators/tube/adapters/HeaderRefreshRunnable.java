/*
 * Posted from bindHolder to rebind position 0, the no-music row, once the current bind pass is
 * over.
 */
package com.ixverio.maker.creators.tube.adapters;

class HeaderRefreshRunnable implements Runnable
{
    final MusicTrackAdapter owner;

    HeaderRefreshRunnable(MusicTrackAdapter adapter)
    {
        owner = adapter;
    }

    @Override
    public void run()
    {
        owner.notifyItemChanged(0);
    }
}
