/*
 * Holds references to the views of one download row and the MediaListAdapter that created it. The
 * constructor sets only owner, so every view field stays null until assigned elsewhere.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.customui.DeterminateCircularProgressBar;

public class DownloadViewHolder  {

    public View rootView;
    public ImageView primaryImage;
    public TextView titleText;
    ProgressBar progressBar;
    DeterminateCircularProgressBar progressCircle;
    public ImageView overlayImage;
    public ImageView secondaryImage;
    public FrameLayout container;
    View placeholder;
    /**
     * Adapter that built this holder; final, so a holder stays tied to one adapter.
     */
    final MediaListAdapter owner;

    protected DownloadViewHolder(MediaListAdapter owner){
       this.owner = owner;
    }
}
