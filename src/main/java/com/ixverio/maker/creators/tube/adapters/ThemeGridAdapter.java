/*
 * Renders theme flavours as grid cells, each backed by a HashMap row from the inherited items list
 * and keyed by FLAVOUR_ID, FLAVOUR_NAME, overlay_image and optionally RESOURCE_IS_ON_DEMAND.
 * getView inflates and sizes a cell once, keeps its views in a ThemeViewHolder stored as the view
 * tag, and on every bind redraws the purchase or download badge, the download progress and the
 * selection highlight. Ownership comes from GateKeepClass, download state from the playlist
 * listener, and the selection from the shared static cache. The holder writes progress back into
 * downloadProgress and forces full redraws with notifyDataSetChanged.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.customui.DeterminateCircularProgressBar;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube_framework.model.Theme;

import java.util.HashMap;
import java.util.List;

public class ThemeGridAdapter extends MediaListAdapter {

    private static final String TAG = ThemeGridAdapter.class.getSimpleName();

    /**
     * Holds the last progress written by any ThemeViewHolder while its item was downloading.
     * getView draws it only for the flavour the playlist reports as the active download, so this
     * one shared value feeds a single progress circle.
     */
    int downloadProgress = 0;

    public ThemeGridAdapter(Context context, List<HashMap<String, Object>> objects, FilterSelectionListener playlist) {
        super(context, objects, playlist, 3, 3, true);
    }

    // Sizes each cell so that a 3x3 grid fills the screen area left for it
    @Override
    protected void bindItemView(View listItem) {
        // The cast assumes the cell's parent gave it FrameLayout params; they are changed in place
        // and reassigned so the view lays out again.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listItem.getLayoutParams();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getRealMetrics(metrics);
        // Width drops two outer margins and two horizontal spacings. For example, a 1080 px screen
        // with a 16 px margin and 8 px spacing gives 1080 - 32 - 16 = 1032, so each cell is 344 px
        // wide. The margin is truncated before doubling and the spacing after.
        int width = metrics.widthPixels -
                ((int) context.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2) -
                ((int) ((context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * 2)));
        int height;

        // The single toolbar layout subtracts the toolbar and grid gap once plus a bottom margin.
        // The other layout subtracts toolbar and gap twice and has no bottom margin. Both remove
        // two vertical spacings.
        if (AppUtils.isSingleToolbarLayout(context))
            height = metrics.heightPixels - (((int) context.getResources().getDimension(R.dimen.tool_height)) + ((int) context.getResources().getDimension(R.dimen.total_gap_grid_theme))) - ((int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2)) - ((int) context.getResources().getDimension(R.dimen.bottom_margin));
        else
            height = metrics.heightPixels - (((int) context.getResources().getDimension(R.dimen.tool_height)) + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2 - (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);

        // Integer division drops the remainder, so three cells can fall up to two pixels short of
        // the computed span.
        params.width = width / 3;
        params.height = height / 3;

        listItem.setLayoutParams(params);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;

        if (convertView == null) {
            // Inflation and all one-time setup run only for new views; the context must be an
            // Activity or this cast throws.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.single_theme_grid, null);

            holder = new ThemeViewHolder(this);

            holder.titleText = (TextView) convertView.findViewById(R.id.grid_text);
            holder.secondaryImage = (ImageView) convertView.findViewById(R.id.overlay_image);
            holder.primaryImage = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.container = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.overlayImage = (ImageView) convertView.findViewById(R.id.grid_tick);
            holder.placeholder = convertView.findViewById(R.id.live_preview_progress_overlay);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.live_preview_progress_indeterminate);
            holder.progressCircle = (DeterminateCircularProgressBar) convertView.findViewById(R.id.live_preview_progress_determinate);
            holder.rootView = convertView.findViewById(R.id.live_preview_download_status);

            // Font, size, alignment and the circle's colour and stroke widths never vary by item,
            // so they are set only once per inflated view.
            Typeface typeface = DZDazzleApplication.getAppTypeface();
            holder.titleText.setTypeface(typeface);
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.live_preview_text_size));

            holder.titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            holder.progressCircle.setProgressColor(AppUtils.getColor(context, R.color.app_accent_pink));
            holder.progressCircle.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_inner_width));
            holder.progressCircle.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_outer_width));

            // Sizing runs only on inflation, because recycled views keep the params already set.
            bindItemView(convertView.findViewById(R.id.parent));

            convertView.setTag(holder);
        } else
            holder = (ThemeViewHolder) convertView.getTag();

        // Values are cast unchecked: overlay_image and FLAVOUR_ID must hold Integer values, or
        // unboxing throws.
        HashMap<String, Object> mapItem = items.get(position);

        holder.secondaryImage.setImageResource((Integer) mapItem.get("overlay_image"));

        // Updating the position lets the recycled holder's click and progress callbacks act on the
        // row now shown.
        holder.position = position;

        boolean needDownload = false;

        int id = (int) mapItem.get("FLAVOUR_ID");

        // An on-demand theme needs a download when the image fetcher has not stored its files;
        // rows without the flag, or with it false, skip this check.
        if (mapItem.containsKey("RESOURCE_IS_ON_DEMAND"))
            if ((boolean) mapItem.get("RESOURCE_IS_ON_DEMAND")) {
                Theme theme = loader.themeFromCode(id);

                if (!imageFetcher.isThemeDownloaded(theme)) needDownload = true;
            }

        boolean purchased = GateKeepClass.getInstance(context).isThemeOwned(id);

        // An unowned theme is always badged, and the purchase icon takes precedence over the
        // download icon even when files are also missing.
        if (!purchased) needDownload = true;

        if (needDownload) {
            if (!purchased) holder.rootView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
            else holder.rootView.setBackgroundResource(R.drawable.icon_download_record_theme);
            holder.rootView.setVisibility(View.VISIBLE);
        } else
            holder.rootView.setVisibility(View.GONE);

        // While the playlist reports this flavour as downloading, the placeholder overlay shows.
        // The determinate circle replaces the spinner only when progress above zero has been
        // recorded and this flavour is the active download, since downloadProgress is shared by
        // every row.
        if (playlist.isDownloading((int) mapItem.get("FLAVOUR_ID"))) {
            holder.placeholder.setVisibility(View.VISIBLE);
            if(downloadProgress > 0 && playlist.isActiveDownload((int) mapItem.get("FLAVOUR_ID"))) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressCircle.setProgress(downloadProgress);
                holder.progressCircle.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressCircle.setVisibility(View.GONE);
            }
        } else {
            holder.placeholder.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressCircle.setVisibility(View.GONE);
        }

        // The static cache holds the selected row's map, and its FLAVOUR_ID decides which cell
        // gets the white background, pink title and tint, and tick.
        if (cache != null && cache.containsKey("FLAVOUR_ID")) {
            if ((int) mapItem.get("FLAVOUR_ID") == (int) cache.get("FLAVOUR_ID")) {
                holder.container.setBackgroundResource(R.drawable.white_background);
                holder.titleText.setTextColor(AppUtils.getColor(context, R.color.app_accent_pink));

                DrawableCompat.setTint(holder.secondaryImage.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));

                holder.overlayImage.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setTextColor(AppUtils.getColor(context, R.color.color_white));
                holder.container.setBackground(null);
                holder.overlayImage.setVisibility(View.GONE);

                DrawableCompat.setTint(holder.secondaryImage.getDrawable(), ContextCompat.getColor(context, R.color.color_white));
            }
        } else {
            // Without a selection, flavour 0 is shown as selected
            if ((int) mapItem.get("FLAVOUR_ID") == 0) {
                holder.container.setBackgroundResource(R.drawable.white_background);

                holder.titleText.setTextColor(AppUtils.getColor(context, R.color.app_accent_pink));

                DrawableCompat.setTint(holder.secondaryImage.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));

                holder.overlayImage.setVisibility(View.VISIBLE);
            } else {
                holder.container.setBackground(null);
                holder.overlayImage.setVisibility(View.GONE);

                holder.titleText.setTextColor(AppUtils.getColor(context, R.color.color_white));

                DrawableCompat.setTint(holder.secondaryImage.getDrawable(), ContextCompat.getColor(context, R.color.color_white));
            }
        }

        // The holder doubles as the click listener and reads its current position when tapped.
        convertView.setOnClickListener(holder);

        holder.titleText.setText(mapItem.get("FLAVOUR_NAME").toString());
        holder.overlayImage.setVisibility(View.INVISIBLE);
        rotateViews(holder.titleText, holder.overlayImage, holder.secondaryImage, holder.rootView);

        return convertView;
    }
}
