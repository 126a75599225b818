/*
 * Reacts to taps on a gallery cell. On the "main_screen" screen it reads the item index from the
 * tapped view's Integer tag, toggles that item's selection by its "video_path" and reports a
 * single click; with firstItemOnly set, only index 0 reacts. On other screens it uses the holder's
 * current adapter position and passes path, formatted duration, id and thumbnail views to
 * onSelectingVideo.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class GalleryItemClickListener implements View.OnClickListener{
    final GalleryAdapter gallery;
    final GalleryViewHolder holder;
    final int position;

    GalleryItemClickListener(GalleryAdapter gallery,GalleryViewHolder holder,int position){
        this.gallery = gallery;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        if(gallery.screenName.equals("main_screen")){

            if(gallery.firstItemOnly){
                // The index comes from the view tag, not from the constructor's position field.
                int position = (int)v.getTag();
                if(position == 0){
                    gallery.toggleSelection(position, gallery.items.get(position).get("video_path").toString());
                    gallery.selectionListener.onSingleClick(position);
                }
            }
            else{
                int  position = (int)v.getTag();
                gallery.toggleSelection(position,gallery.items.get(position).get("video_path").toString());
                gallery.selectionListener.onSingleClick(position);
            }

        }else {
            int itemPosition;
            // Path, id and duration all come from the current adapter position.
            itemPosition = holder.getAdapterPosition();
            // A negative position means the holder is no longer bound to an item, so the tap is
            // dropped.
            if (itemPosition < 0) {
                return;
            }
            gallery.selectionListener.onSelectingVideo(gallery.items.get(itemPosition).get("video_path").toString(), gallery.formatDuration(gallery.items.get(itemPosition).get("video_duration").toString()), gallery.items.get(itemPosition).get("video_id").toString(), holder.thumbnailImg, holder.thumbnail);
        }
    }
}
