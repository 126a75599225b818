/*
 * Feeds the horizontal audio clip list. Each row is a padded, centred TextView that shows a short
 * label, and AudioClipHolder turns a tapped row back into the clip at the same index. labels and
 * clips are parallel arrays, so index i in one must match index i in the other, and only labels
 * sets the row count. The adapter keeps the owning activity so that holders can reach its player.
 */
package com.ixverio.maker.creators.tube_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

class AudioClipAdapter extends RecyclerView.Adapter {
    final VZTestEditActivity activity;

    AudioClipAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Row text by index. Its length sets getItemCount, so each label needs an entry at the same
     * index in clips, or a tap on that row reads past the end of clips.
     */
    String[] labels = new String[] {"Appl", "Boing", "Boo", "Clap", "Fail", "Gigg", "Laugh", "Twang", "ChrWish", "ChrSanta", "Kiss", "LoveU", "No" };
    /**
     * Clip applied when the row at the same index is tapped. It is kept in the same order as
     * labels, 13 entries each.
     */
    com.ixverio.maker.creators.tube_framework.model.AudioClip[] clips = new com.ixverio.maker.creators.tube_framework.model.AudioClip[] {
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZApplauseAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZBoingAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZBooAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZClapsAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZFailAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZGiggleAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZLaughAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZTwangAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZChristmasWishAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZChristmasSantaAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZKissAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZLoveyouAudioClip,
            com.ixverio.maker.creators.tube_framework.model.AudioClip.VZNoAudioClip,
    };

    /**
     * Builds the row view in code instead of inflating a layout. The holder then sets the row's
     * touch feedback background and click handler.
     */
    public AudioClipHolder createHolder(ViewGroup viewGroup, int position) {
        TextView textView = new TextView(viewGroup.getContext());
        textView.setPadding(20, 20, 20, 20);
        textView.setGravity(Gravity.CENTER);
        return new AudioClipHolder(this, textView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Rows are only ever the TextViews built by createHolder, so this cast holds.
        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(labels[position]);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }
}
