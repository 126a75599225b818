/*
 * Shows a grid of filter entries from EffectParams.getFilterInfo and passes the user's choice to
 * the host activity through CustomVideoFlavourCallback. onAttach captures the host as the
 * callback. onCreateView builds the adapter over the filter list and wires the grid, and the grid
 * fades in. Between onResume and onPause the fragment listens for "orientation" notifications and
 * switches the adapter between portrait and landscape. Tapping a cell sends that cell's map to the
 * host, onClick sends null, and both download status queries always return false.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.FilterGridAdapter;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.notificationcentre.NotificationCenter;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.utils.ScreenUtils;
import com.ixverio.maker.creators.tube_framework.download.Downloader;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterGridFragment extends Fragment implements View.OnClickListener, OnDemandUpdateHandler, FilterSelectionListener {
    private static final String TAG = FilterGridFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    

    private static final int FADE_DURATION = 1000;
    
    private GridView mPortraitGrid;
    
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    private FilterGridAdapter mAdapter;

    ArrayList<HashMap<String, Object>> mFlavourInfo;

    
    /*========================================= Fragment Lifecycle ===============================================*/

    @Override
    public void onResume() {
        super.onResume();
        
        // The observer is registered only while resumed and removed in onPause. The string names
        // the public method below, so keep the two in step when renaming.
        NotificationCenter.getInstance().addObserverForKey("orientation",
                this, "changeViewConfigToLandscape");
        
        // Applies the current angle at once, because no notification may arrive until the device
        // is turned again.
        this.changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
    }

    @Override
    public void onPause() {
        super.onPause();
        
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }
  
    /**
     * The argument must be an Integer angle: the cast unboxes it and throws on null or on another
     * type. mAdapter is created in onCreateView, which runs before onResume, where this is first
     * called.
     */
    public void changeViewConfigToLandscape(Object object) {
        int angle = (int)object;
        
        boolean isLandscape = AppUtils.isLandscape(angle);
        
        mAdapter.setLandscape(isLandscape);
        mAdapter.notifyDataSetChanged();
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_grid, container, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        // Lowers the bottom margin by the navigation bar height, so a margin of 0 becomes -48 for
        // a 48 px bar. This relies on the container producing FrameLayout.LayoutParams for the
        // inflated view.
        params.bottomMargin -= ScreenUtils.getNavigationBarHeight(getActivity());        
        mFlavourInfo = EffectParams.getFilterInfo();
        
        // The fragment passes itself as the adapter's listener, so selections made in the adapter
        // arrive at onSelectingFlavour.
        mAdapter = new FilterGridAdapter(getActivity(), mFlavourInfo, this);
        if (mItemDimensionsListener != null) {
        }
        setupGridView(view);
             
        return view;
    }
    
    /**
     * A non-null listener fades the grid in over FADE_DURATION ms, and null hides it at once.
     * Before onCreateView the grid does not exist, so only the listener is stored, and
     * setupGridView fades the grid in anyway.
     */
    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener itemDimensionsListener) {
        mItemDimensionsListener = itemDimensionsListener;
        
        if (mItemDimensionsListener != null) {
            if (mPortraitGrid != null) {
                mPortraitGrid.animate().alpha(1f).setDuration(FADE_DURATION).start();
            }
        } else {
            if (mPortraitGrid != null) {
                mPortraitGrid.setAlpha(0f);
            }
        }
    }
    
	/*======================================== Component Setup & LifeCycle ======================================================*/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        // The host activity must implement CustomVideoFlavourCallback, or this cast throws
        // ClassCastException.
        mCallback = (CustomVideoFlavourCallback)context;
    }
    
    

    private void setupGridView(View view) {
        
        // Potrait
        mPortraitGrid = (GridView)view.findViewById(R.id.grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        mPortraitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	// Reads the position from the same mFlavourInfo list that was handed to the
            	// adapter, and passes that map to the host.
            	mCallback.onSelectingCustomVideoFlavour(mFlavourInfo.get(position));
            }});
        
        mPortraitGrid.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }


    /**
     * The null check lets release be called before onCreateView has built the adapter.
     */
    public void release() {
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    /*========================================= Callback =================================================*/
    CustomVideoFlavourCallback mCallback;

     /**
      * Implemented by the host activity, which receives the selected filter map, or null from
      * onClick.
      */
     public interface CustomVideoFlavourCallback {
         public void onSelectingCustomVideoFlavour(HashMap<String, Object> info);
     }

    /*========================================= OnDemandUpdateHandler =================================================*/
 
    @Override
    public void onStartDownload(Downloader od, int themeID) {
        
    }
    
    /**
     * This fragment never reports a download in progress, so both status queries return false.
     */
    @Override
    public boolean isDownloading(int themeID) {
        return false;
    }
    

    @Override
    public void cancelDownload(int themeID) {

    }
    
    @Override
    public void updateItem(int position) {
        
    }

    @Override
    public void updateItem(int position, int progress) {
    }
    
    @Override
    public boolean isActiveDownload(int themeID) {
        return false;
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
            }

    @Override
    public void onClick(View v) {
        
        
        switch (v.getId()) {
        
        }
        
        // Any click delivered to this listener reports null to the host, whatever the view id.
        mCallback.onSelectingCustomVideoFlavour(null);
    }

    public void onSelectingHiphop() {
        
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
        // Forwards the selected map to the host unchanged.
        mCallback.onSelectingCustomVideoFlavour(info);
    }

    /**
     * isAdded guards against refreshing after detach, and the null check covers calls made before
     * onCreateView.
     */
    public void update() {
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
