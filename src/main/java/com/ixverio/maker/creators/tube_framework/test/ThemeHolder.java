/*
 * Wraps one theme row and applies the theme at the row's layout position to the activity's player
 * when the row is tapped.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView textView;
    final ThemeAdapter adapter;

    public ThemeHolder(ThemeAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        textView = (TextView) itemView;
        TypedValue typedValue = new TypedValue();
        // Resolves the platform selectable-item background to a resource id, so the row shows
        // touch feedback.
        adapter.activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        textView.setBackgroundResource(typedValue.resourceId);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The layout position indexes themes directly, because the row was bound from labels at
        // that same index.
        int position = getLayoutPosition();
        com.ixverio.maker.creators.tube_framework.model.Theme theme = adapter.themes[position];
        adapter.activity.player.setTheme(theme);
    }
}
