/*
 * Feeds a RecyclerView grid of recommended videos, each a square cell with a thumbnail, duration
 * and selection overlay. Thumbnails come from a ThumbnailManager that reports back through
 * onThumbnailReceived, which redraws the first row with that URL so the row is bound again and
 * asks the loader once more. Each bound cell gets a RecommendedItemClickListener, which keeps the
 * one selected cell's border and tick views in this adapter's fields and tells the
 * VideoSelectionCallback.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.download.CloudConfig;
import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;
import com.ixverio.maker.creators.tube.timeline.ThumbnailListener;
import com.ixverio.maker.creators.tube.timeline.ThumbnailManager;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Grid adapter for the recommended videos
 */
public class RecommendedGalleryAdapter extends RecyclerView.Adapter implements ThumbnailListener {
    ArrayList<RecommendedVideo> items;
    /**
     * Receives selection and deselection events; it may be null, and the click listener checks for
     * that.
     */
    VideoSelectionCallback listener;
    /**
     * These are the border and tick views of the one selected cell, shared with
     * RecommendedItemClickListener. Null means no cell is selected.
     */
    ImageView selectedBorder, selectedTick;
    private Context context;
    private Typeface typeface;
    private ThumbnailManager thumbnailLoader;

    public RecommendedGalleryAdapter(Context context, VideoSelectionCallback callback, ArrayList<RecommendedVideo> items) {

        this.items = items;
        this.context = context;
        this.listener = callback;
        // Cloud setup runs before the thumbnail loader is created; the loader reports back to this
        // adapter.
        CloudConfig.configure(context, true);
        thumbnailLoader = new ThumbnailManager(this) ;
    }

    /**
     * Makes the cell square, with width = (screenWidth - (columns + 1) * 10) / columns; for a 1080
     * px screen and 3 columns that is (1080 - 40) / 3 = 346.
     */
    private void setItemSize(FrameLayout cardView) {
        int windowWidth;
        windowWidth = AppUtils.screenWidth;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        int columns = context.getResources().getInteger(R.integer.gallery_grid_num_of_column);
        params.width = (windowWidth - ((columns + 1) * 10)) / columns;
        params.height = params.width;
        if (cardView != null) {
            cardView.setLayoutParams(params);
        }
    }

    /**
     * @param videoId - video store id {@link RecommendedVideo#getVideoId()}
     * @return Bitmap if found else returns null
     */
    public Bitmap getThumbnailForVideo(String videoId) {
        try {
            // Linear search for the first item whose id equals videoId; when none matches, null is
            // returned before any loader call.
            Iterator<RecommendedVideo> localIterator = this.items.iterator();
            RecommendedVideo localRecommendedVideo;
            do {
                if (!localIterator.hasNext())
                    return null;
                localRecommendedVideo = localIterator.next();
            }
            while (!localRecommendedVideo.getVideoId().equals(videoId));
            return thumbnailLoader.requestRecommendedThumbnail(localRecommendedVideo.getThumbnailUrl());
        } catch (NullPointerException e) {
            Log.e("DZRecommendedGalleryAda", "getThumbnailForVideo: null pointer exception");
            e.printStackTrace();
        }
        return null;
    }

    public RecommendedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommened_video_single_layout, parent, false);
        // The typeface is read when a holder is created and reused by each bind for the duration
        // text.
        typeface = DZDazzleApplication.getAppTypeface();
        return new RecommendedViewHolder(this, view);
    }

    /**
     * Hides the tracked border and tick but leaves the fields pointing at them, so the next click
     * still finds and hides them.
     */
    public void clearSelection() {
        if (this.selectedBorder != null) {
            this.selectedBorder.setVisibility(View.GONE);
        }

        if (this.selectedTick != null) {
            this.selectedTick.setVisibility(View.GONE);
        }
    }

    public void bindItemViewHolder(RecommendedViewHolder holder, int position) {
        setItemSize(holder.frame);

        Log.e("DZRecommendedGalleryAda", "onBindViewHolder: ");
        // The placeholder color is set first so a recycled cell does not keep the previous item's
        // bitmap while its own loads.
        holder.thumbnail.setImageResource(R.color.no_theme_color);
        holder.durationView.setTypeface(typeface);
        holder.durationView.setText(items.get(position).getDuration());
        if (items.get(position) != null) {
            Log.e("DZRecommendedGalleryAda", "onBindViewHolder: fetch thumbnail url");
            // A null bitmap leaves the placeholder; the click listener treats that ColorDrawable
            // as having no bitmap.
            Bitmap localBitmap = thumbnailLoader.requestRecommendedThumbnail(items.get(position).getThumbnailUrl());
            if (localBitmap == null) {
                holder.thumbnail.setImageResource(R.color.no_theme_color);
            } else {
                holder.thumbnail.setImageBitmap(localBitmap);
            }
        }
        // Each bind attaches a fresh listener tied to this holder; it reads the adapter position
        // at click time.
        holder.frame.setOnClickListener(new RecommendedItemClickListener(this, holder));
    }

    public void setItems(ArrayList<RecommendedVideo> videos) {
        // videos must not be null, since its size is logged before it is assigned.
        Log.e("notification", "onDataSetChange: "+videos.size() );
        this.items = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((RecommendedViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onThumbnailReceived(Bitmap localBitmap,String url) {
        Log.e("DZRecommendedGalleryAda", "onThumbnailReceived: " );
        // Because of the break, only the first item with this URL is redrawn.
        for(int i=0;i<items.size();i++){
            RecommendedVideo recommendedVideo = items.get(i);
            if(recommendedVideo.getThumbnailUrl().equals(url)){
                Log.e("DZRecommendedGalleryAda", "onThumbnailReceived: recevied" );
                notifyItemChanged(i);
                break;
            }
        }
    }
}
