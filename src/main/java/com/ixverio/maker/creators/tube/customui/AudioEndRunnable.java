package com.ixverio.maker.creators.tube.customui;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

/**
 * A one-shot audio instant effect has played out: its item is no longer selected (the audio half
 * of FilterListAdapter.deselectAll).
 */
class AudioEndRunnable implements Runnable {
    final FilterListAdapter adapter;

    AudioEndRunnable(FilterListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        DZDazzleApplication.setActiveAudioFilter(null);
        adapter.notifyItemChanged(adapter.selectedAudioPosition);
        adapter.selectedAudioPosition = -1;
    }
}
