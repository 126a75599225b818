/*
 * Filters a MusicRecyclerAdapter's tracks by a case-insensitive substring match on title or label.
 * performFiltering reads the owner's allItems and builds a result, and publishResults puts that
 * result in the owner's filteredItems and refreshes the list. Android's Filter runs the first step
 * off the UI thread and the second on it.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.widget.Filter;

import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import java.util.ArrayList;

/** The music filter matches title or label values. */
class MusicFilter extends Filter {
    final MusicRecyclerAdapter owner;

    MusicFilter(MusicRecyclerAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            ArrayList<ClipInfo> matchedItems = new ArrayList<>();
            // Each item counts once even when both its title and its label match.
            for (ClipInfo item : owner.allItems)
                if (item.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                    item.getLabel().toLowerCase().contains(constraint.toString().toLowerCase()))
                    matchedItems.add(item);
            results.count = matchedItems.size();
            results.values = matchedItems;
        }
        else {
            results.count = owner.allItems.size();
            // An empty or null constraint returns allItems itself, not a copy, so filteredItems
            // then shares that list and later placeholder edits show up directly.
            results.values = owner.allItems;
        }

        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        owner.filteredItems = (ArrayList<ClipInfo>) results.values;
        owner.notifyDataSetChanged();
    }
}
