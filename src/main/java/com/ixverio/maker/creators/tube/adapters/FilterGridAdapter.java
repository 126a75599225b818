/*
 * Shows filter flavours as a grid of cells sized to fit the screen, with one HashMap from the
 * constructor's list driving each cell. getView inflates a cell once, sizes it through
 * bindItemView and keeps its views in a DownloadViewHolder. On every bind it then sets the title,
 * the not-owned status view and the highlight. The highlight depends on the shared cache field.
 * FlavourClickListener replaces that field with the tapped item's map and then asks for a redraw.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class FilterGridAdapter extends MediaListAdapter {
    public FilterGridAdapter(Context context, List<HashMap<String, Object>> playLists, FilterSelectionListener listener) {
        super(context, playLists, listener, 4, 3, false);
    }

    /**
     * Sizes a cell from the real display metrics, which include system bar areas. It subtracts the
     * configured margins, spacings and toolbar heights, splits the rest into a 3 by 4 grid, edits
     * the layout params in place and sets them back so the change takes effect.
     */
    @Override
    protected void bindItemView(final View v) {
        FrameLayout.LayoutParams params;
        params = (FrameLayout.LayoutParams)v.getLayoutParams();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);

        int width;
        int height;

        int pxlWidth = metrics.widthPixels;
        int pxlHeight = metrics.heightPixels;

        // Fit three columns and four rows of cells into the screen
        width = pxlWidth - (int)(context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2) - (int)(context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * 2);
        if(!AppUtils.hasNavigationBar(context))
            height = pxlHeight - (int)context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3 - (int)(context.getResources().getDimension(R.dimen.tool_height) * 2);
        else
            height = pxlHeight - (int)context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3 - (int)(context.getResources().getDimension(R.dimen.tool_height) * 2);


        // Example: a 1080 by 2160 px screen with margin 16, horizontal spacing 8, vertical spacing
        // 8 and toolbar height 150 gives width 1080 - 32 - 16 = 1032 and height 2160 - 24 - 300 =
        // 1836. Each cell is then 344 by 459 px, because integer division drops the remainder.
        int w = width/3;
        int h = height/4;

        params.width = w;
        params.height = h;

        v.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses the cell's DownloadViewHolder when the view is recycled. Each item map must hold
     * FLAVOUR_NAME and an Integer FILTER_VIDEO_EFFECT, or the lookups and casts below throw.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        DownloadViewHolder viewHolder;
        if(view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.single_grid, null);

            viewHolder = new DownloadViewHolder(this);
            viewHolder.titleText = (TextView)view.findViewById(R.id.grid_text);
            viewHolder.primaryImage = (ImageView)view.findViewById(R.id.grid_image);
            viewHolder.container = (FrameLayout)view.findViewById(R.id.parent);
            viewHolder.overlayImage = (ImageView)view.findViewById(R.id.grid_tick);
            viewHolder.rootView = view.findViewById(R.id.live_preview_download_status);

            // Sizing runs only when a cell is first inflated, so recycled cells keep the size
            // computed then.
            bindItemView(view.findViewById(R.id.parent));

            Typeface proximaSoftLight = DZDazzleApplication.getAppTypeface();
            viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.live_preview_text_size));
            viewHolder.titleText.setTypeface(proximaSoftLight);
            view.setTag(viewHolder);
        }


        else
            viewHolder = (DownloadViewHolder)view.getTag();


        viewHolder.titleText.setText(items.get(position).get("FLAVOUR_NAME").toString());

        rotateViews(viewHolder.titleText, viewHolder.overlayImage, null, viewHolder.rootView);

        // FlavourClickListener reads this map back from the tag and toggles its SELECTED entry, so
        // the tag must be refreshed on every bind.
        viewHolder.primaryImage.setTag(items.get(position));

        HashMap<String, Object> packData = items.get(position);

        // The status view shows only for filters that GateKeepClass does not report as owned.
        if(!GateKeepClass.getInstance(context).isFilterOwned((int)packData.get("FILTER_VIDEO_EFFECT")))
        {
            viewHolder.rootView.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.rootView.setVisibility(View.GONE);
        }

        // With no cached selection, or a cache map holding a FLAVOUR_ID key, the item whose effect
        // is 500 is highlighted. Otherwise the item whose effect equals the cached one is
        // highlighted.
        if(cache == null || cache.containsKey("FLAVOUR_ID"))
        {

            if((int)packData.get("FILTER_VIDEO_EFFECT") == 500) {
                viewHolder.container.setBackgroundResource(R.drawable.white_background);
                viewHolder.titleText.setTextColor(AppUtils.getColor(context, R.color.app_accent_pink));
                DrawableCompat.setTint(viewHolder.overlayImage.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
                viewHolder.overlayImage.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.titleText.setTextColor(AppUtils.getColor(context, R.color.color_white));
                viewHolder.container.setBackground(null);
                viewHolder.overlayImage.setVisibility(View.GONE);
            }
        }
        else
        {
            // Example: if the last tapped item has effect 7, only cells with effect 7 get the
            // white background, pink title and tinted tick. Every other cell is reset, which
            // recycled views need because they may still carry an earlier highlight.
            if((int)packData.get("FILTER_VIDEO_EFFECT") == (int)cache.get("FILTER_VIDEO_EFFECT")) {
                viewHolder.container.setBackgroundResource(R.drawable.white_background);
                viewHolder.titleText.setTextColor(AppUtils.getColor(context, R.color.app_accent_pink));
                DrawableCompat.setTint(viewHolder.overlayImage.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
                viewHolder.overlayImage.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.titleText.setTextColor(AppUtils.getColor(context, R.color.color_white));
                viewHolder.container.setBackground(null);
                viewHolder.overlayImage.setVisibility(View.GONE);
            }
        }

        viewHolder.primaryImage.setOnClickListener(new FlavourClickListener(this, viewHolder));

        return view;
    }
}
