/*
 * Shows each timeline segment as a row with a thumbnail strip, a draggable cut header, cut and
 * delete buttons and an overlay, and adds a footer row after the last segment. Playback positions
 * arrive through onPlaybackPosition, which picks the row whose segment holds the timestamp and
 * places its header in proportion to time. Dragging or tapping the header sends global times back
 * to the PlayerController and opens, closes or removes cut ranges through CutSegmentListener.
 * Helper listeners, runnables and swipe actions share package-visible state with the adapter: the
 * selected row and holder, currentTimestamp, swipedPosition and the hint popup. setCutListener
 * must run before rows bind or are clicked, because listener is used without null checks. release
 * stops playback handling, and dispose drops handlers and listeners.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkTooltip;
import com.ixverio.maker.creators.tube.customui.DZRecyclerOverlay;
import com.ixverio.maker.creators.tube.customui.player.PlayerController;
import com.ixverio.maker.creators.tube.editor.CutConflictListener;
import com.ixverio.maker.creators.tube.thumbnail.ThumbnailCache;
import com.ixverio.maker.creators.tube.thumbnail.ThumbnailInfo;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.ViewUtils;
import com.ixverio.maker.creators.tube.timeline.Segment;
import com.ixverio.maker.creators.tube.timeline.SegmentList;
import com.ixverio.maker.creators.tube.timeline.TimelineEditor;

import java.util.ArrayList;

public class ClipTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CutConflictListener, DraggableItemAdapter, SwipeableItemAdapter {
    static final String TAG = com.ixverio.maker.creators.tube.adapters.ClipTimelineAdapter.class.getSimpleName();
    private final PlayerController playerController;
    Handler updateHandler;
    CutSegmentListener listener;
    SegmentList timeline;
    Context context;
    ClipViewHolder selectedHolder;
    /**
     * Index of the row that shows the cut header; any row whose index matches it at bind time
     * becomes selectedHolder.
     */
    int selectedPosition = 0;
    /**
     * Global timeline time last reported by playback or set on a move or row switch; rows subtract
     * their segment's media start from it to get a local time.
     */
    long currentTimestamp;
    /**
     * Row held partly slid open by a swipe, or -1 for none; onBindViewHolder reads it to restore
     * the slide on recycled views.
     */
    int swipedPosition = -1;
    boolean swipeLeft = false;
    public Runnable hintRunnable;
    public CoachMarkTooltip hintPopup;
    public Handler hintHandler = new Handler();
    /**
     * Header offset as a percent of the row width, kept up to date so the hint tooltip can follow
     * the knob.
     */
    float cutPercent = 0;
    View.OnClickListener deleteClickListener = new DeleteClipClickListener(this);
    public View.OnTouchListener headerTouchListener = new CutHeaderTouchListener(this);
    /**
     * While seeking is true, binding skips the overlay refresh.
     */
    boolean seeking = false, pendingCut = false;
    private ArrayList<ThumbnailInfo> thumbnails;
    private final ThumbnailCache thumbnailCache;
    private TimelineEditor cutRepository;
    private int previousSwipedPosition = -1;
    View.OnClickListener itemClickListener = new ItemClickListener(this);
    private final SharedPreferences preferences;
    private int margin;
    private boolean released;

    /**
     * Stable ids come from segment start times, so RecyclerView can track rows across moves. The
     * SegmentList is taken from the editor, so both work on the same list object.
     */
    public ClipTimelineAdapter(Context context, PlayerController playerController, ArrayList<ThumbnailInfo> thumbs, ThumbnailCache thumbnailCache, TimelineEditor repo) {
        this.setHasStableIds(true);
        seeking = false;
        this.playerController = playerController;
        this.context = context;
        this.cutRepository = repo;
        this.thumbnails = thumbs;
        this.timeline = repo.getSegments();
        this.thumbnailCache = thumbnailCache;
        margin = (int) context.getResources().getDimension(R.dimen.clip_margin);
        released = false;
        preferences = AppUtils.getPreferences(context.getApplicationContext());
    }

    /**
     * Playback pauses first. While the selected segment has an open cut, no clip is added and the
     * selection does not change; the cut button pulses instead. Otherwise the view's tag tells the
     * footer from a clip row.
     */
    void handleItemClick(View view) {
        pausePlayback();
        if (!cutRepository.isOpenSegment(selectedPosition)) {
            if (view.getTag() instanceof FooterViewHolder) {
                listener.onAddClip();
            } else {
                pendingCut = true;
                scheduleCutTrackUpdate((ClipViewHolder) view.getTag());
            }
        } else {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.pulse_anim);
            selectedHolder.cutButton.startAnimation(anim);
        }
    }

    /**
     * atPosition is a global time. If a cut already starts there, the delete button replaces the
     * cut button, and the listener learns which of the two is showing.
     */
    private void updateCutButtons(ClipViewHolder holder, long atPosition) {
        if (cutRepository.getCutAt(atPosition) != null) {
            holder.cutButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            listener.onCutSegmentVisible(true);
        } else {
            holder.cutButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            listener.onCutSegmentVisible(false);
        }
    }

    /**
     * The footer sits one past the last segment, so with 3 segments it is row 3.
     */
    private boolean isFooterPosition(int position) {
        return position == timeline.getCount();
    }

    void dispatchCutHeaderDragUp(long dragStartTime) {
        playerController.onCutHeaderDragUp(dragStartTime);
    }

    /**
     * The header's local time plus the segment's media start gives the global time of the cut to
     * remove; for example, 5000 local in a segment starting at 10000 removes the cut at 15000. The
     * overlay is then redrawn, and the cut button is shown again.
     */
    private void removeCutFromView(View view) {

        ClipViewHolder holder = (ClipViewHolder) view.getTag();
        long time = timestampAt(holder);
        long globalTime = time + timeline.getSegment(holder.position).getMedia().getStartTime();
        listener.removeCutSegment(globalTime);
        holder.overlay.refresh(timeline.getSegment(holder.position).getMedia(), holder.trackWidth);
        view.setVisibility(View.GONE);
        holder.cutButton.setVisibility(View.VISIBLE);
    }

    /**
     * A short tap on the header acts on whichever button is visible: the cut button starts or ends
     * a cut, and the delete button removes one.
     */
    void handleCutTap(ClipViewHolder holder) {
        if (holder.cutButton.getVisibility() == View.VISIBLE)
            toggleCutSelection(holder.cutButton);
        else if (holder.deleteButton.getVisibility() == View.VISIBLE) {
            removeCutFromView(holder.deleteButton);
        }
    }

    /**
     * Maps time to pixels. For example, currentTimestamp 15000, a segment starting at 10000
     * lasting 10000, trackWidth 1000 and margin 20 give percent 0.5 and leftMargin 480. Clamping
     * to the range -margin to trackWidth - margin means that margin plus offset runs from 0 to
     * trackWidth, the range timestampAt inverts.
     */
    private void updateKnobPosition(ClipViewHolder holder, int forSegment) {

        MediaItem item = timeline.getSegment(holder.position).getMedia();
        float percent = (float) (currentTimestamp - item.getStartTime()) / (float) item.duration;
        float leftMargin = percent * holder.trackWidth - getClipMargin();

        if (leftMargin < -getClipMargin())
            leftMargin = -getClipMargin();
        else if (leftMargin > holder.trackWidth - getClipMargin())
            leftMargin = (int) (holder.trackWidth) - getClipMargin();

        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams());
        params.leftMargin = (int) leftMargin;
        holder.cutHeader.setLayoutParams(params);
        holder.cutHeader.invalidate();
        // cutPercent is measured against the row width less the holder's margin, not against
        // trackWidth.
        cutPercent = leftMargin / (holder.itemView.getWidth() - holder.clipMargin) * 100.0f;
        if (hintPopup != null) {
            hintPopup.setAnchorPercent(cutPercent);
        }
    }

    /**
     * Starting a cut opens it at the global knob time with -1 as its end, marks the knob color
     * and, until the stop coach-mark preference reaches 1, posts a hint for 3000 ms later. Ending
     * the cut closes the open range at the knob time and cancels any pending hint. Both paths
     * redraw the overlay and call openNewCutSegment.
     */
    private void toggleCutSelection(View view) {

        ClipViewHolder holder = (ClipViewHolder) view.getTag();
        long time = timestampAt(holder);

        if (!((ImageView) view).isSelected()) {

            listener.addCutSegment(time + timeline.getSegment(holder.position).getMedia().getStartTime(), -1);
            view.setSelected(true);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#fd3e3e"));
            if(preferences.getInt(CoachMarkKeys.clipEditorStopKey,0) < 1){
                hintRunnable = new CutHintRunnable(this, holder);
                // The handler may have been cleared by onCutConflict or dispose, so it is made
                // again here before posting.
                if(hintHandler == null)
                    hintHandler = new Handler();
                hintHandler.postDelayed(hintRunnable,3000);
            }

        } else {
            listener.endOpenCutSegment(time + timeline.getSegment(holder.position).getMedia().getStartTime());
            view.setSelected(false);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
            if(hintHandler != null && hintRunnable != null)
                hintHandler.removeCallbacks(hintRunnable);
        }
        holder.overlay.update((int) holder.trackWidth, timeline.getSegment(holder.position).getMedia(), time);

        listener.openNewCutSegment();
    }

    /**
     * Switches the selection to the holder's row 50 ms later, on the main looper. Nothing is
     * posted while no listener is set.
     */
    private void scheduleCutTrackUpdate(ClipViewHolder holder) {

        if (listener != null) {
            updateHandler = new Handler(Looper.getMainLooper());
            updateHandler.postDelayed(new CutTrackUpdater(this, holder), 50);
        }
    }

    /**
     * Both header callbacks go through updateTimestamp, so the overlay and the cut/delete buttons
     * follow the knob before the player hears the new global time.
     */
    final void endCutHeaderDrag(ClipViewHolder holder) {
        long time = updateTimestamp(holder);
        dispatchCutHeaderDragUp(time);
    }

    final void moveCutHeader(ClipViewHolder holder) {
        long time = updateTimestamp(holder);
        playerController.onCutHeaderMove(time);
    }

    /**
     * The inverse of updateKnobPosition. For example, leftMargin 480 plus margin 20 gives 500 px;
     * 500 / 1000 × 10000 = 5000 ms. The result is relative to the segment's media start. Dividing
     * by the float trackWidth keeps the fraction.
     */
    private long timestampAt(ClipViewHolder holder) {

        int pixels = ((FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams()).leftMargin + getClipMargin();
        float duration = timeline.getSegment(holder.position).getMedia().duration;
        return (long) (pixels / holder.trackWidth * duration);
    }

    final void pausePlayback() {
        playerController.pausePlayer();
    }

    /**
     * Redraws the overlay at the local cut time, switches the buttons for the matching global
     * time, and returns that global time.
     */
    public long updateTimestamp(ClipViewHolder holder) {

        long cutTime = timestampAt(holder);
        MediaItem item = timeline.getSegment(holder.position).getMedia();
        holder.overlay.update((int) holder.trackWidth, item, cutTime);

        updateCutButtons(holder, cutTime + item.getStartTime());
        return cutTime + item.getStartTime();
    }

    public ItemDraggableRange getDraggableRange(ClipViewHolder holder, int itemPosition) {

        return null;
    }

    public void onSwipeBackground(ClipViewHolder holder, int itemPosition, int result) {

    }

    public void onPlayerIdle() {

    }

    /**
     * Does nothing after release. When the timestamp falls in a different segment, the old row is
     * rebound and selectedHolder is cleared. The new row then gets the else branch, and its rebind
     * sets selectedHolder again. While the row stays the same, the knob, overlay and buttons are
     * updated in place without a rebind.
     */
    public void onPlaybackPosition(long timestamp) {

        if (released)
            return;

        Segment currentSegment = cutRepository.getSegmentAt(timestamp);
        int index = timeline.indexOfSegment(currentSegment);

        if (index != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedHolder = null;
            selectedPosition = index;
            notifyItemChanged(oldPosition);
        }

        currentTimestamp = timestamp;
        if (selectedHolder != null) {
            updateKnobPosition(selectedHolder, selectedPosition);
            selectedHolder.cutHeader.invalidate();
            selectedHolder.overlay.update((int) selectedHolder.trackWidth, timeline.getSegment(selectedHolder.position).getMedia(), currentTimestamp - timeline.getSegment(selectedHolder.position).getMedia().getStartTime());
            updateCutButtons(selectedHolder, timestamp);

        } else {
            notifyItemChanged(selectedPosition);

        }
    }

    /**
     * Builds a new list from the source and gives it to the editor, so the adapter and the editor
     * share the same list again.
     */
    public void setTimeline(MediaSource source) {

        timeline = new SegmentList(source);
        cutRepository.setSegments(timeline);
        notifyDataSetChanged();
    }

    public void setCutListener(CutSegmentListener listener) {
        this.listener = listener;
    }

    public void setThumbnails(ArrayList<ThumbnailInfo> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * A drag starts only when the touch lands inside the overlay and no cut is open. The touch is
     * offset by the container's position plus its translation, rounded by adding 0.5. Starting a
     * drag also pauses playback and moves the selection to the dragged row.
     */
    public boolean canStartDrag(ClipViewHolder holder, int itemPosition, int x, int y) {
        View containerView = holder.containerView;
        DZRecyclerOverlay overlay = holder.overlay;

        int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        if (!ViewUtils.isPointInView(overlay, x - offsetX, y - offsetY))
            return false;

        if (cutRepository.isOpenSegment(selectedPosition))
            return false;

        pausePlayback();
        scheduleCutTrackUpdate(holder);
        return true;

    }

    /**
     * Every reaction query clears swipedPosition. If a row had been held open, the listener hears
     * a swipe cancel. The returned constant is passed to the swipe library unchanged.
     */
    public int computeSwipeReaction(ClipViewHolder holder, int itemPosition, int x, int y) {

        previousSwipedPosition = swipedPosition;
        swipedPosition = -1;

        if (previousSwipedPosition != swipedPosition)
            listener.onSwipeCancel();

        return 8194;
    }

    /**
     * If the swiped row is the one that was held open before, the swipe only returns it to rest.
     * Otherwise one of the two results leads to a remove action and the other to a delete action.
     * Any other result gives a default action, or null when the position is -1.
     */
    public SwipeResultAction createSwipeAction(ClipViewHolder holder, int itemPosition, int result) {

        SwipeResultAction action = null;
        switch (result) {
            case 4:
                if (previousSwipedPosition == itemPosition)
                    action = new SwipeDefaultAction(this, itemPosition);
                else
                    action = new SwipeRemoveAction(this, this, itemPosition);
                break;

            case 2:
                if (previousSwipedPosition == itemPosition) {
                    action = new SwipeDefaultAction(this, itemPosition);
                } else {
                    action = new SwipeDeleteAction(this, this, itemPosition);
                }
                break;

            default:
                if (itemPosition != -1)
                    action = new SwipeDefaultAction(this, itemPosition);
                break;
        }

        return action;
    }

    public void release() {
        released = true;
    }

    /**
     * Cancels posted selection switches and hints, dismisses the tooltip, and nulls the listener,
     * context and click/touch listeners. After this, later binds or clicks reach null fields, so
     * the adapter must not be used again.
     */
    public void dispose() {

        if (updateHandler != null)
            updateHandler.removeCallbacksAndMessages(null);
        if (hintPopup != null)
            hintPopup.dismiss();
        if(hintHandler != null && hintRunnable != null)
            hintHandler.removeCallbacks(hintRunnable);
        hintHandler = null;
        hintRunnable = null;
        hintPopup = null;
        updateHandler = null;
        listener = null;
        context = null;
        itemClickListener = null;
        headerTouchListener = null;
        deleteClickListener = null;
    }

    public int getClipMargin() {
        return margin;
    }

    @Override
    public int getItemCount() {
        // No timeline gives 0 rows. An empty timeline gives 1 row, the footer only. Otherwise
        // there is one row per segment plus the footer; 3 segments give 4 rows.
        return timeline == null ? 0 : timeline.getCount() == 0 ? 1 : timeline.getCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids stay stable only while segment starts differ from each other and from
        // Integer.MAX_VALUE, which the footer uses.
        return isFooterPosition(position) ? Integer.MAX_VALUE : timeline.getSegment(position).getStart();
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks the footer and 1 a clip row; onCreateViewHolder inflates by these same values.
        return isFooterPosition(position) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        // Each child view is tagged with its holder so the shared listeners can find the row
        // through getTag. holder.position is set here, not read from the RecyclerView.
        if (_holder instanceof ClipViewHolder) {
            ClipViewHolder holder = (ClipViewHolder) _holder;
            holder.position = position;
            holder.cutHeader.setTag(holder);
            holder.cutButton.setTag(holder);
            holder.deleteButton.setTag(holder);
            holder.deleteLeftButton.setTag(holder);
            holder.deleteRightButton.setTag(holder);
            holder.containerView.setTag(holder);
            // Only the selected row shows the header and the white background. Rows that are not
            // selected still get an overlay time of currentTimestamp minus their own start, which
            // can fall outside their segment.
            if (selectedPosition == position) {

                selectedHolder = holder;
                holder.cutHeader.setVisibility(View.VISIBLE);
                updateKnobPosition(holder, position);
                holder.containerView.setBackgroundResource(R.drawable.white_background);
                holder.deleteButton.setVisibility(View.GONE);
                listener.onCutSegmentVisible(false);
                if (!seeking)
                    holder.overlay.update((int) holder.trackWidth, timeline.getSegment(holder.position).getMedia(), currentTimestamp - timeline.getSegment(holder.position).getMedia().getStartTime());
                updateCutButtons(selectedHolder, currentTimestamp);

            } else {

                holder.cutHeader.setVisibility(View.GONE);
                if (!seeking)
                    holder.overlay.update((int) holder.trackWidth, timeline.getSegment(holder.position).getMedia(), currentTimestamp - timeline.getSegment(holder.position).getMedia().getStartTime());
                holder.containerView.setBackgroundResource(0);
            }

            // Thumbnails form one flat list with one run per row. With 6 views per row, row 2 uses
            // indices 12 to 17. Views with no bitmap are cleared, so recycled rows do not keep old
            // images.
            for (int i = 0; i < holder.thumbnailViews.size(); i++) {

                holder.thumbnailViews.get(i).setBackgroundColor(Color.parseColor("#575757"));

                Bitmap thumb = null;
                if (thumbnails.size() > holder.thumbnailViews.size() * position + i)
                    thumb = thumbnailCache.getBitmap(thumbnails.get(holder.thumbnailViews.size() * position + i).getKey());
                if (thumb == null) {

                    holder.thumbnailViews.get(i).setImageBitmap(null);
               } else {
                    holder.thumbnailViews.get(i).setImageBitmap(thumb);
                }
            }

            // Holders are recycled, so every bind either restores the open slide for
            // swipedPosition, negative for a left swipe, or resets it to zero.
            if (swipedPosition == position) {
                if (swipeLeft)
                    holder.setSwipeItemHorizontalSlideAmount(-0.3f);
                else
                    holder.setSwipeItemHorizontalSlideAmount(0.3f);
            } else
                holder.setSwipeItemHorizontalSlideAmount(0.0f);

        }else {

            FooterViewHolder holder = (FooterViewHolder)_holder;
            holder.itemFrame.setTag(holder);
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return canStartDrag((ClipViewHolder) holder, position, x, y);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holderView;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
            holderView = new ClipViewHolder(this, view, context);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cu_join_footer, parent, false);
            holderView = new FooterViewHolder(this, view);
        }
        return holderView;
    }

    @Override
    public void onCutConflict() {
        if (selectedHolder != null) {
            selectedHolder.cutButton.setSelected(false);
            selectedHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        if (hintPopup != null)
            hintPopup.dismiss();

        if (hintHandler != null && hintRunnable != null) {
            hintHandler.removeCallbacks(hintRunnable);
            hintHandler = null;
            hintRunnable = null;
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDraggableRange((ClipViewHolder) holder, position);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return computeSwipeReaction((ClipViewHolder) holder, position, x, y);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {

        if (fromPosition != toPosition) {

            timeline.moveSegment(fromPosition, toPosition);
            listener.onItemMoved(fromPosition, toPosition);

            if (selectedPosition == fromPosition) {
                selectedPosition = toPosition;
                Log.e(TAG, " move item timestamp " + timeline.getSegment(selectedPosition).getMedia().getStartTime());
                currentTimestamp = timeline.getSegment(selectedPosition).getMedia().getStartTime();


                onPlaybackPosition(currentTimestamp);
            }
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int result) {
        onSwipeBackground((ClipViewHolder) holder, position, result);
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
        return createSwipeAction((ClipViewHolder) holder, position, result);
    }
}
