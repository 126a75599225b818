/*
 * Run after a delay, it builds the "tap again to stop" coach-mark tooltip, anchors it at the
 * adapter's current cutPercent on the row, and stores it in hintPopup so dispose and onCutConflict
 * can dismiss it.
 */
package com.ixverio.maker.creators.tube.adapters;

import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkTooltip;

class CutHintRunnable implements Runnable {

    final ClipTimelineAdapter adapter;
    final ClipViewHolder holder;
    CutHintRunnable(ClipTimelineAdapter clipTimelineAdapter, ClipViewHolder clipViewHolder){
        adapter = clipTimelineAdapter;
        holder = clipViewHolder;
    }

    @Override
    public void run() {
        adapter.hintPopup =  new CoachMarkTooltip(adapter.context,3,"Tap again to stop removing \nvideo from your clip", CoachMarkKeys.clipEditorStopKey,CoachMarkKeys.clipEditorStopKey,null);
        adapter.hintPopup.setDismissible(true);
        adapter.hintPopup.show(holder.itemView, adapter.cutPercent);
    }
}
