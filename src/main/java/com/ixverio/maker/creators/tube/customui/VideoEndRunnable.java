package com.ixverio.maker.creators.tube.customui;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

/**
 * A one-shot video instant effect has played out: its item is no longer selected (the video half
 * of FilterListAdapter.deselectAll).
 */
class VideoEndRunnable implements Runnable {
    final FilterListAdapter adapter;

    VideoEndRunnable(FilterListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        DZDazzleApplication.setActiveVideoFilter(null);
        adapter.notifyItemChanged(adapter.selectedVideoPosition);
        adapter.selectedVideoPosition = -1;
    }
}
