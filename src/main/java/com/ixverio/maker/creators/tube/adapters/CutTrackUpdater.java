/*
 * Switches the adapter's selection to a tapped or dragged row some time after the input. Playback
 * seeks to that segment's start, and both the old and new rows are rebound.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.util.Log;

class CutTrackUpdater implements Runnable {

    final ClipTimelineAdapter adapter;
    final ClipViewHolder holder;
    CutTrackUpdater(ClipTimelineAdapter clipTimelineAdapter, ClipViewHolder selection) {
        adapter = clipTimelineAdapter;
        holder = selection;
    }

    @Override
    public void run() {

        // If the row changes, selectedHolder is cleared; the rebind of the new selected row sets
        // it again.
        adapter.selectedHolder = holder;
        int oldPosition = adapter.selectedPosition;

        if (holder.position != adapter.selectedPosition) {
            adapter.selectedHolder = null;
            adapter.selectedPosition = holder.position;

            try {
                // If the holder's position no longer holds a segment, the error is logged and the
                // run returns before any seek or rebind.
                adapter.currentTimestamp = adapter.timeline.getSegment(adapter.selectedPosition).getMedia().getStartTime();
            }catch (IndexOutOfBoundsException ex){
                Log.e(ClipTimelineAdapter.TAG, "updateCutTrack: invalid clip handle this" );
                ex.printStackTrace();
                return;
            }

            adapter.dispatchCutHeaderDragUp(adapter.currentTimestamp);
            adapter.notifyItemChanged(oldPosition);
            adapter.notifyItemChanged(adapter.selectedPosition);
        }
    }
}
