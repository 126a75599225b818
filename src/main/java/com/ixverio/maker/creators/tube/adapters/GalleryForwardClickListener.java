/*
 * Makes a click anywhere on a gallery card act as a click on its thumbnail, after logging the
 * card's duration text.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.util.Log;
import android.view.View;

class GalleryForwardClickListener implements View.OnClickListener{
   final GalleryAdapter gallery;
   final GalleryViewHolder holder;

    GalleryForwardClickListener(GalleryAdapter gallery, GalleryViewHolder holder){
      this.gallery = gallery;
      this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Log.v(gallery.clickLabel,"Clicked:"+holder.duration.getText());
        // callOnClick runs only the listener attached to the thumbnail, which bindItem sets to a
        // GalleryItemClickListener.
        holder.thumbnailImg.callOnClick();
    }
}
