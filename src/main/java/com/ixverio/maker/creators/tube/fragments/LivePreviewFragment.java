/*
 * Hosts a live effects preview and a grid of flavours and filters inside a ScrollView. setupView
 * joins the flavours and the filter info, drops the last entry and moves flavour id 0 to the
 * front. It then gives that one list to both the adapter and the preview view, so their positions
 * agree. Scrolling passes the visible pixel range to the adapter, and onResume/onPause start and
 * stop rendering and the orientation subscription. Download queries and commands go to an optional
 * DownloadController. Progress updates find the on-screen cell by its FLAVOUR_ID.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ScrollView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.DownloadController;
import com.ixverio.maker.creators.tube.adapters.GridViewHolder;
import com.ixverio.maker.creators.tube.adapters.ThemeGridAdapter2;
import com.ixverio.maker.creators.tube.customui.CustomFrameLayout;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.notificationcentre.NotificationCenter;
import com.ixverio.maker.creators.tube.opengl.LivePreviewScrollableView;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.recorder.CameraFragment;
import com.ixverio.maker.creators.tube_framework.download.Downloader;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewFragment extends Fragment implements OnDemandUpdateHandler, FilterSelectionListener {
    private static final String TAG = LivePreviewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Rebuilt on each setupView and released in onDestroy.
     */
    ThemeGridAdapter2 mAdapter;
    private LivePreviewScrollableView mLivePreviewView;
    
    private GridView mGrid;

    /**
     * Optional. While it is null, the status queries return false and download commands are
     * ignored.
     */
    private DownloadController mOnDemandResourceDownloadCallback = null;
    
    /*========================================= Fragment Lifecycle ======================================*/
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.release();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View livePreviewFragmentView = inflater.inflate(R.layout.fragment_live_preview, container, false);

        setupView(livePreviewFragmentView);
        
        return livePreviewFragmentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        NotificationCenter.getInstance().addObserverForKey("orientation",
                this, "updateOrientation");
        
        updateOrientation(DZDazzleApplication.getDeviceAngle());

        // Rendering runs only between onResume and onPause. mLivePreviewView is set in
        // onCreateView, which comes first.
        mLivePreviewView.onRenderStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        
        mLivePreviewView.onRenderStop();

    }
    
	/*======================================== Component Setup & LifeCycle ======================================================*/

    private void setupView(View view) {
        
        mLivePreviewView = (LivePreviewScrollableView) view.findViewById(R.id.live_preview_view);
        
        // A new list, so the add and remove calls below leave the list from getFlavours
        // unchanged. The maps inside are shared.
        ArrayList<HashMap<String, Object>> info = new ArrayList<>(EffectParams.getFlavours());
        // Filters are appended after flavours, so the entry dropped next is the last filter, or
        // the last flavour when the filter info is empty. The list needs at least one entry, or
        // the removal of index -1 throws.
        info.addAll(EffectParams.getFilterInfo());
        // The last entry is left out of the live preview
        info.remove(info.size() - 1);
        
        // Move the flavour with id 0 to the front
        for (HashMap<String, Object> hashMap : info) {
            // Maps without FLAVOUR_ID are skipped, and the cast unboxes the stored Integer. For
            // example, ids [3, 0, 5] become [0, 3, 5].
            if (hashMap.containsKey("FLAVOUR_ID") && (Integer)hashMap.get("FLAVOUR_ID") == 0) {
                info.remove(hashMap);
                info.add(0, hashMap);
                // Stopping right after the move matters: continuing the for-each over a list that
                // was just changed would throw ConcurrentModificationException.
                break;
            }
        }
        
        // Frees the previous adapter if the view is built again.
        if (mAdapter != null) {
            mAdapter.release();
        }
        mAdapter = new ThemeGridAdapter2(getActivity(), info, this);
        
        // The same list object goes to the preview view and the adapter, so an index means the
        // same entry in both.
        mLivePreviewView.setThemeFilterInfo(info);
        mAdapter.setLivePreviewView(mLivePreviewView);
        
        mGrid = (GridView) view.findViewById(R.id.live_preview_grid_view);
        mGrid.setAdapter(mAdapter);
        // The grid sits inside a ScrollView, which does the scrolling, so the grid's own bar is
        // hidden.
        mGrid.setVerticalScrollBarEnabled(false);
        
        final ScrollView scrollView = (ScrollView)view.findViewById(R.id.live_preview_scroll_view);
        
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Clears the old visible set, then passes the window from scrollY to scrollY plus
                // height. For example, scrollY 400 and height 800 give 400 to 1200.
                mAdapter.clearVisibleItems();
                mAdapter.updateVisibleRange(scrollView.getScrollY(), scrollView.getScrollY() + scrollView.getHeight());
            }
        });
    }

    /**
     * Forwards the camera frame size to the preview, and needs onCreateView to have run first.
     */
    public void setCameraSize(int video_width, int video_height) {
        
        mLivePreviewView.setSourceSize(video_width, video_height);
    }
    
    public void update() {
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /*========================================= Callback =================================================*/

    private FilterSelectionListener mCallback;
 
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FilterSelectionListener, or this cast throws
        // ClassCastException.
        mCallback = (FilterSelectionListener)context;
    }
    

    public void onSelectingHiphop() {
        
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
        // Stores the flavour as the app-wide active one before telling the host.
        DZDazzleApplication.setmActiveFlavourInfo(info);
        mCallback.onSelectingFlavour(info);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
        mCallback.onFilterSelected(info);
    }


    
    /*========================================= OnDemandUpdateHandler =================================================*/
 
    @Override
    public void onStartDownload(Downloader downloader, int themeID) {
        // Every download method delegates to the controller if one is set.
        if (mOnDemandResourceDownloadCallback != null) {
            mOnDemandResourceDownloadCallback.onStartDownload(downloader, themeID);
        }        
    }
    
    @Override
    public boolean isDownloading(int themeID) {
        
        if (mOnDemandResourceDownloadCallback != null) {
            return mOnDemandResourceDownloadCallback.isDownloading(themeID);
        }

        return false;
    }
    

    @Override
    public boolean isActiveDownload(int themeID) {
        if (mOnDemandResourceDownloadCallback != null) {
            return mOnDemandResourceDownloadCallback.isActiveDownload(themeID);
        }
        
        return false;
    }
    
    
    /**
     * May be set at any time. Passing null turns delegation off.
     */
    public void setOnDemandResourceDownloadCallback(DownloadController viewer) {
        mOnDemandResourceDownloadCallback = viewer;
    }
    
    @Override
    public void cancelDownload(int themeID) {
        
        if (mOnDemandResourceDownloadCallback != null) {
            mOnDemandResourceDownloadCallback.cancelDownload(themeID);
        }
    }

    
    @Override
    public void updateItem(int position) {
        // Copied into a final local for use inside the Runnable.
        final int positionF = position;
        
        if (isAdded()) {
            // post runs the lookup later on the UI thread, where it resets the cell's progress to
            // 0.
            mGrid.post(new Runnable() {

                @Override
                public void run() {
                    
                   // The value is matched against FLAVOUR_ID by getItem, not used as a grid index.
                   GridViewHolder holder = getItem(positionF);
                   if (holder != null) {
                       holder.updateDownloadProgress(0);
                   }
                }});
        }
    }

    @Override
    public void updateItem(int position, int progress) {
        final int positionF = position;
        final int progressF = progress;
        
        if (isAdded()) {
            // Unlike the one-argument form, this updates the cell at once on the calling thread,
            // without posting.
            GridViewHolder holder = getItem(positionF);
            if (holder != null) {
                holder.updateDownloadProgress(progressF);
            }
        }
    }

    /**
     * Scans only the grid's attached children, whose tags hold GridViewHolder. It returns null
     * when no cell with that id is on screen. Entries without FLAVOUR_ID count as -1. For example,
     * with visible ids 4 and 7, getItem(7) returns the second holder and getItem(9) returns null.
     */
    final GridViewHolder getItem(int flavourID) {
        
        GridViewHolder holder;
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            holder = (GridViewHolder) mGrid.getChildAt(i).getTag();
            HashMap<String,Object> info = holder.data;
            int id = -1;
            if (info.containsKey("FLAVOUR_ID")) {
                id = (Integer)info.get("FLAVOUR_ID");
            }

            if (id == flavourID) {
                return holder;
            }
        }
        
        return null;
    }



    /**
     * Marks the given map as the selected item. This does nothing before the adapter exists.
     */
    public void reset(HashMap<String, Object> info) {
        if (mAdapter != null) {
            mAdapter.setSelectedItem(info);
        }

        
    }




    /**
     * Connects the preview view as the camera fragment's surface listener and the layout's preview
     * callback. mLivePreviewView must already be set by onCreateView.
     */
    public void setLiveVideoCaptureFragment(CameraFragment liveVideoCaptureFragment,
            CustomFrameLayout videoCaptureReadyListener) {
        liveVideoCaptureFragment.setSurfaceListener(mLivePreviewView);
        videoCaptureReadyListener.setPreviewCallback(mLivePreviewView);
    }
    

    /**
     * Same contract as the orientation handler: the argument is an Integer angle. The adapter
     * switches layout and redraws.
     */
    public void updateOrientation(Object object) {
        
        int angle = (int)object;
        
        boolean isLandscape = AppUtils.isLandscape(angle);
        
        mAdapter.setLandscape(isLandscape);
        mAdapter.notifyDataSetChanged();
        
    }



    
}
