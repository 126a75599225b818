/*
 * Supplies the horizontal filter list with padded, centred TextView rows whose text comes from
 * labels. labels and filters are parallel arrays of 12 entries each, and only labels sets the row
 * count, so their order and lengths must stay in step. The holder uses the row index to pick the
 * filter at the same place in filters. The activity reference lets holders reach the player.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row list of the colour filters. Its rows are built by FilterViewHolder.
 */
class FilterAdapter extends RecyclerView.Adapter {
    final VZTestEditActivity activity;

    FilterAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Row text by index. Its length is the row count, so every entry here needs a filter at the
     * same index in filters.
     */
    String[] labels = new String[] {"No", "Mem", "B & W", "Spooky", "Vint", "Nost", "Cine", "Noir", "BlockB", "Epic", "Old", "70s" };
    /**
     * Filter for the row at the same index, kept in the same order as labels, for example index 2
     * "B & W" with VZOldBWFilter.
     */
    com.ixverio.maker.creators.tube_framework.model.Filter[] filters = new com.ixverio.maker.creators.tube_framework.model.Filter[] {
            com.ixverio.maker.creators.tube_framework.model.Filter.VZNoFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZMemoriesFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZOldBWFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZSpookyFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZVintageFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZNostalgiaFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZCineFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZNoirFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZBlockbusterFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZEpicFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZOldSchoolFilter,
            com.ixverio.maker.creators.tube_framework.model.Filter.VZ70SFilter,
    };

    /**
     * Builds each row as a plain TextView in code, with 20 px padding on every side and centred
     * text, and hands it to the holder.
     */
    public FilterViewHolder createHolder(ViewGroup viewGroup, int position) {
        TextView textView = new TextView(viewGroup.getContext());
        textView.setPadding(20, 20, 20, 20);
        textView.setGravity(Gravity.CENTER);
        return new FilterViewHolder(this, textView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Rows are only the TextViews made by createHolder, so the cast holds.
        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }
}
