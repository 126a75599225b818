/*
 * On a long press, passes the item's path, formatted duration, id, thumbnail view and bitmap to
 * the gallery's VideoSelectionListener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class GalleryItemLongClickListener implements View.OnLongClickListener {
    final GalleryAdapter gallery;
    final GalleryViewHolder holder;
    final int position;

    GalleryItemLongClickListener(GalleryAdapter gallery,GalleryViewHolder holder,int position){
       this.gallery = gallery;
       this.holder = holder;
       this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {

        int itemPosition;
        // Uses the holder's current adapter position rather than the stored one. It gives up when
        // that position is negative, which happens when the holder isn't bound to a position.
        itemPosition = holder.getAdapterPosition();
        if (itemPosition < 0) {
            return false;
        }
        // video_duration must be present here; unlike in bindItem, a missing value throws
        // NullPointerException.
        gallery.selectionListener.onSelectingVideo(gallery.items.get(itemPosition).get("video_path").toString(), gallery.formatDuration(gallery.items.get(itemPosition).get("video_duration").toString()), gallery.items.get(itemPosition).get("video_id").toString(), holder.thumbnailImg, holder.thumbnail);
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
