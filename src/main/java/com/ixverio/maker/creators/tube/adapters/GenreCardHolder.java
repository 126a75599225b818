/*
 * View holder for one genre row that shows up to two genre cards side by side. The constructor
 * finds both titles, tappable holders and backgrounds and styles the titles.
 * MusicTrackAdapter.bindHolder fills them, stores each card's genre index as the title tag and
 * registers this holder as click listener; onClick turns that tag back into a genre name for
 * callback2.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

class GenreCardHolder extends AdapterViewHolder implements View.OnClickListener
{
    final MusicTrackAdapter owner;

    TextView firstTitle;
    TextView secondTitle;

    View firstHolder;
    View secondHolder;

    View firstBackground;
    View secondBackground;

    GenreCardHolder(MusicTrackAdapter owner, View view)
    {
        super(owner, view);
        this.owner = owner;

        firstTitle=(TextView) view.findViewById(R.id.music_first_genre_name);
        secondTitle=(TextView) view.findViewById(R.id.music_second_genre_name);

        firstHolder=view.findViewById(R.id.music_first_genre_holder);
        secondHolder=view.findViewById(R.id.music_second_genre_holder);

        firstBackground=view.findViewById(R.id.music_first_genre_background);
        secondBackground=view.findViewById(R.id.music_second_genre_background);

        firstTitle.setTextColor(Color.WHITE);
        secondTitle.setTextColor(Color.WHITE);

        Typeface typeface= DZDazzleApplication.getAppTypeface();

        firstTitle.setTypeface(typeface);
        secondTitle.setTypeface(typeface);



    }

    @Override
    public void onClick(View v)
    {
        String genreName;
        // Any click not on firstHolder counts as the second card; the tag is the genreNames index
        // set during binding.
        if(v.equals(firstHolder))
        {
            genreName = owner.genreNames[(int) firstTitle.getTag()];
        }
        else
        {
            genreName= owner.genreNames[(int) secondTitle.getTag()];
        }
        // callback2 stays null until setCallback is called, and until then a click does nothing.
        if(owner.callback2!=null)
        {
            owner.callback2.openGenreList(genreName);
        }
    }
}
