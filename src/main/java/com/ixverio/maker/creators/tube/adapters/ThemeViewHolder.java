/*
 * Holds one grid cell's views, inherited from DownloadViewHolder, together with the row position
 * that ThemeGridAdapter assigns on each bind. updateDownloadState redraws only this cell's badge
 * and progress from a reported value and leaves that value in the adapter for later binds. onClick
 * either starts or cancels a download for an on-demand theme whose files are missing, or toggles
 * selection through the shared static cache; both paths end in notifyDataSetChanged.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube_framework.download.Downloader;
import com.ixverio.maker.creators.tube_framework.model.Theme;

import java.util.HashMap;

public class ThemeViewHolder extends DownloadViewHolder implements View.OnClickListener {

    final ThemeGridAdapter adapter;

    /**
     * Index into adapter.items, rewritten by getView whenever this recycled holder is rebound.
     */
    int position;

    public ThemeViewHolder(ThemeGridAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    /**
     * Repeats getView's badge logic, but shows the circle for any positive progress without
     * checking for the active download. It then records the progress in adapter.downloadProgress
     * so the next full redraw keeps it.
     */
    public void updateDownloadState(int progress) {
        HashMap<String, Object> mapItem = adapter.items.get(position);

        boolean needDownload = false;

        int id = (int) mapItem.get("FLAVOUR_ID");

        if (mapItem.containsKey("RESOURCE_IS_ON_DEMAND"))
            if ((boolean) mapItem.get("RESOURCE_IS_ON_DEMAND")) {
                Theme theme = adapter.loader.themeFromCode(id);

                if (!adapter.imageFetcher.isThemeDownloaded(theme)) needDownload = true;
            }

        boolean purchased = GateKeepClass.getInstance(adapter.context).isThemeOwned(id);

        if (!purchased) needDownload = true;

        if (needDownload) {
            if (!purchased) rootView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
            else rootView.setBackgroundResource(R.drawable.icon_download_record_theme);
            rootView.setVisibility(View.VISIBLE);
        } else
            rootView.setVisibility(View.GONE);

        if (adapter.playlist.isDownloading((int) mapItem.get("FLAVOUR_ID"))) {
            placeholder.setVisibility(View.VISIBLE);
            if (progress <= 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressCircle.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                progressCircle.setProgress(progress);
                progressCircle.setVisibility(View.VISIBLE);
            }

            adapter.downloadProgress = progress;
        } else {
            placeholder.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Object> mapItem = adapter.items.get(position);

        // A missing on-demand theme toggles its download instead of being selected
        if (mapItem.containsKey("RESOURCE_IS_ON_DEMAND")) {
            if ((boolean) mapItem.get("RESOURCE_IS_ON_DEMAND")) {
                Theme model = adapter.loader.themeFromCode((int) mapItem.get("FLAVOUR_ID"));

                if (!adapter.imageFetcher.isThemeDownloaded(model)) {
                    int id = (int) mapItem.get("FLAVOUR_ID");

                    if (adapter.playlist.isDownloading(id)) {
                        adapter.playlist.cancelDownload(id);
                        // Redraws at once with zero, which never shows the circle, before the full
                        // redraw below.
                        updateDownloadState(0);
                    } else {
                        // Shows the spinner right away, ahead of the playlist's own download
                        // state.
                        progressBar.setVisibility(View.VISIBLE);
                        Downloader downloader = adapter.imageFetcher.createDownloader(model);
                        adapter.playlist.onStartDownload(downloader, id);
                    }
                    adapter.notifyDataSetChanged();

                    // Returning here keeps a download tap from changing the selection.
                    return;
                }
            }
        }

        // Tapping a row flagged SELECTED clears only that flag. The cache still holds this map, so
        // getView keeps highlighting it by FLAVOUR_ID.
        if (mapItem.containsKey("SELECTED") && (boolean) mapItem.get("SELECTED")) {
            mapItem.put("SELECTED", false);
        } else {
            // Otherwise the cached row is unflagged and this row takes its place. Selecting
            // flavour 2 and then 5 leaves 2 false, 5 true and the cache on 5's map before the
            // listener is told.
            if (MediaListAdapter.cache != null) {
                MediaListAdapter.cache.put("SELECTED", false);
            }
            mapItem.put("SELECTED", true);
            MediaListAdapter.cache = mapItem;

            adapter.playlist.onSelectingFlavour(mapItem);
        }
        adapter.notifyDataSetChanged();
    }
}
