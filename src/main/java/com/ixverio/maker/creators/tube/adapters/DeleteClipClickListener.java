/*
 * Removes the tapped row's segment from the shared list only while more than one segment remains.
 * In either case, the listener gets onItemRemoved with that position.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class DeleteClipClickListener implements View.OnClickListener {

    final ClipTimelineAdapter adapter;

    DeleteClipClickListener(ClipTimelineAdapter clipTimelineAdapter) {
        adapter = clipTimelineAdapter;
    }

    @Override
    public void onClick(View v) {

        ClipViewHolder holder = (ClipViewHolder) v.getTag();
        if(adapter.timeline.getCount() > 1) {
            adapter.timeline.removeSegment(holder.position);
            adapter.notifyItemRemoved(holder.position);
        }
        adapter.listener.onItemRemoved(holder.position);
    }
}
