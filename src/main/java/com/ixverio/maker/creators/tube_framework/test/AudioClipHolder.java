/*
 * Wraps one audio clip row and turns a tap into a clip change on the activity's player. It finds
 * the clip through the row's layout position in the adapter's clips array.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

class AudioClipHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView textView;
    final AudioClipAdapter adapter;

    public AudioClipHolder(AudioClipAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        textView = (TextView) itemView;
        TypedValue typedValue = new TypedValue();
        // Resolves the platform selectable-item background, with references followed, to get a
        // resource id, so the row gives touch feedback.
        adapter.activity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        textView.setBackgroundResource(typedValue.resourceId);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The layout position is also the index into labels and clips, because each row is bound
        // from labels[position].
        int position = getLayoutPosition();
        com.ixverio.maker.creators.tube_framework.model.AudioClip clip = adapter.clips[position];
        adapter.activity.player.setAudioClip(clip);
    }
}
