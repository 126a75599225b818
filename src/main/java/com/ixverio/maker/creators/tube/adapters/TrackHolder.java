/*
 * View holder for a track row in MusicTrackAdapter, including the no-music row at position 0. Its
 * click handler owns selection: it clears, switches or sets the owner's activeItem and activePath
 * and reports the change to the audio callback. It then rebinds the whole list so every card
 * repaints its selected or deselected state.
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

public class TrackHolder extends AdapterViewHolder implements View.OnClickListener
{

    final MusicTrackAdapter owner;

    public TextView title;
    TextView description;
    RelativeLayout parentLayout;
    TextView duration;
    public CardView card;
    ImageView animBar;
    /**
     * Cached bar animation of the selected row; bindHolder stops and clears it when the row is
     * deselected.
     */
    AnimationDrawable barAnimation;
    View ellipse;

    TrackHolder(MusicTrackAdapter owner, View view)
    {
        super(owner, view);
        this.owner = owner;

        title=  (TextView) view.findViewById(R.id.music_title);
        description= (TextView) view.findViewById(R.id.music_description);
        parentLayout= (RelativeLayout) view.findViewById(R.id.parent_layout);
        duration=(TextView) view.findViewById(R.id.duration);
        card=(CardView) view.findViewById(R.id.card_view);
        animBar=(ImageView) view.findViewById(R.id.music_anim);
        ellipse=view.findViewById(R.id.ellipse);


        Typeface typeface= DZDazzleApplication.getAppTypeface();

        title.setTypeface(typeface);
        description.setTypeface(typeface);
        duration.setTypeface(typeface);

        card.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Tapping the no-music row clears any selection; activePath is left unchanged here.
        if(owner.allItems.size()>0 && owner.allItems.get(0)==null && getAdapterPosition()==0)
        {
            owner.callback.onAudioDeselected();
            if(owner.activeItem!=null)
            {
                owner.activeItem.setSelected(false);// deselect
                owner.activeItem=null;
            }
        }
        else
        {
            // Track cards carry their ClipInfo as tag, set in bindHolder.
            ClipInfo item= (ClipInfo) v.getTag();

            // Tapping the selected track turns it off and empties activePath, so no row matches it
            // on the next bind.
            if(item.isSelected())
            {
                item.setSelected(false);// deselect
                owner.callback.onAudioDeselected();
                owner.activePath="";
                owner.activeItem=null;
            }
            else
            {

                // Only one track stays selected: the previous one is cleared before the new one is
                // marked.
                if(owner.activeItem!=null)
                {
                    owner.activeItem.setSelected(false);// deselect

                    owner.activeItem=null;
                }

                owner.activePath=item.getSource();
                owner.activeItem=item;
                item.setSelected(true);// select
                owner.callback.onAudioSelected(item);
            }

        }

        // A full rebind is needed because the old row, the new row and the no-music row can all
        // change colour.
        owner.notifyDataSetChanged();

    }
}
