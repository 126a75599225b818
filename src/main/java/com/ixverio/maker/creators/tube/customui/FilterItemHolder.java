/*
 * Binds one effect row's views once, styled from the adapter's context, typeface and background,
 * and passes each tap through three gates in order: ownership, on-demand download, then selection.
 * Selection lives in the adapter's position fields, which the holder writes directly before asking
 * the adapter to rebind the old and new rows.
 */
package com.ixverio.maker.creators.tube.customui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube_framework.model.AudioClip;

import java.util.HashMap;

/**
 * One instant effect of the strip (layout single_ia_layout). A tap on an effect not owned opens the
 * store, a tap on an on-demand clip not yet here starts or cancels its download, any other tap
 * selects the effect; FilterListAdapter.updateSelection then turns it on or off.
 */
public class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Shared back-reference: the holder reads the adapter's listener, loaders and ownership checks
     * and writes its selected positions.
     */
    final FilterListAdapter adapter;
    View container;
    TextView label;
    ImageView image;
    View downloadButton;
    View downloadingIndicator;
    DeterminateCircularProgressBar downloadProgressBar;
    private boolean enabled = true;

    FilterItemHolder(FilterListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        container = itemView;
        label = (TextView) itemView.findViewById(R.id.ia_label);
        image = (ImageView) itemView.findViewById(R.id.ia_image);
        downloadButton = itemView.findViewById(R.id.ia_download_button);
        downloadingIndicator = itemView.findViewById(R.id.ia_downloading);
        downloadProgressBar = (DeterminateCircularProgressBar) itemView.findViewById(R.id.ia_download_progress);
        downloadProgressBar.setProgressColor(AppUtils.getColor(adapter.context, R.color.app_accent_pink));
        downloadProgressBar.setInnerStrokeWidth(adapter.context.getResources().getDimension(R.dimen.ia_progress_stroke_inner));
        downloadProgressBar.setOuterStrokeWidth(adapter.context.getResources().getDimension(R.dimen.ia_progress_stroke_outer));
        label.setTypeface(adapter.typeface);
        container.setBackgroundResource(adapter.resolvedValue.resourceId);
        container.setOnClickListener(this);
    }

    /**
     * true when the item is bright and takes taps, false when it is dimmed.
     */
    void setDimmed(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onClick(View view) {
        // The effect's data map comes from the container's tag; without it, or with a stale
        // position such as NO_POSITION during removal, the tap is dropped.
        HashMap<String, Object> item = (HashMap<String, Object>) container.getTag();
        int position = getAdapterPosition();
        if (!enabled || item == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        // Both keys are unboxed to int, so each bound map must carry them.
        int filterId = (int) item.get("FILTER_ID");
        int filterType = (int) item.get("FILTER_TYPE");
        // Type 0 is checked against audio ownership and type 1 against video; an unowned effect
        // goes to the listener and is never selected.
        if ((filterType == 0 && !adapter.isAudioOwned(filterId)) || (filterType == 1 && !adapter.isVideoOwned(filterId))) {
            adapter.listener.onSelectingFilter(item);
            return;
        }
        // Only a present, true flag counts; an on-demand clip that is already available falls
        // through to selection.
        if (item.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) item.get("RESOURCE_IS_ON_DEMAND")) {
            AudioClip audioClip = adapter.resourceResolver.audioClipFromCode(filterId);
            if (!adapter.audioClipLoader.isAvailable(audioClip)) {
                // A tap while downloading cancels, so the same tap toggles the download.
                if (adapter.listener.isDownloading(filterId)) {
                    adapter.listener.cancelDownload(filterId);
                } else {
                    adapter.listener.onStartDownload(adapter.audioClipLoader.createAudioClipDownloader(audioClip), filterId);
                }
                adapter.notifyItemChanged(position);
                return;
            }
        }
        int previous;
        adapter.pendingVideoSelection = position;
        // Mode 0 is the video tab, any other mode the audio tab; each keeps its own selected
        // position.
        if (adapter.getMode() == 0) {
            previous = adapter.selectedVideoPosition;
            adapter.selectedVideoPosition = position;
        } else {
            previous = adapter.selectedAudioPosition;
            adapter.selectedAudioPosition = position;
        }
        // -1 means nothing was selected; tapping item 5 while 2 was selected rebinds 2 and 5, and
        // re-tapping 5 rebinds only 5.
        if (previous != -1 && previous != position) {
            adapter.notifyItemChanged(previous);
        }
        adapter.notifyItemChanged(position);
    }
}
