/*
 * Shows share targets as a fixed grid of icon cells. Cell i shows shareIcons[i] and, when tapped,
 * reports shareKeys[i] to the listener through ShareItemClickListener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixverio.maker.creators.tube.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialShareAdapter extends RecyclerView.Adapter<SocialShareViewHolder> {

    private ArrayList<HashMap<String,Object>> items;
    int[] shareIcons;
    String[] shareKeys;
    OnShareTargetSelectedListener listener;

    @Override
    public SocialShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_share_layout, parent, false);
        return new SocialShareViewHolder(this, v);

    }

    public void bindItem(final SocialShareViewHolder vh, final int position) {

        vh.icon.setTag(position);
        // An empty key leaves an invisible placeholder cell that still takes its layout space but
        // has no circle behind it.
        if(shareKeys[position].equals("")) {
            vh.icon.setVisibility(View.INVISIBLE);
            vh.parent.setBackground(null);
        }
        else {
            vh.icon.setImageResource(shareIcons[position]);
            vh.icon.setVisibility(View.VISIBLE);
            vh.parent.setBackgroundResource(R.drawable.pink_circle);
        }
        vh.icon.setOnClickListener(new ShareItemClickListener(this, position));

    }

    @Override
    public int getItemCount() {
        // The count is always eight once items is set. shareKeys therefore needs at least eight
        // entries, and shareIcons needs one for each non-empty key.
        return items != null ? 8 : 0;
    }

    @Override
    public void onBindViewHolder(SocialShareViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
