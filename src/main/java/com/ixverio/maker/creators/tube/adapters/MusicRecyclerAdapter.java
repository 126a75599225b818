/*
 * Holds the shared track lists and selection logic for music list adapters. allItems is the full
 * list and filteredItems is the one shown; MusicFilter swaps the latter. The active track is
 * tracked as an item, a source path and an index, and the index is set only when the flavour info
 * holds a track start position. playNext and playPrevious move the selection through
 * filteredItems, flip the selected flags, report to the callback and refresh the list. Subclasses
 * supply placeholder handling and the next/previous checks.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import java.util.ArrayList;

public abstract class MusicRecyclerAdapter extends RecyclerView.Adapter<AdapterViewHolder> implements Filterable {
    ArrayList<ClipInfo> allItems;
    ArrayList<ClipInfo> filteredItems;
    Context context;
    float elevation;
    /**
     * -1 means none; only findActiveItem and updateActiveItem set this field.
     */
    int activePosition = -1;
    ClipInfo activeItem = null;
    String activePath = null;
    AudioPlayerCallback callback;
    /**
     * Set by findActiveItem and cleared by the subclass after its first bind of the matching
     * track.
     */
    boolean pendingPlay = false;
    private final String tag = this.getClass().getSimpleName();
    private MusicFilter filter;

    public int getActivePosition() {
        return activePosition;
    }

    void findActiveItem() {
        for (ClipInfo item : filteredItems) {
            if (item == null) continue;
            // Needs both a source match and the start position key; the first match wins because
            // of the break.
            if (item.getSource().equals(activePath)
                    && DZDazzleApplication.getmActiveFlavourInfo().containsKey("track_start_position")) {
                activePosition = filteredItems.indexOf(item);
                // The (int) cast on a map Object unboxes through Integer, so any other value type
                // throws ClassCastException.
                int activeStartTime = (int)DZDazzleApplication.getmActiveFlavourInfo().get("track_start_position");
                item.setRotation(activeStartTime);
                pendingPlay = true;
                break;
            }
        }
    }

    public abstract void removePlaceholder();

    public abstract void addPlaceholder();

    public abstract boolean hasNext();

    public abstract boolean hasPrevious();

    public void updateActiveItem() {
        // Items that don't match the callback's path are deselected. A matching item keeps its
        // flag and becomes active only when the start position key exists, so otherwise position
        // stays -1.
        activePath = callback.getActivePath();
        activePosition = -1;
        activeItem = null;
        for (ClipInfo item : filteredItems) {
            if (item == null) continue;
            if (item.getSource().equals(activePath)) {
                if (DZDazzleApplication.getmActiveFlavourInfo().containsKey("track_start_position")) {
                    activeItem = item;
                    activePosition = filteredItems.indexOf(item);
                }
            } else {
                item.setSelected(false);
            }
        }
    }

    public abstract boolean hasTracks();

    public void clearSelection() {
        if (activeItem != null) {
            activeItem.setSelected(false);
            activeItem = null;
            // An empty path means nothing is selected.
            activePath = "";
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every later call.
        if (filter == null) filter = new MusicFilter(this);
        return filter;
    }

    public void playNext() {
        // With no active item, indexOf(null) finds the placeholder at 0, or gives -1 without one,
        // so both [null, a, b] and [a, b] select a. When the active item is last, neither step
        // runs and it stays selected.
        int activeIdx = filteredItems.indexOf(activeItem);
        // deselect the currently selected item in list
        if ((activeItem != null) && (activeIdx < filteredItems.size() - 1)) {
            filteredItems.get(activeIdx).setSelected(false);
            activeItem = null;
        }
        // select the next item, unless the active one is the last
        if (activeIdx < filteredItems.size() - 1) {
            // get next item
            ClipInfo nextItem = filteredItems.get(activeIdx + 1);

            // change styles
            nextItem.setSelected(true);
            activePath = nextItem.getSource();
            activeItem = nextItem;

            // notify audio item change
            callback.onAudioSelected(nextItem);
        }

        notifyDataSetChanged();
    }

    public void playPrevious() {
        if (activeItem != null) {
            activeItem.setSelected(false);
        }

        // select the previous item, or deselect when there is none
        int activeIdx = filteredItems.indexOf(activeItem);
        // Any index above 0 steps back one. Index 0 or -1 tells the callback nothing is selected
        // and clears the path.
        if (activeIdx > 0) {
            // get prev item
            ClipInfo prevItem = filteredItems.get(activeIdx - 1);

            // change style
            prevItem.setSelected(true);
            activePath = prevItem.getSource();
            activeItem = prevItem;

            // notify audio item change
            callback.onAudioSelected(prevItem);
        }
        else {
            callback.onAudioDeselected();
            activePath = "";
            activeItem = null;
        }

        notifyDataSetChanged();
    }

    public void refreshActiveItem() {
        notifyItemChanged(filteredItems.indexOf(activeItem));
    }

    public int getActiveIndex() { return filteredItems.indexOf(activeItem); }

    /**
     * Reads activeItem's source, not the activePath field, so this is null whenever no item is
     * active.
     */
    public String getActivePath() { return activeItem != null? activeItem.getSource() : null; }

    public ClipInfo getActiveItem() { return  activeItem; }

    /**
     * Uses activePosition, which playNext, playPrevious and clicks don't update, so this can
     * differ from getActiveItem.
     */
    public ClipInfo getActiveListItem() { return activePosition != -1 ? filteredItems.get(activePosition) : null; }
}
