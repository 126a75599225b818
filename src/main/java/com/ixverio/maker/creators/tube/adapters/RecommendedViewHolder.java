/*
 * Holds the views of one recommended-video grid cell, looked up once per inflated layout. The
 * adapter sizes frame as a square and hangs the click listener on it; border and tick are the
 * views that listener shows or hides to mark the selection.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;

public class RecommendedViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    public ImageView border;
    ImageView tick;
    TextView durationView;
    FrameLayout frame;
    final RecommendedGalleryAdapter adapter;

    RecommendedViewHolder(RecommendedGalleryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.thumbnail = (ImageView) itemView.findViewById(R.id.grid_image);
        this.frame = (FrameLayout) itemView.findViewById(R.id.card_base);
        this.border = (ImageView) itemView.findViewById(R.id.thumbnail_border);
        this.tick = (ImageView) itemView.findViewById(R.id.selection_tick);
        this.durationView = (TextView) itemView.findViewById(R.id.duration);
    }

}
