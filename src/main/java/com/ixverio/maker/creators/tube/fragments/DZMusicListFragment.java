/*
 * Shows a vertical list of music tracks and switches it between two cached adapters: a local
 * library adapter built from MusicLibrary and a Viztunes adapter built from EffectParams tracks.
 * Whichever adapter is active is held in mAbstractAdapter, and filtering, selection and
 * next/previous navigation are forwarded to it. Playback calls are forwarded to the
 * AudioPlayerCallback given through setAudioSelectionCallback. That callback and the selection
 * callback are used without null checks, so they must be set before the view is created and used.
 * When CoachMarkGate allows it, onboarding overlays are added: one points at the third list row
 * after 700 ms, and after a track is chosen a second points at the done action after 3500 ms.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.adapters.AudioPlayerCallback;
import com.ixverio.maker.creators.tube.adapters.MusicListAdapter;
import com.ixverio.maker.creators.tube.adapters.MusicRecyclerAdapter;
import com.ixverio.maker.creators.tube.adapters.MusicTrackAdapter;
import com.ixverio.maker.creators.tube.adapters.TrackHolder;
import com.ixverio.maker.creators.tube.media.MusicLibrary;
import com.ixverio.maker.creators.tube.coachmark.ArrowPath;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkGate;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkSkipListener;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkView;
import com.ixverio.maker.creators.tube.coachmark.MusicSelectionListener;
import com.ixverio.maker.creators.tube.coachmark.TextPosition;
import com.ixverio.maker.creators.tube.coachmark.VerticalPosition;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.utils.PermissionHelper;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import java.util.ArrayList;

//フィルター機能とUI
public class DZMusicListFragment extends Fragment implements AudioPlayerCallback, CoachMarkSkipListener, DZMusicAbstractList {
    private static final boolean VERBOSE = false;
    static final String TAG = DZMusicListFragment.class.getSimpleName();
    /**
     * Label passed to analytics when the user skips the onboarding overlay.
     */
    private String exitPoint = "Music";
    private Menu mMusicMenu, activityMenu;
    RecyclerView mMusicList;
    FrameLayout mParentLayout;
    MusicRecyclerAdapter mAbstractAdapter;
    private MusicListAdapter mLibraryAdapter;
    private MusicTrackAdapter mViztunesAdapter;
    /**
     * Decides which adapter is active; it stays null until setGenreCallback, and adapter choice is
     * deferred until then.
     */
    private DZMusicListCallback mListCallback;
    AudioPlayerCallback mAudioSelectionCallback;
    CoachMarkView coachMarkOverlay;
    FrameLayout coachMarkOverlayLayout;
    /**
     * runnable is the delayed done-button coach mark posted on handler; coachMarkRunnable is the
     * list-row coach mark posted on mMusicList and removed in onDestroyView.
     */
    private Runnable runnable, coachMarkRunnable;
    Handler handler;
    View imageView;
    private Filter.FilterListener mFilterListener;
    private MenuItem mDoneItem = null;
    DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    private SharedPreferences sharedPreferences;

    public interface DZMusicListCallback {
        void openGenreList(String cat);
        boolean isViztunesSelected();
    }

    private void getViztunesViewAtIndex(int index) {
        View v = mMusicList.getChildAt(index);
    }

    /**
     * Layout position 2 is the row the first coach mark highlights; a tap on that row is forwarded
     * to its card's own click handling, so touching the highlighted row selects the track. If that
     * holder is not a TrackHolder, no listener is installed.
     */
    final void setCoachMarkClickListener() {
        if(mMusicList.findViewHolderForLayoutPosition(2) instanceof TrackHolder) {
            final TrackHolder trackHolder = (TrackHolder) mMusicList.findViewHolderForLayoutPosition(2);
            Log.i(TAG, "Listener: " + trackHolder);
            Log.i(TAG, "Listener: " + trackHolder.title.getText());
            trackHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick: " + trackHolder);
                    trackHolder.card.callOnClick();
                }
            });
        }else {
            Log.i(TAG, "setCoachMarkClickListener: Warning!");
        }
    }

    /**
     * Static, so one listener is shared by every instance of this fragment and outlives any single
     * one.
     */
    static MusicSelectionListener coachMarkMusicSelectionCallback;

    public static void setCoachMarkMusicSelectionCallback(MusicSelectionListener coachMarkMusicSelectionCallback) {
        DZMusicListFragment.coachMarkMusicSelectionCallback = coachMarkMusicSelectionCallback;
    }

    private void setupViews(View parent) {
        mMusicList = (RecyclerView) parent.findViewById(R.id.music_list);
        mMusicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemDecoration verticalItemSpacing = new RecyclerView.ItemDecoration() {
            // Read once when the decoration is created; every item gets this gap below it and no
            // other inset.
            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = verticalSpaceHeight;
            }
        };

        mMusicList.addItemDecoration(verticalItemSpacing);
        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollAmount = 0;
            private final int SCROLL_THRESHOLD = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The playback controller is hidden while the list is dragged or settling and
                // shown again once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mMusicSelectionCallback.showController(true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mMusicSelectionCallback.showController(false);
                }
            }
        });
    }


    /**
     * When coach marks are allowed, the Viztunes adapter is always installed so the highlighted
     * row exists, and the coach mark is scheduled only if Viztunes is the selected source.
     * Otherwise the adapter follows the selected source and its active item is refreshed.
     */
    private void updateActiveAdapter() {
        if (CoachMarkGate.isCoachMarkAllowed(sharedPreferences)) {
            setViztuneAdapter();
            if (mListCallback.isViztunesSelected()) {
                setCoachMark();
            }
        } else {
            if (mListCallback.isViztunesSelected()) {
                setViztuneAdapter();
            } else {
                setLibraryAdapter();
            }
            mAbstractAdapter.updateActiveItem();
        }
    }

    /**
     * Filtering runs through the adapter's Android Filter, which publishes results asynchronously
     * and then notifies mFilterListener.
     */
    public void applyFilter(String query) {
        mAbstractAdapter.getFilter().filter(query, mFilterListener);
    }

    @Override
    public void disableActiveTrack() {
        if (mAbstractAdapter != null) {
            mAbstractAdapter.clearSelection();
        }
    }

    /**
     * Restores the placeholder item that startSearch removed, so the two calls are meant to be
     * paired.
     */
    public void endSearch() {
        mAbstractAdapter.addPlaceholder();
    }

    @Override
    public String getActivePath() {
        return mAudioSelectionCallback.getActivePath();
    }

    @Override
    public ClipInfo getActiveTrack() {
        return mAbstractAdapter.getActiveItem();
    }

    @Override
    public String getActiveTrackPath() {
        return mAbstractAdapter.getActivePath();
    }

    /**
     * Unlike the other forwarding methods, this one tolerates a call before any adapter is
     * installed and then returns false.
     */
    public boolean hasMusic() {
        return mAbstractAdapter != null && mAbstractAdapter.hasTracks();
    }

    @Override
    public boolean hasNextTrack() {
        return mAbstractAdapter.hasNext();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAbstractAdapter.hasPrevious();
    }

    @Override
    public boolean isPlaying() {
        return mAudioSelectionCallback.isPlaying();
    }

    @Override
    public void onAudioDeselected() {
        mAudioSelectionCallback.onAudioDeselected();
    }

    @Override
    public void onAudioSelected(final ClipInfo item) {
        mAudioSelectionCallback.onAudioSelected(item);
        if (coachMarkOverlay != null) {
            // Cancelling the earlier pending runnable keeps at most one done-button coach mark
            // scheduled when tracks are picked in quick succession.
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The done action view is looked up when the runnable fires, and its click is
                    // routed to the static coach-mark listener, if one is set.
                    imageView = getActivity().findViewById(R.id.action_done);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (coachMarkMusicSelectionCallback != null) {
                                coachMarkMusicSelectionCallback.onMusicSelected();
                            }
                        }
                    });
                    coachMarkOverlay.showCoachMarkWithAlignmentAndRight(500, imageView, true, getResources().getString(R.string.onboarding_music_select), ArrowPath.BOTTOM_LEFT, 1.5f, TextPosition.SCREEN_RIGHT_ALIGNED, true);
                    // Clearing handler marks the coach mark as shown, so onPause and
                    // skipCoachMarkOverlay no longer treat it as pending.
                    handler = null;
                }
            };
            // The 3500 ms delay gives the user time with the chosen track before the done action
            // is pointed out.
            handler.postDelayed(runnable, 3500);
            if(coachMarkMusicSelectionCallback!=activityMenu) {
                coachMarkMusicSelectionCallback.updateSeekBar();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_music_list, container, false);
        // Preferences are loaded here and reused by updateActiveAdapter to check the coach-mark
        // gate.
        sharedPreferences = AppUtils.getPreferences(getActivity().getApplicationContext());
        if (CoachMarkGate.isCoachMarkAllowed(sharedPreferences)) {
            // The activity-level overlay layout is made visible and clickable while onboarding
            // runs; setCoachMark later turns its clickability off.
            coachMarkOverlayLayout = (FrameLayout) getActivity().findViewById(R.id.coachMArkOverlay);
            coachMarkOverlayLayout.setVisibility(View.VISIBLE);
            coachMarkOverlayLayout.setClickable(true);
        }
        setupViews(ret);
        if (PermissionHelper.hasPermissions(getContext(), new String[]{})) {
            updateAdapters();
        }
        return ret;
    }

    /**
     * If the done-button coach mark is still pending when the fragment pauses, the delayed post is
     * cancelled and the coach mark is shown at once, so it is not lost.
     */
    @Override
    public void onPause() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            imageView = getActivity().findViewById(R.id.action_done);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (coachMarkMusicSelectionCallback != null) {
                        coachMarkMusicSelectionCallback.onMusicSelected();
                    }
                }
            });
            coachMarkOverlay.showCoachMarkWithAlignment(500, imageView, true, getResources().getString(R.string.onboarding_music_select), ArrowPath.BOTTOM_LEFT, 1.5f, TextPosition.SCREEN_RIGHT_ALIGNED);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removing the delayed row coach mark stops it from running against a list whose view has
        // been destroyed.
        mMusicList.removeCallbacks(coachMarkRunnable);
        super.onDestroyView();
    }

    @Override
    public void onTogglePlayPause(boolean isPlaying) {
        // The refresh is posted to the list, so it runs on the UI thread after the current
        // callback returns rather than inside it.
        mMusicList.post((new Runnable() {
            @Override
            public void run() {
                mAbstractAdapter.refreshActiveItem();
            }
        }));
    }

    @Override
    public void pausePlayer() {
        mAudioSelectionCallback.pausePlayer();
    }

    @Override
    public void requestLayout() {
        // A layout pass is requested, and every row is then rebound from the active adapter.
        mMusicList.requestLayout();
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public void scrollList(int pos) {
        if (mMusicList != null) {
            mMusicList.smoothScrollToPosition(pos);
        }
    }

    @Override
    public void scrollToActivePosition() {
        int position = mAbstractAdapter.getActivePosition();
        // Positions of zero or below are ignored: 5 scrolls the list to the sixth row, while 0
        // leaves the list where it is.
        if (position > 0) {
            mMusicList.scrollToPosition(position);
        }
    }

    @Override
    public void setAudioSelectionCallback(AudioPlayerCallback callback) {
        mAudioSelectionCallback = callback;
    }

    public void setCoachMark() {
        // The row coach mark is scheduled only while the overlay key preference is false.
        if (!AppUtils.getPreferences(getActivity().getApplicationContext()).getBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false)) {
            // The 700 ms delay gives the list time to lay out so that a view holder exists at
            // layout position 2 for the overlay to anchor to.
            mMusicList.postDelayed(coachMarkRunnable = new Runnable() {
                @Override
                public void run() {
                    coachMarkOverlay = new CoachMarkView(getContext(), mMusicList.findViewHolderForLayoutPosition(2).itemView, false, getString(R.string.onboarding_music_audio_select), VerticalPosition.BOTTOM, 1.0f, ArrowPath.BOTTOM_TEXT_LEFT);
                    coachMarkOverlay.setiCoachMarkOverlayInterface(DZMusicListFragment.this);
                    if (mAudioSelectionCallback != null) ;
                    setCoachMarkClickListener();
                    // View.setElevation exists only from API 21, so older devices get the overlay
                    // without elevation.
                    if (Build.VERSION.SDK_INT >= 21)
                        coachMarkOverlay.setElevation(30);
                    // The overlay is added to the activity's base layout. The full-screen
                    // coach-mark layout then stops taking clicks, so touches reach the overlay and
                    // the highlighted row.
                    mParentLayout = (FrameLayout) getActivity().findViewById(R.id.baselayout);
                    mParentLayout.addView(coachMarkOverlay);
                    coachMarkOverlayLayout.setClickable(false);
                }
            }, 700);
        }
    }

    public void setFilterListener(Filter.FilterListener listener) {
        mFilterListener = listener;
    }

    public void setGenreCallback(DZMusicListCallback callback) {
        mListCallback = callback;
        // The adapter is chosen here only if updateAdapters has already built the adapters;
        // otherwise updateAdapters applies the callback itself later.
        if (mViztunesAdapter != null) {
            updateActiveAdapter();
            mViztunesAdapter.setCallback(mListCallback);
        }
    }

    public void setLibraryAdapter() {
        // The adapter is built once and reused, so switching sources back and forth keeps its
        // state. The active item is refreshed before the adapter is attached to the list.
        if (mLibraryAdapter == null) {
            MusicLibrary library = new MusicLibrary();
            mLibraryAdapter = new MusicListAdapter(getContext(), library.getTracks(getContext()), this);
        }
        mAbstractAdapter = mLibraryAdapter;
        mAbstractAdapter.updateActiveItem();
        mMusicList.setAdapter(mAbstractAdapter);
    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback callback) {
        mMusicSelectionCallback = callback;
    }

    @Override
    public void setNextTrackAsActive() {
        // The adapter moves its active item first, and the list then scrolls to the new index so
        // the playing track stays in view.
        mAbstractAdapter.playNext();
        scrollList(mAbstractAdapter.getActiveIndex());
    }

    @Override
    public void setPreviousTrackAsActive() {

        mAbstractAdapter.playPrevious();
        scrollList(mAbstractAdapter.getActiveIndex());
    }

    public void setViztuneAdapter() {
        if (mViztunesAdapter == null) {
            ArrayList<ClipInfo> tracks = EffectParams.loadViztuneTracks(getContext());
            mViztunesAdapter = new MusicTrackAdapter(getContext(), tracks, this);
        }
        mAbstractAdapter = mViztunesAdapter;
        mAbstractAdapter.updateActiveItem();
        mMusicList.setAdapter(mAbstractAdapter);
    }

    @Override
    public void skipCoachMarkOverlay() {
        // Skipping records analytics, removes the overlay, cancels a pending done-button coach
        // mark, and clears coachMarkOverlay so that later selections no longer schedule coach
        // marks.
        AnalyticsTracker.getInstance(getActivity()).trackSkip(exitPoint);
        mParentLayout.removeView(coachMarkOverlay);
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        coachMarkOverlay = null;
    }

    public void startSearch() {
        mAbstractAdapter.removePlaceholder();
    }

    @Override
    public void update() {
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateActiveMusic() {
        // A null item means there is no active track, and playback is left untouched.
        ClipInfo track = mAbstractAdapter.getActiveListItem();
        if (track != null) {
            mAudioSelectionCallback.onAudioSelected(track);
            // The restored track is loaded into the player but paused right away, so returning to
            // the list does not start playback by itself.
            mAudioSelectionCallback.pausePlayer();
        }
    }

    /**
     * Builds any adapter that is still missing and chooses the active one if the list callback is
     * known. It then restores the active track, scrolls to it and tells the gallery the list is
     * ready, in that order, since the later steps read the adapter chosen first.
     */
    public void updateAdapters() {
        if (mLibraryAdapter == null) {
            MusicLibrary library = new MusicLibrary();
            mLibraryAdapter = new MusicListAdapter(getContext(), library.getTracks(getContext()), this);
        }
        if (mViztunesAdapter == null) {
            ArrayList<ClipInfo> tracks = EffectParams.loadViztuneTracks(getContext());
            mViztunesAdapter = new MusicTrackAdapter(getContext(), tracks, this);
        }
        if (mListCallback != null) {
            mViztunesAdapter.setCallback(mListCallback);
            updateActiveAdapter();
        }
        updateActiveMusic();
        scrollToActivePosition();
        mMusicSelectionCallback.onGalleryCreated();
    }

    @Override
    public void updateMusicControls() {
        mAudioSelectionCallback.updateMusicControls();
    }
}
