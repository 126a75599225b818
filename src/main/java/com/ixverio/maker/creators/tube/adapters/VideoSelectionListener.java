/*
 * Callbacks from GalleryAdapter: one after every selection toggle, and one on a long press with
 * the video's path, formatted duration, id and thumbnail.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface VideoSelectionListener {

    public void onSelectingDeselectingVideo();
    public void onSelectingVideo(String videoPath, String videoDuration, String videoId, ImageView thumbnailView, Bitmap thumbnail);
    public void onSingleClick(int position);
}
