/*
 * Callback pair for picking a RecommendedVideo along with its thumbnail and id, and for clearing
 * that pick.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Bitmap;

import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;

public interface VideoSelectionCallback {

   public abstract  void onVideoSelection(RecommendedVideo fileInfo, Bitmap thumbnail,int fileID);
   public abstract  void onVideoDeselection();
}
