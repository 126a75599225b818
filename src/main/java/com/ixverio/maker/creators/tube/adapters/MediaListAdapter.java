/*
 * Abstract base for grid adapters whose rows are hash maps, built on BaseAdapter. The constructor
 * stores the items, layout sizes and listener, reads the title margin and gets an asset fetcher
 * for subclasses. The range listener is sent columns, rows, the wide flag and the enabled flag
 * whenever it is attached or the enabled flag changes, so it always holds the latest values.
 * rotateViews turns a tile's views to the device angle, and subclasses fill tiles through
 * bindItemView.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube_framework.assets.AssetProvider;
import com.ixverio.maker.creators.tube_framework.assets.AudioClipLoaderFactory;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;

import java.util.HashMap;
import java.util.List;

public abstract class MediaListAdapter extends BaseAdapter {
    /**
     * Static, so one map is shared by every adapter instance, and clearCache on any instance drops
     * it for all of them.
     */
    protected static HashMap<String, Object> cache;
    protected CodeConverter loader = new CodeConverter();
    protected Context context;
    protected List<HashMap<String, Object>> items;
    protected FilterSelectionListener playlist, listener;
    protected OnItemRangeChangeListener rangeListener;
    protected boolean enabled;
    private final int textMarginBottom;
    private final int columns, rows;
    private boolean wide;
    protected AssetProvider imageFetcher;

    public MediaListAdapter(Context context, List<HashMap<String, Object>> items, FilterSelectionListener playlist,
                            int columns, int rows, boolean wide) {
        this.context = context;
        this.items = items;
        // Both fields start as the same reference.
        this.playlist = this.listener = playlist;
        this.columns = columns;
        this.rows = rows;
        this.wide = wide;
        // getDimension returns a float pixel size, and the int cast truncates it, so 12.7 becomes
        // 12.
        textMarginBottom = (int)this.context.getResources().getDimension(R.dimen.grid_text_margin_bottom);
        // The fetcher is set up with its base URL here, before any subclass binds items.
        imageFetcher = AudioClipLoaderFactory.getInstance();
        imageFetcher.setBaseUrl("https://assets.example/On_Demand/Themes/");
    }

    public void clearCache() {
        cache = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Always returns null, and getItemId always returns 0, so items cannot be looked up through
     * these methods; subclasses read the items list directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /** Rotates the title, image and optional icons to match the device angle and places the title accordingly. */
    protected void rotateViews(TextView videoTitle, ImageView videoImage, ImageView favouriteIcon, View convertView) {
        // Measuring with 0 specs (UNSPECIFIED) gives the title's natural width and height, which
        // the margin arithmetic below relies on.
        videoTitle.measure(0, 0);
        FrameLayout.LayoutParams videoTitleLayoutParams = (FrameLayout.LayoutParams)videoTitle.getLayoutParams();
        if (DZDazzleApplication.getDeviceAngle() == 0) {
            videoTitle.setRotation(270.0f);
            videoImage.setRotation(270.0f);
            if (favouriteIcon != null) favouriteIcon.setRotation(270.0f);
            if (convertView != null) convertView.setRotation(270.0f);
            videoTitleLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // Rotation turns the view about its centre, so the unrotated width still takes up
            // layout space; this offset moves the turned text to the edge. For example, height 40,
            // width 200 and margin 10 give 20 - 100 + 10 = -70.
            videoTitleLayoutParams.rightMargin = (videoTitle.getMeasuredHeight() / 2 - videoTitle.getMeasuredWidth() / 2) + textMarginBottom;
            videoTitleLayoutParams.leftMargin = 0;
            videoTitleLayoutParams.topMargin = 0;
            videoTitleLayoutParams.bottomMargin = 0;
        } else if (DZDazzleApplication.getDeviceAngle() == 1) {
            videoTitle.setRotation(90.0f);
            videoImage.setRotation(90.0f);
            if (favouriteIcon != null) favouriteIcon.setRotation(90.0f);
            if (convertView != null) convertView.setRotation(90.0f);
            videoTitleLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            videoTitleLayoutParams.leftMargin = (videoTitle.getMeasuredHeight() / 2 - videoTitle.getMeasuredWidth() / 2) + textMarginBottom;
            videoTitleLayoutParams.rightMargin = 0;
            videoTitleLayoutParams.topMargin = 0;
            videoTitleLayoutParams.bottomMargin = 0;
        } else if (DZDazzleApplication.getDeviceAngle() == 3) {
            videoTitle.setRotation(180.0f);
            videoImage.setRotation(180.0f);
            if (favouriteIcon != null) favouriteIcon.setRotation(180.0f);
            if (convertView != null) convertView.setRotation(180.0f);
            videoTitleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            videoTitleLayoutParams.topMargin = textMarginBottom;
            videoTitleLayoutParams.leftMargin = 0;
            videoTitleLayoutParams.rightMargin = 0;
            videoTitleLayoutParams.bottomMargin = 0;
        } else {
            videoTitle.setRotation(0.0f);
            videoImage.setRotation(0.0f);
            if (favouriteIcon != null) favouriteIcon.setRotation(0.0f);
            if (convertView != null) convertView.setRotation(0.0f);
            videoTitleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            videoTitleLayoutParams.bottomMargin = textMarginBottom;
            videoTitleLayoutParams.leftMargin = 0;
            videoTitleLayoutParams.rightMargin = 0;
            videoTitleLayoutParams.topMargin = 0;
        }
        // The params object is changed in place, but setting it again is what makes the view lay
        // itself out with the new values.
        videoTitle.setLayoutParams(videoTitleLayoutParams);
    }

    public void setListener(OnItemRangeChangeListener listener) {
        this.rangeListener = listener;
        // Sends the current state at once, so a newly attached listener starts in sync without
        // waiting for a change.
        if (this.rangeListener != null) this.rangeListener.onItemRangeChangedWithFlags(columns, rows, wide, enabled);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Each change sends all four values again, not only the enabled flag.
        if (rangeListener != null) this.rangeListener.onItemRangeChangedWithFlags(columns, rows, wide, enabled);
    }

    /** The grid's range listener draws its cells across (landscape) or down. */
    public void setLandscape(boolean landscape) {
        // The landscape flag is stored in the enabled field; there is no separate landscape state.
        setEnabled(landscape);
    }

    public void release() {
        // After release, setEnabled and setLandscape notify no one until setListener is called
        // again.
        rangeListener = null;
    }

    protected abstract void bindItemView(View convertView);
}
