/*
 * View holder for the section header row of MusicTrackAdapter; it finds the title view once and
 * fixes its colour to black and its typeface to the app typeface, while bindHolder supplies the
 * text.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

class HeaderHolder extends AdapterViewHolder
{

    final MusicTrackAdapter owner;

    TextView title;

    HeaderHolder(MusicTrackAdapter owner, View view)
    {
        super(owner, view);
        this.owner = owner;

        title=(TextView) view.findViewById(R.id.music_header_title);

        title.setTextColor(Color.BLACK);

        Typeface typeface= DZDazzleApplication.getAppTypeface();
        title.setTypeface(typeface);

    }
}
