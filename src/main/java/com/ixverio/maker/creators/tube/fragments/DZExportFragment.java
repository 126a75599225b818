/*
 * Builds a panel with three buttons (save, close, remove watermark) and a horizontal list of the
 * apps that accept a video sent with ACTION_SEND. Save calls onExport(null, false), picking an app
 * calls onExport with that app's activity info and true, and the watermark button calls
 * onRemoveWaterMark. Close, back, preview taps and end of stream go to the DZPlayerCallback. Both
 * setExportListener and setPlayerCallback must be called before the buttons are used, because only
 * onViewCreated checks for a missing callback.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.OnAppSelectedListener;
import com.ixverio.maker.creators.tube.adapters.ShareAppsAdapter;

import java.util.ArrayList;

/**
 * The EXPORT-mode panel of the preview: save the movie, or save and share it to one of the apps
 * that take a video; while the watermark is not bought, "remove watermark" opens the store.
 */
public class DZExportFragment extends Fragment implements DZExportModeHelper, View.OnClickListener {

    /** What the host does on the panel's choices. */
    public interface IExportListener {
        /**
         * resInfo is null for a plain save and the chosen app's activity when sharing; withEffects
         * is false for the save button and true for a share.
         */
        void onExport(ActivityInfo resInfo, boolean withEffects);

        void onClosePlayer();

        void onRemoveWaterMark();
    }

    DZPlayerCallback mCallback;
    IExportListener mExportListener;
    View mRemoveWaterMark;

    public void setExportListener(IExportListener listener) {
        mExportListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export, container, false);
        view.findViewById(R.id.export_save).setOnClickListener(this);
        view.findViewById(R.id.export_close).setOnClickListener(this);
        mRemoveWaterMark = view.findViewById(R.id.export_remove_watermark);
        mRemoveWaterMark.setOnClickListener(this);
        // Placed after mRemoveWaterMark is assigned, because this call sets that view's
        // visibility.
        onRefreshStoreItems();
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/*");
        RecyclerView apps = (RecyclerView) view.findViewById(R.id.export_share_list);
        apps.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        apps.setAdapter(new ShareAppsAdapter(getActivity().getPackageManager(),
                getActivity().getPackageManager().queryIntentActivities(share, 0), "", new OnAppSelectedListener() {
            @Override
            public void onSelectingApp(ResolveInfo info, String shareText) {
                // the saving screen opens My videos behind the app it shares to
                mExportListener.onExport(info.activityInfo, true);
            }
        }));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCallback != null) {
            mCallback.onFragmentCreated();
            // the panel has no start animation: it is in place, and the preview takes input again
            mCallback.onAnimationFinished();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.export_save) {
            // A null activity info marks a save with no share target.
            mExportListener.onExport(null, false);
        } else if (view.getId() == R.id.export_close) {
            onBackPressed();
        } else {
            // Only three views register this listener, so any click that is neither save nor close
            // comes from the watermark button.
            mExportListener.onRemoveWaterMark();
        }
    }

    @Override
    public void onRefreshStoreItems() {
        boolean removed = GateKeepClass.getInstance(getActivity()).isWaterMarkRemoved();
        // GONE also frees the button's space once the watermark is bought.
        mRemoveWaterMark.setVisibility(removed ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSeekVideo(long seekTimestamp) {
    }

    @Override
    public void onBackPressed() {
        mCallback.finishCurrentMode();
    }

    @Override
    public void onEffectConflict() {
    }

    @Override
    public void onEosReached() {
        // Playback stopping at the end counts as not playing, so the play button shows.
        setPlaying(false);
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onSizeUpdated(int width, int height) {
    }

    @Override
    public boolean onTouchPreview(MotionEvent motionEvent) {
        // Only a finger lift toggles the player, and every touch is consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mCallback.togglePlayer();
        }
        return true;
    }

    @Override
    public void release() {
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
        // The play/pause button is shown whenever the movie is not playing.
        mCallback.showClipPPButton(!playing);
    }

    @Override
    public void showCloseDialog() {
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return new ArrayList<>();
    }
}
