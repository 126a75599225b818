/*
 * Holds one theme/filter cell's views and handles taps on its thumbnail, whose tag is the entry
 * map set during binding. A tap on an on-demand theme whose asset is missing only starts or
 * cancels its download and redraws the row. Any other tap on an unselected entry moves the
 * SELECTED flag and the adapter's selectedFlavour and selectedPosition to it, then tells the
 * listener: onFilterSelected for filters, onSelectingFlavour for themes.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.customui.DeterminateCircularProgressBar;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.download.Downloader;

import java.util.HashMap;

public class ThemeFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView thumbnail;
    ImageView musicIcon;
    TextView titleView;
    FrameLayout frame;
    ProgressBar indeterminateProgress;
    View overlay;
    DeterminateCircularProgressBar determinateProgress;
    View downloadStatus;

    final ThemeFilterAdapter adapter;

    ThemeFilterViewHolder(ThemeFilterAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        thumbnail = (ImageView) itemView.findViewById(R.id.grid_image);
        musicIcon = (ImageView) itemView.findViewById(R.id.grid_music_image);
        titleView = (TextView) itemView.findViewById(R.id.grid_text);
        frame = (FrameLayout) itemView.findViewById(R.id.parent);
        Typeface libraryTypeface = DZDazzleApplication.getLibraryTypeface();
        titleView.setTypeface(libraryTypeface);
        indeterminateProgress = (ProgressBar) itemView.findViewById(R.id
                .theme_filter_progress_indeterminate);
        overlay = itemView.findViewById(R.id.theme_filter_progress_overlay);
        determinateProgress = ((DeterminateCircularProgressBar) itemView.findViewById(R.id
                .theme_filter_progress_determinate));
        // Ring color and widths come from the adapter's context, so the adapter must have its
        // context set before holders are created.
        determinateProgress.setProgressColor(AppUtils.getColor(adapter.context, R.color.app_accent_pink));
        determinateProgress.setInnerStrokeWidth(adapter.context.getResources().getDimension(R
                .dimen.edit_download_progress_inner_width));
        determinateProgress.setOuterStrokeWidth(adapter.context.getResources().getDimension(R
                .dimen.edit_download_progress_outer_width));
        downloadStatus = itemView.findViewById(R.id.theme_filter_download_status);
        // The root view's tag is this holder; clicks use the thumbnail's tag instead.
        itemView.setTag(this);
    }

    @Override
    public void onClick(View view) {
        // view is the thumbnail, so its tag holds the entry map; entries without a true
        // RESOURCE_IS_ON_DEMAND go straight to selection.
        HashMap<String, Object> item = (HashMap) view.getTag();
        if (item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get
                ("RESOURCE_IS_ON_DEMAND")).booleanValue()) {
            Theme theme = adapter.themeStore.themeFromCode((Integer) item.get("FLAVOUR_ID"));
            if (!adapter.resourceLoader.isAvailable(theme)) {
                // resource not available yet: toggle its download
                int dataIndex = (Integer) item.get("FLAVOUR_ID");
                // A second tap on a downloading theme cancels it; the ring is reset to 0 either
                // way.
                if (adapter.downloadManager.isDownloading(dataIndex)) {
                    adapter.downloadManager.cancelDownload(dataIndex);
                    determinateProgress.setProgress(0f);
                } else {
                    // The spinner shows at once; the posted runnable then hides the determinate
                    // ring on the UI thread, and the row redraw below sets the final progress
                    // views.
                    indeterminateProgress.setVisibility(View.VISIBLE);
                    determinateProgress.setProgress(0f);
                    determinateProgress.post(new ProgressHideRunnable(this));
                    Downloader downloader = adapter.resourceLoader.createDownloader(theme);
                    adapter.downloadManager.onStartDownload(downloader, dataIndex);
                }
                adapter.notifyItemChanged(getAdapterPosition());
                // Returns without selecting, so an on-demand theme becomes selectable only once
                // its asset is available.
                return;
            }
        }
        if (!(item.containsKey("SELECTED") && ((Boolean) item.get("SELECTED"))
                .booleanValue())) {
            // Only the old entry's flag is cleared here; binding reads the flags, so the full
            // redraw below updates both rows.
            if (adapter.selectedFlavour != null) {
                adapter.selectedFlavour.put("SELECTED", false);
            }
            item.put("SELECTED", true);
            adapter.selectedFlavour = item;
            adapter.selectedPosition = getAdapterPosition();
            if (!item.containsKey("FLAVOUR_ID")) {
                adapter.downloadManager.onFilterSelected(item);
            } else {
                int flavour = (Integer) item.get("FLAVOUR_ID");
                adapter.downloadManager.onSelectingFlavour(item);
            }
        }
        // Runs for every tap that did not start or cancel a download, including taps on the
        // already-selected entry, which change nothing else.
        adapter.notifyDataSetChanged();
    }
}
