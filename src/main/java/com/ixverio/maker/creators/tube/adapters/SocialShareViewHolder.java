/*
 * Caches the circle container and icon of one SocialShareAdapter cell, found once from
 * app_share_layout, and keeps a reference to the adapter that created it.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixverio.maker.creators.tube.R;

public class SocialShareViewHolder extends RecyclerView.ViewHolder {
    LinearLayout parent;
    ImageView icon;
    final SocialShareAdapter adapter;

    SocialShareViewHolder(SocialShareAdapter adapter, View v) {
        super(v);
        parent=(LinearLayout)v.findViewById(R.id.parent);
        icon = (ImageView)v.findViewById(R.id.share_icon);
        this.adapter = adapter;
    }
}
