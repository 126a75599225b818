/*
 * Holds one selected-tag row and keeps its adapter so that the row's close icon can remove the
 * tag.
 */
package com.ixverio.maker.creators.tube.tagselector;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

class SelectedTagHolder extends RecyclerView.ViewHolder {

    final SelectedTagAdapter adapter;

    SelectedTagHolder(SelectedTagAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
    }

    /**
     * Looks up the views on each bind, then sets the label and the app-wide typeface. It replaces
     * the close icon's listener with one that captures this position, so the listener stays
     * accurate only until the positions shift and the rows are rebound.
     */
    void bindTag (final int index, String label) {
        TextView nameText = (TextView) itemView.findViewById(R.id.tag_name_text);
        ImageView closeIcon = (ImageView) itemView.findViewById(R.id.close_selection);
        nameText.setText(label);
        nameText.setTypeface(DZDazzleApplication.getAppTypeface());
        closeIcon.setOnClickListener(new TagRemoveListener(this, index));
    }
}
