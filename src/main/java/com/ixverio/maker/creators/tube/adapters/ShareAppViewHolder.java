/*
 * Holds the label, icon, clickable row and background frame of one share-app row. They are found
 * once from the share_list layout, so ShareAppsAdapter.bindItem can fill them without repeated
 * lookups.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;

public class ShareAppViewHolder extends RecyclerView.ViewHolder {
    TextView label;
    ImageView icon;
    LinearLayout parent;
    FrameLayout background;
    ShareAppViewHolder(View v) {
        super(v);
        label = (TextView)v.findViewById(R.id.share_label);
        icon = (ImageView)v.findViewById(R.id.share_icon);
        parent=(LinearLayout)v.findViewById(R.id.parent_share);
        background = (FrameLayout)v.findViewById(R.id.share_app_background);
    }
}
