/*
 * Toggles selection of a recommended-video cell, allowing one selected cell at a time through the
 * border and tick references kept in the adapter, and reports each change to the adapter's
 * callback.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;

class RecommendedItemClickListener implements View.OnClickListener {
    final RecommendedGalleryAdapter adapter;
    final RecommendedViewHolder holder;

    RecommendedItemClickListener(RecommendedGalleryAdapter adapter, RecommendedViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View paramView) {

        // 8 is View.GONE and 0 is View.VISIBLE; a hidden border means this cell is not selected,
        // so the tap selects it.
        if (this.holder.border.getVisibility() == 8) {
            if (this.holder.getAdapterPosition() < 0) {
                return;
            }
            // Hides the previously selected cell's border and tick, then makes this cell's views
            // the tracked selection.
            if (this.adapter.selectedBorder != null) {
                this.adapter.selectedBorder.setVisibility(8);
                this.adapter.selectedBorder = this.holder.border;
                this.adapter.selectedTick.setVisibility(8);
                this.adapter.selectedTick = this.holder.tick;
            } else {
                this.adapter.selectedBorder = this.holder.border;
                this.adapter.selectedTick = this.holder.tick;
            }

            this.holder.border.setVisibility(0);
            this.holder.tick.setVisibility(0);

            if (this.adapter.listener != null) {
                Bitmap bitmap = null;
                // The bind placeholder is a ColorDrawable, so a cell whose thumbnail has not
                // loaded passes a null bitmap.
                if (!(this.holder.thumbnail.getDrawable() instanceof ColorDrawable)) {
                    bitmap = ((BitmapDrawable) this.holder.thumbnail.getDrawable()).getBitmap();
                }
                this.adapter.listener.onVideoSelection((RecommendedVideo) (this.adapter.items.get(this.holder.getAdapterPosition())), bitmap, this.holder.getAdapterPosition());
            }

        } else {
            this.holder.border.setVisibility(8);
            this.holder.tick.setVisibility(8);
            // Clearing both references means the next selection has nothing to hide.
            this.adapter.selectedBorder = null;
            this.adapter.selectedTick = null;
            if (this.adapter.listener != null) {
                this.adapter.listener.onVideoDeselection();
            }
        }
    }
}
