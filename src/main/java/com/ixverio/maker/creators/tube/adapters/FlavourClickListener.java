/*
 * Toggles selection of a tapped filter cell. An already selected item is unmarked and its
 * background cleared. Otherwise the previous cache item is unmarked, and this item becomes the
 * adapter's cache, is highlighted and is reported to the playlist listener. Either way the grid is
 * redrawn, so getView recomputes every highlight.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

import com.ixverio.maker.creators.tube.R;

import java.util.HashMap;

class FlavourClickListener implements View.OnClickListener{

    final FilterGridAdapter adapter;
    final DownloadViewHolder holder;

    FlavourClickListener(FilterGridAdapter adapter, DownloadViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Object> data = (HashMap<String, Object>)v.getTag();

        if(data.containsKey("SELECTED") && (boolean)data.get("SELECTED"))
        {
            data.put("SELECTED", false);
            holder.container.setBackground(null);
        }
        else {
            if(adapter.cache != null)
                adapter.cache.put("SELECTED", false);

            data.put("SELECTED", true);

            adapter.cache = data;

            holder.container.setBackgroundResource(R.drawable.white_background);

            adapter.playlist.onSelectingFlavour(data);
        }

        adapter.notifyDataSetChanged();
    }
}
