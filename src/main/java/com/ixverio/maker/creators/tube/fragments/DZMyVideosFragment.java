/*
 * Lists the playable videos from VideoLibrary in a grid. mPreviewFragment is the only record of an
 * open preview: openPreview sets it, handlePreviewClose and closePreview clear it, and while it is
 * set further taps are ignored. update rebuilds the adapter from the folder each time it runs and
 * runs again when the preview reports closing. It does nothing between onDestroyView and the next
 * onCreateView, since mVideoList is null then.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZMyVideosActivity.DZMyVideosValidationCallback;
import com.ixverio.maker.creators.tube.adapters.GalleryAdapter;
import com.ixverio.maker.creators.tube.adapters.VideoSelectionListener;
import com.ixverio.maker.creators.tube.timeline.VideoLibrary;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of the videos the app made (the files in AppUtils.getVideosPath that hold video). A tap
 * opens the video in DZVideoPreviewFragment in place of the grid, on the back stack, with the
 * thumbnail as shared element.
 */
public class DZMyVideosFragment extends Fragment implements VideoSelectionListener,
        DZVideoPreviewFragment.DZVideoPreviewCallback {

    private RecyclerView mVideoList;
    private GalleryAdapter mAdapter;
    private DZMyVideosValidationCallback mValidationCallback;
    private DZVideoPreviewFragment mPreviewFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_videos, container, false);
        mVideoList = (RecyclerView) view.findViewById(R.id.my_videos_list);
        mVideoList.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.gallery_grid_num_of_column)));
        // Called after mVideoList is assigned, since update returns early without it.
        update();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // The adapter is released and the list dropped, so a later update call is a no-op
            // until the view is created again.
            mAdapter.release();
            mAdapter = null;
        }
        mVideoList = null;
        super.onDestroyView();
    }

    /**
     * Reads the folder again. Nothing happens while the grid has no view.
     */
    public void update() {
        if (mVideoList == null)
            return;
        VideoLibrary library = new VideoLibrary();
        ArrayList<HashMap<String, Object>> videos = library.listDownloadedVideos();
        // A null listing is treated as an empty folder, giving an empty grid.
        if (videos == null)
            videos = new ArrayList<>();
        // The previous adapter is released before its replacement takes the list.
        if (mAdapter != null)
            mAdapter.release();
        mAdapter = new GalleryAdapter(getContext(), 0, library.filterPlayableVideos(videos), this, "my_videos");
        mVideoList.setAdapter(mAdapter);
    }

    public void openVideo(String videoPath, String videoId) {
        // With no thumbnail view there is no shared element, so the preview opens without the move
        // transition.
        openPreview(videoPath, videoId, null, null);
    }

    /**
     * A long press reports the item and lets the click follow, so the second report is dropped
     * while a preview is open.
     */
    private void openPreview(String videoPath, String videoId, String duration, ImageView thumbnailView) {
        if (isPreviewOpen())
            return;
        mPreviewFragment = new DZVideoPreviewFragment();
        Bundle args = new Bundle();
        args.putString("video_path", videoPath);
        args.putString("video_id", videoId);
        if (duration != null)
            args.putString("video_duration", duration);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (thumbnailView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The video path serves as both the view's transition name and the shared-element
            // name, and it goes in the arguments so the preview can match it.
            ViewCompat.setTransitionName(thumbnailView, videoPath);
            args.putString("TRANSITION_NAME", videoPath);
            mPreviewFragment.setSharedElementEnterTransition(TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.move));
            ft.addSharedElement(thumbnailView, videoPath);
        }
        mPreviewFragment.setArguments(args);
        // The preview gets the same validation callback this fragment was given, so
        // setValidationCallback must come before a video is opened.
        mPreviewFragment.setValidationCallback(mValidationCallback);
        ft.replace(R.id.my_videos_main_container, mPreviewFragment);
        // Being on the back stack means Back returns to the grid; handlePreviewClose must then
        // clear mPreviewFragment, or later taps stay blocked.
        ft.addToBackStack(null);
        ft.commit();
    }

    public boolean isPreviewOpen() {
        return mPreviewFragment != null;
    }

    /**
     * The host pops the preview off the back stack after this.
     */
    public void handlePreviewClose() {
        mPreviewFragment = null;
    }

    /**
     * Closes the preview from outside it, for example on return from the editor.
     */
    public void closePreview() {
        getFragmentManager().popBackStack();
        handlePreviewClose();
        // The grid's toolbar is shown again because the preview opens in its place.
        getActivity().findViewById(R.id.toolbar_my_videos).setVisibility(View.VISIBLE);
    }

    public void resetPosition() {
        if (mVideoList != null)
            mVideoList.scrollToPosition(0);
    }

    public void setValidationCallback(DZMyVideosValidationCallback validationCallback) {
        mValidationCallback = validationCallback;
    }

    public void updatePreviewCallback() {
        // The preview callback is registered separately and only while a preview exists; without
        // it, onPreviewClosed never refreshes the grid.
        if (mPreviewFragment != null)
            mPreviewFragment.setPreviewCallback(this);
    }

    @Override
    public void onPreviewClosed() {
        update();
    }

    @Override
    public void onSelectingVideo(String videoPath, String videoDuration, String videoId, ImageView thumbnailView, Bitmap thumbnail) {
        // The thumbnail bitmap is not used; only the view takes part in the transition.
        openPreview(videoPath, videoId, videoDuration, thumbnailView);
    }

    @Override
    public void onSelectingDeselectingVideo() {
    }

    @Override
    public void onSingleClick(int position) {
    }
}
