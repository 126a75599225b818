/*
 * Holds one music row's views for MusicListAdapter, sets the app typeface on its text and listens
 * for taps on the card. A tap changes the owner adapter's selection directly through its
 * activeItem and activePath fields and the items' selected flags, and tells the player callback.
 * Every row is then refreshed.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

/** The View holder of the MusicListAdapter class. */
class MusicViewHolder extends AdapterViewHolder implements View.OnClickListener {
    final MusicListAdapter owner;
    TextView titleView;
    TextView descriptionView;
    RelativeLayout parentLayout;
    TextView durationView;
    CardView cardView;
    ImageView animView;
    AnimationDrawable barAnimation;
    View ellipseView;

    MusicViewHolder(MusicListAdapter owner, View itemView) {
        super(owner, itemView);

        this.owner = owner;

        titleView = (TextView) itemView.findViewById(R.id.music_title);
        descriptionView = (TextView) itemView.findViewById(R.id.music_description);
        parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
        durationView = (TextView) itemView.findViewById(R.id.duration);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        animView = (ImageView) itemView.findViewById(R.id.music_anim);
        ellipseView = itemView.findViewById(R.id.ellipse);

        Typeface appTypeface = DZDazzleApplication.getAppTypeface();
        titleView.setTypeface(appTypeface);
        descriptionView.setTypeface(appTypeface);
        durationView.setTypeface(appTypeface);

        // Only the card is clickable, and the click handler relies on the card's tag set during
        // binding.
        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The placeholder row is found by position because its tag is null. Tapping it deselects
        // audio and clears the active item.
        if ((owner.allItems.size() > 0) && (owner.allItems.get(0) == null) && (getAdapterPosition() == 0)) {
            owner.callback.onAudioDeselected();
            if (owner.activeItem != null) {
                owner.activeItem.setSelected(false);
                owner.activeItem = null;
            }
        }
        else {
            // The tag is the ClipInfo that MusicListAdapter set on the card when binding this row.
            ClipInfo item = (ClipInfo) v.getTag();
            // Tapping the selected track turns it off; tapping another track moves the selection
            // to it.
            if (item.isSelected()) {
                item.setSelected(false);
                owner.callback.onAudioDeselected();
                owner.activePath = "";
                owner.activeItem = null;
            } else {
                if (owner.activeItem != null) {
                    owner.activeItem.setSelected(false);
                    owner.activeItem = null;
                }
                owner.activePath = item.getSource();
                owner.activeItem = item;
                item.setSelected(true);
                owner.callback.onAudioSelected(item);
            }
        }
        // A full refresh is needed because both the old and the new row change colour, and so does
        // the placeholder row.
        owner.notifyDataSetChanged();
    }
}
