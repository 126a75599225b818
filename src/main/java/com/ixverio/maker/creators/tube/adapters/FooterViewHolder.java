/*
 * Footer row shown after the last clip. It is stretched to the full width, since -1 is
 * MATCH_PARENT, and its frame uses the shared item click listener; handleItemClick recognizes it
 * through the holder tag set on bind.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.ixverio.maker.creators.tube.R;

class FooterViewHolder extends RecyclerView.ViewHolder {

    FrameLayout itemFrame;
    final ClipTimelineAdapter adapter;
    public FooterViewHolder(ClipTimelineAdapter clipTimelineAdapter,View _view) {
        super(_view);
        adapter = clipTimelineAdapter;
        RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) _view.getLayoutParams());
        layoutParams.width = -1;
        itemFrame = (FrameLayout)_view.findViewById(R.id.item);
        itemFrame.setOnClickListener(adapter.itemClickListener);
    }
}
