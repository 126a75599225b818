package com.ixverio.maker.creators.tube.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The base view holder of the music recycler view adapter. */
class AdapterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keeps the owning adapter so subclasses can reach its selection state.
     */
    final MusicRecyclerAdapter adapter;

    AdapterViewHolder(MusicRecyclerAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
    }
}
