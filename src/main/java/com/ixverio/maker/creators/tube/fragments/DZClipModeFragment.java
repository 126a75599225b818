/*
 * Shows the host's movie as a vertical list of clip rows filled with frame thumbnails, and wraps
 * the list's adapter in drag and swipe managers so rows can be reordered or swiped away.
 * setPlayerCallback must run before onCreateView, because building the view reads the movie from
 * mCallback. Cuts, deletes, moves and gallery additions are passed to the callback, which holds
 * the movie. After a delete, a move or a movie update, the thumbnail list is rebuilt, and a
 * background task fills the shared cache before redrawing the adapter. Player events coming back
 * through the helper methods set the adapter's playback position or its cut-conflict state.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.globaldelight.multimedia.model.MediaSegment;
import com.globaldelight.multimedia.model.MediaSource;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.ClipTimelineAdapter;
import com.ixverio.maker.creators.tube.adapters.CutSegmentListener;
import com.ixverio.maker.creators.tube.customui.player.PlayerController;
import com.ixverio.maker.creators.tube.thumbnail.ThumbnailCache;
import com.ixverio.maker.creators.tube.thumbnail.ThumbnailInfo;
import com.ixverio.maker.creators.tube.timeline.SegmentList;
import com.ixverio.maker.creators.tube.timeline.TimelineEditor;

import java.util.ArrayList;

/**
 * The CLIP mode of the editor: a strip of the movie's clips (ClipTimelineAdapter) to drag into
 * another order, swipe and delete, cut ranges out of, and add to from the gallery (the footer).
 * Edits go to the movie through the host; back returns to the player.
 */
public class DZClipModeFragment extends Fragment implements DZClipModeHelper, CutSegmentListener, PlayerController {

    DZPlayerCallback mCallback;
    ClipTimelineAdapter mAdapter;
    RecyclerView mRecycler;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mDragManager;
    private RecyclerViewSwipeManager mSwipeManager;
    /**
     * Shared by the adapter and every ThumbnailLoader and created once per fragment, so frames
     * already extracted survive later reloads.
     */
    private final ThumbnailCache mThumbnailCache = new ThumbnailCache(this, 8 * 1024);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clip_mode, container, false);
        mRecycler = (RecyclerView) view.findViewById(R.id.clip_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no thumbnails, and loadThumbnails supplies them once the adapter
        // exists.
        mAdapter = new ClipTimelineAdapter(getActivity(), this, new ArrayList<ThumbnailInfo>(), mThumbnailCache,
                new TimelineEditor(new SegmentList(mCallback.getMovie())));
        mAdapter.setCutListener(this);
        mDragManager = new RecyclerViewDragDropManager();
        mSwipeManager = new RecyclerViewSwipeManager();
        // The drag wrapper goes directly around mAdapter and the swipe wrapper goes around that,
        // so mWrappedAdapter is the outermost layer and the one handed to
        // WrapperAdapterUtils.releaseAll in release.
        mWrappedAdapter = mSwipeManager.createWrappedAdapter(mDragManager.createWrappedAdapter(mAdapter));
        mRecycler.setAdapter(mWrappedAdapter);
        mSwipeManager.attachRecyclerView(mRecycler);
        mDragManager.attachRecyclerView(mRecycler);
        // This has to come after mAdapter is assigned, because loadThumbnails writes the list into
        // it and hands it to the loader.
        loadThumbnails();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with setClipMode(false) in onBackPressed.
        mCallback.setClipMode(true);
        AnimatorSet slideIn = new AnimatorSet();
        slideIn.playTogether(getStartAnimators());
        slideIn.start();
        mCallback.onFragmentCreated();
    }

    /**
     * Each row shows as many frames as ClipViewHolder lays out, spread over its segment; the
     * frames are made off the main thread and the strip is redrawn once they are in the cache.
     */
    private void loadThumbnails() {
        float single = getResources().getDimension(R.dimen.margin_cut_time_single_image);
        float track = getResources().getDisplayMetrics().widthPixels - 2 * getResources().getDimension(R.dimen.margin_cut_timeline);
        // Frames per row is the track width divided by one frame's width, rounded up so the row is
        // covered. For example, with a 1080 px screen, 16 px margins and 60 px frames: (1080 - 32)
        // / 60 = 17.47, which gives 18.
        int perRow = (int) Math.ceil(track / single);
        MediaSource movie = mCallback.getMovie();
        ArrayList<ThumbnailInfo> thumbnails = new ArrayList<>();
        for (int i = 0; i < movie.getSegmentCount(); i++) {
            MediaSegment segment = movie.getSegment(i);
            for (int k = 0; k < perRow; k++)
                thumbnails.add(new ThumbnailInfo(segment.getPath(), segment.getSourceStart() + segment.duration * k / perRow));
        }
        mAdapter.setThumbnails(thumbnails);
        // Every call starts a new task on the shared pool, so several loaders can run at once
        // after quick edits; each one skips the keys already cached.
        new ThumbnailLoader(mThumbnailCache, mAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thumbnails);
    }

    /**
     * Static, so the task holds only the cache and the adapter and never the fragment.
     */
    static class ThumbnailLoader extends AsyncTask<ArrayList<ThumbnailInfo>, Void, Void> {
        private final ThumbnailCache cache;
        private final RecyclerView.Adapter adapter;

        ThumbnailLoader(ThumbnailCache cache, RecyclerView.Adapter adapter) {
            this.cache = cache;
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(ArrayList<ThumbnailInfo>... lists) {
            // One retriever serves the whole list, and its data source is set again for each
            // entry.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            for (ThumbnailInfo info : lists[0]) {
                if (cache.getBitmap(info.getKey()) != null)
                    continue;
                // A RuntimeException thrown for an unreadable path or time loses only that one
                // frame, and the loop moves on to the next entry.
                try {
                    retriever.setDataSource(info.getPath());
                    Bitmap frame = retriever.getFrameAtTime(info.getTimeUs());
                    if (frame != null)
                        cache.put(info.getKey(), frame);
                } catch (RuntimeException ignore) {
                }
            }
            // Reached after the loop whatever the entries did, because each entry's failures are
            // caught inside it.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread and redraws every row once, after the whole list has been
            // processed.
            adapter.notifyDataSetChanged();
        }
    }

    // CutSegmentListener: the strip's edits

    @Override
    public void onCutSegmentVisible(boolean show) {
    }

    @Override
    public void openNewCutSegment() {
    }

    @Override
    public void addCutSegment(long start, long end) {
        // Cut edits are not applied to the strip here; the host changes the movie.
        mCallback.addCutSegment(start, end);
    }

    @Override
    public void endOpenCutSegment(long time) {
        mCallback.endOpenCutSegment(time);
    }

    @Override
    public void removeCutSegment(long time) {
        mCallback.removeCutSegment(time);
    }

    @Override
    public void onAddClip() {
        // The chosen clips come back through onMovieUpdated, which rebuilds the strip.
        mCallback.addClipsFromLibrary();
    }

    @Override
    public void onSwipeCancel() {
    }

    /**
     * The strip keeps its last clip, and so does the movie.
     */
    @Override
    public void onItemRemoved(int position) {
        // The clip count is read before deleting. With two clips the delete goes ahead and leaves
        // one; with one clip nothing is deleted and the thumbnails are not reloaded.
        if (mCallback.getMovie().getClipCount() > 1) {
            mCallback.deleteClip(position);
            // Deleting shifts every later row to a new segment index, so the whole list is
            // rebuilt; frames whose keys are still cached are not extracted again.
            loadThumbnails();
        }
    }

    @Override
    public void onItemSwipe() {
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Adapter positions are passed through unchanged as clip indexes.
        mCallback.repositionClip(fromPosition, toPosition);
        loadThumbnails();
    }

    // PlayerController: the cut knob's hold on the preview (times in µs, the movie's unit)

    @Override
    public void pausePlayer() {
        mCallback.pausePlayer();
    }

    @Override
    public void onCutHeaderMove(long globalTimeMs) {
        // false keeps the seek bar still while the knob moves; onCutHeaderDragUp then commits the
        // position with seekTo.
        mCallback.previewVideoFrame(globalTimeMs, false);
    }

    @Override
    public void onCutHeaderDragUp(long globalTimeMs) {
        mCallback.seekTo(globalTimeMs);
    }

    // DZClipModeHelper

    /**
     * Clips came from the gallery: the strip is built again over the movie.
     */
    @Override
    public void onMovieUpdated() {
        // The adapter takes the new movie first, so the thumbnails rebuilt next match its rows.
        mAdapter.setTimeline(mCallback.getMovie());
        loadThumbnails();
    }

    @Override
    public void blockCutSlider() {
    }

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void didPlayerPause() {
    }

    @Override
    public void onCutConflict() {
        mAdapter.onCutConflict();
    }

    @Override
    public void onMediaPaused() {
    }

    @Override
    public void onMediaSeek() {
        mAdapter.onPlaybackPosition(mCallback.getCurrentTimestamp());
    }

    @Override
    public void onPlayerRestart() {
    }

    /**
     * The player reports its position in ms; the strip works in the movie's µs.
     */
    @Override
    public void onSeekVideo(long position) {
        // For example, 1500 ms becomes 1,500,000 µs.
        mAdapter.onPlaybackPosition(position * 1000);
    }

    @Override
    public void willPlayerLoad() {
    }

    @Override
    public void willPlayerPause() {
    }

    // DZEditModeHelper

    /**
     * Back to the player, which plays the movie as edited here.
     */
    @Override
    public void onBackPressed() {
        // Clip mode is cleared on the host before the mode is finished.
        mCallback.setClipMode(false);
        mCallback.finishCurrentMode();
    }

    @Override
    public void onEffectConflict() {
    }

    @Override
    public void onEosReached() {
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onSizeUpdated(int width, int height) {
    }

    @Override
    public boolean onTouchPreview(MotionEvent motionEvent) {
        // Only a finger lift toggles playback, and true is returned for every event.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            mCallback.togglePlayer();
        return true;
    }

    @Override
    public void release() {
        // the strip lets go of the adapter before it drops its listener
        mRecycler.setAdapter(null);
        mAdapter.release();
        mAdapter.dispose();
        mDragManager.release();
        mSwipeManager.release();
        // The outermost wrapper goes last, after both managers have let go.
        WrapperAdapterUtils.releaseAll(mWrappedAdapter);
    }

    @Override
    public void setPausing(boolean pausing) {
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        // Must be set before onCreateView, because that method and loadThumbnails dereference it.
        mCallback = callback;
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void showCloseDialog() {
    }

    /**
     * The strip slides up from below as the player's controls go.
     */
    @Override
    public ArrayList<Animator> getStartAnimators() {
        // The host's list is returned with the recycler's animator added to it, and the caller
        // plays them all together.
        ArrayList<Animator> animators = mCallback.getTimelineControllerSlideupAnimation();
        animators.add(mCallback.getObjectAnimatorForRecyclerView(0));
        return animators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return new ArrayList<>();
    }
}
