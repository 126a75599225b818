/*
 * Supplies the horizontal theme list with padded, centred TextView rows labelled from labels.
 * ThemeHolder maps a tapped row to the theme at the same index in themes. The two arrays hold 9
 * entries each in matching order, and only labels sets the row count. The activity reference lets
 * holders reach the player.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

class ThemeAdapter extends RecyclerView.Adapter {
    final VZTestEditActivity activity;

    ThemeAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Row text by index. Its length is the row count, so each label needs a theme at the same
     * index.
     */
    String[] labels = new String[] {"Orig", "Chap", "SciFi", "8MM", "Haunt", "Love", "Christ", "Funny", "Hip" };
    /**
     * Theme applied for the row at the same index, for example index 3 "8MM" with VZ8MMTheme.
     */
    com.ixverio.maker.creators.tube_framework.model.Theme[] themes = new com.ixverio.maker.creators.tube_framework.model.Theme[] {
            com.ixverio.maker.creators.tube_framework.model.Theme.VZOriginalTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZChaplinTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZSciFiTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZ8MMTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZHauntedTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZLovestruckTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZChristmasTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZFunnyTalkTheme,
            com.ixverio.maker.creators.tube_framework.model.Theme.VZHiphopTheme,
    };

    /**
     * Builds the row TextView in code, with 20 px padding and centred text; the holder adds touch
     * feedback and the click handler.
     */
    public ThemeHolder createHolder(ViewGroup viewGroup, int position) {
        TextView textView = new TextView(viewGroup.getContext());
        textView.setPadding(20, 20, 20, 20);
        textView.setGravity(Gravity.CENTER);
        return new ThemeHolder(this, textView);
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
