/*
 * Shows two horizontal lists, themes and instant-action filters, plus a mix slider, and forwards
 * choices to the DZPlayerCallback given through setPlayerCallback. That callback must be set
 * before any selection or slider move, since those paths don't check it for null. Each choice is
 * first checked against GateKeepClass, and an item not owned brings up the purchase offer instead.
 * Downloads started from the lists are kept in mDownloads by list position, their progress is
 * pushed into both adapters, and release cancels any still running.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.FilterModeListener;
import com.ixverio.maker.creators.tube.adapters.ThemeFilterAdapter;
import com.ixverio.maker.creators.tube.customui.FilterListAdapter;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.api.DownloadListener;
import com.ixverio.maker.creators.tube_framework.download.Downloader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The PLAYER-mode panel of the editor: themes, instant video and audio effects, and the mix of
 * the theme's sound. Locked items ask the host for the purchase call to action.
 */
public class DZPlayerFragment extends Fragment implements DZPlayerModeHelper, FilterModeListener,
        FilterSelectionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    DZPlayerCallback mCallback;
    FilterListAdapter mIAAdapter;
    ThemeFilterAdapter mThemeAdapter;
    RecyclerView mIARecycler;
    TextView mVideoTab;
    TextView mAudioTab;
    /**
     * List position to running downloader; an entry exists from onStartDownload until completion,
     * failure or cancellation.
     */
    private final HashMap<Integer, Downloader> mDownloads = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_mode, container, false);
        RecyclerView themes = (RecyclerView) view.findViewById(R.id.theme_recycler);
        themes.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mThemeAdapter = new ThemeFilterAdapter(getActivity(), this);
        themes.setAdapter(mThemeAdapter);
        mIARecycler = (RecyclerView) view.findViewById(R.id.ia_recycler);
        mIARecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The list is sized to the full screen width; mode 0, the video tab, is the one selected
        // at start.
        mIAAdapter = new FilterListAdapter(getActivity(), EffectParams.getFilters(), true);
        mIAAdapter.setListener(this);
        mIAAdapter.setViewWidth(getResources().getDisplayMetrics().widthPixels);
        mIARecycler.setAdapter(mIAAdapter);
        mVideoTab = (TextView) view.findViewById(R.id.ia_video_tab);
        mAudioTab = (TextView) view.findViewById(R.id.ia_audio_tab);
        mVideoTab.setOnClickListener(this);
        mAudioTab.setOnClickListener(this);
        mVideoTab.setSelected(true);
        ((SeekBar) view.findViewById(R.id.mix_seekbar)).setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCallback != null) {
            // Tells the host once the lists exist, so it may call into them from then on.
            mCallback.onFragmentCreated();
        }
    }

    public View getViewAtIndex(int index) {
        // Returns null for a position that is not laid out at the moment.
        return mIARecycler.getLayoutManager().findViewByPosition(index);
    }

    @Override
    public void onClick(View view) {
        // Any click other than the audio tab selects mode 0, video. Only the adapter's mode
        // changes here; the tabs follow in updateOnModeChanged.
        changeMode(view == mAudioTab ? 1 : 0);
    }

    private boolean isFilterOwned(HashMap<String, Object> item) {
        // The item must carry Integer FILTER_ID and FILTER_TYPE values, or unboxing fails. Type 1
        // is checked as a video action, and any other type as an audio action.
        int filterId = (Integer) item.get("FILTER_ID");
        GateKeepClass gateKeep = GateKeepClass.getInstance(getActivity());
        return (Integer) item.get("FILTER_TYPE") == 1 ? gateKeep.isVideoIAOwned(filterId) : gateKeep.isAudioIAOwned(filterId);
    }

    private void showPurchase(HashMap<String, Object> item, String name) {
        // The panel's Y position is passed so the offer can be placed relative to it.
        mCallback.showPurchaseCTA(true, getString(R.string.unlock_item_cta, name), getView().getY(), item);
    }

    @Override
    public void changeMode(int newMode) {
        mIAAdapter.setMode(newMode);
    }

    @Override
    public void updateOnModeChanged(int currMode) {
        mVideoTab.setSelected(currMode == 0);
        mAudioTab.setSelected(currMode == 1);
    }

    @Override
    public void onSelectingFilter(HashMap<String, Object> item) {
        if (!isFilterOwned(item)) {
            showPurchase(item, (String) item.get("FILTER_NAME"));
            return;
        }
        mCallback.selectFilter(item);
    }

    @Override
    public void onRemoveFilter(int filterType) {
        if (mCallback != null) {
            mCallback.removeFilter(filterType);
        }
    }

    /**
     * Flavour 400 is a filter tile, bought by its FILTER_VIDEO_EFFECT; other flavours by their id.
     */
    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavour) {
        int flavourId = (Integer) flavour.get("FLAVOUR_ID");
        GateKeepClass gateKeep = GateKeepClass.getInstance(getActivity());
        // A FLAVOUR_ID of 400 with FILTER_VIDEO_EFFECT 7 is checked by isFilterOwned(7), and a
        // FLAVOUR_ID of 12 by isThemeOwned(12).
        if (flavourId == 400 ? !gateKeep.isFilterOwned((Integer) flavour.get("FILTER_VIDEO_EFFECT")) : !gateKeep.isThemeOwned(flavourId)) {
            // When locked, the active flavour is left unchanged and the theme adapter's
            // selectActive runs before the offer is shown.
            mThemeAdapter.selectActive();
            showPurchase(flavour, (String) flavour.get("FLAVOUR_NAME"));
            return;
        }
        // An owned choice is stored globally, applied to the action list, and only then reported
        // to the host.
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        updateFlavour(flavour);
        mCallback.updateActiveFlavour();
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filter) {
        // Filter tiles pass through the same ownership check as themes.
        onSelectingFlavour(filter);
    }

    @Override
    public void cancelDownload(int position) {
        // Removing the entry before cancelling means an unknown position does nothing, and
        // isDownloading turns false at once.
        Downloader downloader = mDownloads.remove(position);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public void onStartDownload(Downloader downloader, final int position) {
        mDownloads.put(position, downloader);
        // The listener is attached before start, so no event is missed.
        downloader.setListener(new DownloadListener() {
            @Override
            public void onDownloadStarted() {
                // called on the download thread: the lists change on the main thread
                mIARecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadProgress(0);
                    }
                });
            }

            @Override
            public void onDownloadProgress(int percent) {
                // Both adapters get the same position, so each can show the progress on its own
                // item.
                mIAAdapter.setDownloadProgress(percent, position);
                mThemeAdapter.setDownloadProgress(percent, position);
            }

            @Override
            public void onDownloadComplete() {
                // The entry is removed before the final 100, or -1 on failure, is pushed, so the
                // adapters already see the position as idle when they redraw.
                mDownloads.remove(position);
                onDownloadProgress(100);
            }

            @Override
            public void onDownloadFailed(int code, int resourceId) {
                mDownloads.remove(position);
                onDownloadProgress(-1);
            }
        });
        downloader.start();
    }

    @Override
    public boolean isDownloading(int position) {
        // This and isActiveDownload give the same answer from the same map.
        return mDownloads.containsKey(position);
    }

    @Override
    public boolean isActiveDownload(int position) {
        return mDownloads.containsKey(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user reach the mix, so setting the bar from code does not feed
        // back into it.
        if (fromUser) {
            updateThemeVolume(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void updateThemeVolume(int themeVolume) {
        // The bar's raw progress value is passed as the mix factor, with no scaling.
        mCallback.setMixFactor(themeVolume);
    }

    @Override
    public void updateFlavour(HashMap<String, Object> data) {
        mIAAdapter.applyFlavour(data);
    }

    @Override
    public void attachedFragment(Fragment fragment) {
    }

    @Override
    public int getCurrentMode() {
        return mIAAdapter.getMode();
    }

    @Override
    public void setEnableRecyclerViewOverlay(boolean enable) {
        mIARecycler.setEnabled(enable);
    }

    @Override
    public void onEndOfAudioInstantAction() {
        mIAAdapter.onEndOfAudioInstantAction();
    }

    @Override
    public void onEndOfVideoInstantAction() {
        mIAAdapter.onEndOfVideoInstantAction();
    }

    @Override
    public int getIABarHeight() {
        return mIARecycler.getHeight();
    }

    @Override
    public void updatePurchaseUI() {
        // Both lists are redrawn so their locks reflect the latest ownership.
        mIAAdapter.notifyDataSetChanged();
        mThemeAdapter.notifyDataSetChanged();
    }

    @Override
    public float getToolbarHeight() {
        return getResources().getDimension(R.dimen.toolbar_total_height);
    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onEffectConflict() {
    }

    @Override
    public void onEosReached() {
        mIAAdapter.deselectAll();
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onSizeUpdated(int width, int height) {
    }

    @Override
    public boolean onTouchPreview(MotionEvent motionEvent) {
        // Every event is consumed, so the gesture's UP arrives, and only UP toggles playback.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mCallback.togglePlayer();
        }
        return true;
    }

    @Override
    public void release() {
        // Every download still running is cancelled before the map is cleared and the action
        // adapter released.
        for (Downloader downloader : mDownloads.values()) {
            downloader.cancel();
        }
        mDownloads.clear();
        mIAAdapter.release();
    }

    @Override
    public void setPausing(boolean pausing) {
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void showCloseDialog() {
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        // Returns empty lists, so switching to or from this panel runs no animation.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return new ArrayList<>();
    }
}
