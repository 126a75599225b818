/*
 * Caches the views of one gallery_card so GalleryAdapter.bindItem can reset them on each bind
 * without looking them up again. Every id must exist in that layout; a missing one leaves its
 * field null, and bindItem throws when it uses that field.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;

public class GalleryViewHolder extends RecyclerView.ViewHolder{

    final GalleryAdapter adapter;

    TextView duration;
    LinearLayout noThumbnailLayout;
    TextView selectCount;
    TextView noThumbnailText;
    ImageView thumbnailImg;
    FrameLayout cardBase;
    ImageView thumbnailBorder;
    /**
     * The last bitmap the thumbnail loader returned for this card, possibly null. The long-press
     * listener passes it on with the selection.
     */
    Bitmap thumbnail = null;
    ImageView selectedOverlay;
    FrameLayout galleryCardLayout;
    ImageView selectionTick;

    GalleryViewHolder(GalleryAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        noThumbnailLayout = (LinearLayout) view.findViewById(R.id.no_thumbnail_layout);
        selectCount = (TextView) view.findViewById(R.id.select_count);
        noThumbnailText = (TextView) view.findViewById(R.id.no_thumbnail_text);
        thumbnailImg = (ImageView) view.findViewById(R.id.thumbnail_img);
        cardBase = (FrameLayout) view.findViewById(R.id.card_base);
        thumbnailBorder = (ImageView) view.findViewById(R.id.thumbnail_border);
        duration = (TextView) view.findViewById(R.id.duration);
        selectedOverlay = (ImageView) view.findViewById(R.id.selectedOverlay);
        galleryCardLayout = (FrameLayout) view.findViewById(R.id.gallery_card_layout);
        selectionTick  = (ImageView)view.findViewById(R.id.selection_tick);
    }
}
