/*
 * Shows music tracks in a RecyclerView, with a null entry at index 0 that stands for the "no
 * music" row. The constructor copies the tracks, inserts that entry, asks the callback for the
 * active source path and calls findActiveItem to mark a pending selection. Binding draws either
 * the placeholder row or a track row whose colour, elevation and bar animation follow the item's
 * selected flag. On the first bind of the pending track it selects that track, tells the callback
 * and pauses playback.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.ArrayList;

/**
 * Adapter for audio clips list.
 * This is used by Tracks Fragment.
 */
public class MusicListAdapter extends MusicRecyclerAdapter {
    private static final String TAG = MusicListAdapter.class.getSimpleName();

    public MusicListAdapter(Context context, ArrayList<ClipInfo> items, AudioPlayerCallback callback) {
        // Copied so that inserting the placeholder leaves the caller's list unchanged.
        this.allItems = new ArrayList<>(items);
        // Other methods find the placeholder by checking whether index 0 holds null.
        this.allItems.add(0, null);
        this.context = context;
        this.callback = callback;
        // filteredItems shares allItems until a filter result is published, so placeholder edits
        // show in the displayed list.
        this.filteredItems = this.allItems;
        this.elevation = context.getResources().getDimension(R.dimen.music_elevation);
        // The callback must be non-null, and activePath must be set before findActiveItem, which
        // compares each item's source against it.
        activePath = this.callback.getActivePath();
        findActiveItem();
    }

    public AdapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.dz_phone_music_single_layout, parent, false);

        return new MusicViewHolder(this, view);
    }

    @Override
    public void removePlaceholder() {
        // Removes the entry only when it is present, so repeated calls do nothing.
        if ((allItems.size() > 0) && (allItems.get(0) == null)) {
            allItems.remove(0);
            notifyDataSetChanged();
        }
    }

    public void bindItemViewHolder(final AdapterViewHolder holder, final int position) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;

        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams();

        // set derived object fields
        if ((allItems.size() > 0) && (allItems.get(0) == null) && (position == 0)) {
            layoutParams.height =
                context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);

            viewHolder.titleView.setText(R.string.no_music_text);
            viewHolder.animView.setVisibility(View.GONE);
            // The placeholder row uses the selected colour only when no track is active.
            if (activeItem != null)
                viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
            else
                viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
            // The row's tag is cleared because the click handler finds this row by position, not
            // by tag.
            viewHolder.cardView.setTag(null);
            viewHolder.descriptionView.setVisibility(View.GONE);
            viewHolder.durationView.setVisibility(View.GONE);
            viewHolder.ellipseView.setVisibility(View.GONE);
        }
        else {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            viewHolder.durationView.setVisibility(View.VISIBLE);
            viewHolder.ellipseView.setVisibility(View.VISIBLE);

            layoutParams.height =
                context.getResources().getDimensionPixelSize(R.dimen.music_item_height);

            ClipInfo item = filteredItems.get(position);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.descriptionView.setText(item.getLabel());
            viewHolder.cardView.setTag(item);
            viewHolder.durationView.setText(AppUtils.formatDuration(item.getDuration()));
            // pendingPlay is set by findActiveItem, so this runs once, on the first bind of the
            // saved track. The flag is cleared before the player is paused.
            if (activePath.equals(item.getSource()) && pendingPlay) {
                activeItem = item;
                // Posted rather than called, so the placeholder row is bound again after this bind
                // and its colour changes to deselected.
                viewHolder.titleView.post(new NotifyFirstItemRunnable(this));
                item.setSelected(true);
                callback.onAudioSelected(item);
                pendingPlay = false;
                callback.pausePlayer();
            }

            if (item.isSelected()) {
                viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
                viewHolder.cardView.setCardElevation(elevation);
                viewHolder.animView.setVisibility(View.VISIBLE);

                // The view's existing AnimationDrawable background is reused. When it has none,
                // the resource is set and the background is read again, and either way the
                // animation runs only while the callback reports playback.
                viewHolder.barAnimation =
                    (AnimationDrawable) viewHolder.animView.getBackground();
                if (viewHolder.barAnimation != null) {
                    if (!callback.isPlaying())
                        viewHolder.barAnimation.stop();
                    else
                        viewHolder.barAnimation.start();
                } else {
                    viewHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                    viewHolder.barAnimation =
                        (AnimationDrawable) viewHolder.animView.getBackground();
                    if (!callback.isPlaying())
                        viewHolder.barAnimation.stop();
                    else
                        viewHolder.barAnimation.start();
                }
            }
            else {
                viewHolder.animView.setVisibility(View.GONE);
                viewHolder.cardView.setCardElevation(0);
                viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));

                // Stops the animation and drops the reference, so a recycled row left unselected
                // does not keep animating.
                if (viewHolder.barAnimation != null) {
                    viewHolder.barAnimation.stop();
                    viewHolder.barAnimation = null;
                }
            }
        }

        viewHolder.cardView.setLayoutParams(layoutParams);
    }

    @Override
    public void addPlaceholder() {
        // Inserts only when the list is empty or has no placeholder, so no second null entry is
        // added.
        if ((allItems.size() == 0) || ((allItems.size() > 0) && (allItems.get(0) != null))) {
            allItems.add(0, null);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasTracks() {
        // [] and [null] give false, while [a] and [null, a] give true.
        return (((allItems.size() > 0) && (allItems.get(0) != null)) || (allItems.size() > 1) && (allItems.get(0) == null));
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type; the placeholder row is told apart during binding.
        return 0;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public boolean hasNext() {
        // check whether there is a remaining track
        int activeIdx = getActiveIndex();
        // With no active item, indexOf(null) finds the placeholder at 0. So [null, a, b] gives
        // true, while with b active the index is 2 = size - 1, which gives false.
        return (activeIdx != filteredItems.size()-1);
    }

    @Override
    public boolean hasPrevious() {
        // check if there is a previous track other than the no_music option
        int activeIdx = getActiveIndex();
        boolean isNoMusic = (filteredItems.size() > 0) && (filteredItems.get(0) == null);
        // The first track is at index 1 after a placeholder and at 0 without one. So [null, a, b]
        // with a active gives false, and [a, b] with a active also gives false.
        return (activeIdx != (isNoMusic ? 1 : 0));
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
