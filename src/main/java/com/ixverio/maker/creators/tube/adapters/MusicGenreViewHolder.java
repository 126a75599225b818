/*
 * Binds one music clip row of the store list and handles taps on its card. A tap on a clip that is
 * not downloaded and has a thumbnail path queues a download job through the adapter's progress
 * tracker, at most one per clip index. Otherwise the tap toggles selection: the adapter's
 * activeItem and activePath track the selected clip, the callback hears of each select or
 * deselect, and the purchase dialog is shown for a clip the user does not own and hidden on
 * deselect.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.download.DownloadJob;
import com.ixverio.maker.creators.tube.customui.DeterminateCircularProgressBar;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;
import com.ixverio.maker.creators.tube.utils.AppUtils;

class MusicGenreViewHolder extends AdapterViewHolder implements View.OnClickListener {

    final StorePurchaseAdapter adapter2;
    TextView titleView;
    ImageView animView;
    RelativeLayout parentLayout;
    TextView durationView;
    ImageView statusView;
    AnimationDrawable animationDrawable;
    CardView cardView;
    ProgressBar progressBar;
    DeterminateCircularProgressBar determinateProgress;

    MusicGenreViewHolder(StorePurchaseAdapter adapter, View itemView) {
        super(adapter, itemView);
        adapter2 = adapter;
        this.titleView = (TextView) itemView.findViewById(R.id.music_genre_item_title);
        this.parentLayout = (RelativeLayout) itemView.findViewById(R.id.music_genre_item_parent_layout);
        this.durationView = (TextView) itemView.findViewById(R.id.music_genre_item_duration);
        this.cardView = (CardView) itemView.findViewById(R.id.music_genre_item_card_view);
        this.animView = (ImageView) itemView.findViewById(R.id.music_genre_item_anim);
        this.statusView = (ImageView) itemView.findViewById(R.id.music_genre_item_status);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.music_genre_item_progress);
        determinateProgress = (DeterminateCircularProgressBar) itemView.findViewById(R.id.music_genre_item_determinate);
        Typeface libraryTypeface = DZDazzleApplication.getAppTypeface();
        this.titleView.setTypeface(libraryTypeface);
        this.durationView.setTypeface(libraryTypeface);

        determinateProgress.setProgressColor(AppUtils.getColor(adapter.context, R.color.app_accent_pink));
        determinateProgress.setInnerStrokeWidth(adapter.context.getResources().getDimension(R.dimen.music_genre_progress_inner_width));
        determinateProgress.setOuterStrokeWidth(adapter.context.getResources().getDimension(R.dimen.music_genre_progress_outer_width));

        durationView.setVisibility(View.VISIBLE);
        // Only the card is clickable; on the selection path the handler reads the clip from the
        // card's tag.
        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This clip, taken from the filtered list at the current position, decides download versus
        // selection and ownership; the selection path itself works on the clip in the tag.
        ClipInfo clipInfo = adapter2.filteredItems.get(getAdapterPosition());
        if (!adapter2.downloadController.isDownloaded(clipInfo) && clipInfo.getThumbnailPath() != null) {
            // not downloaded yet: start tracking a download for this clip
            adapter2.progressTracker.prepare();
            if (!adapter2.progressTracker.isActive(clipInfo.getIndex())) {
                DownloadJob job = adapter2.downloadController.createJob(clipInfo);
                adapter2.progressTracker.enqueue(job, clipInfo.getIndex());
            }
        } else {
            ClipInfo prevSelected = (ClipInfo) v.getTag();
            ClipInfo prevInfo;
            // Tapping the selected clip deselects it and clears the adapter's active path and
            // item, leaving no clip selected.
            if (prevSelected.isSelected()) {
                prevSelected.setSelected(false);
                adapter2.callback.onAudioDeselected();
                adapter2.activePath = "";
                adapter2.activeItem = null;
                adapter2.purchaseDialogHost.hidePurchaseDialog();
            } else {
                // The previous clip is remembered so its row can be redrawn without the highlight
                // after the flag moves to the new clip.
                prevInfo = adapter2.activeItem;
                if (adapter2.activeItem != null) {
                    adapter2.activeItem.setSelected(false);
                    adapter2.activeItem = null;
                }
                adapter2.activePath = prevSelected.getSource();
                adapter2.activeItem = prevSelected;
                prevSelected.setSelected(true);
                // indexOf gives -1 when there was no previous clip or it is not in the filtered
                // list.
                int position = adapter2.filteredItems.indexOf(prevInfo);
                adapter2.notifyItemChanged(position);
                adapter2.callback.onAudioSelected(prevSelected);
                // Selection happens first, so an unowned clip is still selected while the purchase
                // dialog opens with its title and index.
                if (!adapter2.isOwned(clipInfo)) {
                    adapter2.purchaseDialogHost.showPurchaseDialog(clipInfo.getTitle(), clipInfo.getIndex());
                }
            }
            // Redraws the tapped row in both selection branches.
            adapter2.notifyItemChanged(getAdapterPosition());
        }
    }
}
