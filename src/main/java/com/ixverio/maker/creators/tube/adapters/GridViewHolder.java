/*
 * Drives one theme or filter grid cell: it shows the purchase or download badge and the download
 * progress, and it handles taps on the cell. updateDownloadProgress reads the adapter's item at
 * position and rebuilds the badge and progress views from ownership, download state and the given
 * progress. onClick reads data and either starts or cancels a download for an on-demand theme that
 * is not yet downloaded, or toggles the cell's selection through the shared
 * MediaListAdapter.cache. Every path through onClick that changes state ends in
 * adapter.notifyDataSetChanged, so getView redraws all cells.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube_framework.download.Downloader;
import com.ixverio.maker.creators.tube_framework.model.Theme;

import java.util.HashMap;

public class GridViewHolder extends DownloadViewHolder implements View.OnClickListener {

	/**
	 * Item bound by the latest getView call. onClick reads this field, not adapter.items.
	 */
	public HashMap<String, Object> data;
	/**
	 * Also set by getView. updateDownloadProgress looks the item up by this index, so it must stay
	 * in step with data.
	 */
	int position;
	final ThemeGridAdapter2 adapter;

	public GridViewHolder(ThemeGridAdapter2 adapter) {
		super(adapter);
		this.adapter = adapter;
	}

	/**
	 * A progress of 0 or less shows the indeterminate bar, and a higher value shows the circle.
	 * For example, 40 sets the circle to 40 and stores 40 in adapter.downloadProgress, so later
	 * getView calls can redraw the same value.
	 */
	public void updateDownloadProgress(int progress) {
		HashMap<String, Object> urlItem = adapter.items.get(position);
		int flavourID = (int) urlItem.get("FLAVOUR_ID");

		boolean needsDownload = false;

		if (urlItem.containsKey("RESOURCE_IS_ON_DEMAND")
				&& ((boolean) urlItem.get("RESOURCE_IS_ON_DEMAND")) == true) {
			Theme flavour = adapter.loader.themeFromCode(flavourID);

			if (!adapter.imageFetcher.isThemeDownloaded(flavour)) {
				needsDownload = true;
			}
		}
		boolean isOwned = GateKeepClass.getInstance(adapter.context)
				.isThemeOwned(flavourID);
		// A theme that is not owned always shows a badge, even if it is downloaded, and the
		// purchase icon below takes precedence over the download icon.
		if (!isOwned)
			needsDownload = true;

		if (needsDownload) {
			if (!isOwned) {
				rootView.setBackgroundResource(R.drawable.icon_purchase_record_theme);
			} else {
				rootView.setBackgroundResource(R.drawable.icon_download_record_theme);
			}
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}

		if (adapter.listener.isDownloading((int) adapter.items.get(position).get(
				"FLAVOUR_ID"))) {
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
		final HashMap<String, Object> urlItem = data;
		if (urlItem.containsKey("RESOURCE_IS_ON_DEMAND")
				&& ((boolean) urlItem.get("RESOURCE_IS_ON_DEMAND")) == true) {
			Theme flavour = adapter.loader
					.themeFromCode((int) urlItem.get("FLAVOUR_ID"));

			if (!adapter.imageFetcher.isThemeDownloaded(flavour)) {

				int flavourID = (int) urlItem.get("FLAVOUR_ID");
				// A tap during a download cancels it and rebuilds this cell's indicators with
				// progress 0.
				if (adapter.listener.isDownloading(flavourID)) {
					adapter.listener.cancelDownload(flavourID);
					updateDownloadProgress(0);
				} else {
					progressBar.setVisibility(View.VISIBLE);

					Downloader downloader = adapter.imageFetcher.createThemeDownloader(flavour);
					adapter.listener.onStartDownload(downloader, flavourID);
				}

				adapter.notifyDataSetChanged();
				// The early return means a tap on an undownloaded on-demand theme never changes
				// the selection.
				return;
			}

		}

		// Tapping the selected item deselects it, and the listener is not told.
		if (urlItem.containsKey("SELECTED")
				&& (boolean) urlItem.get("SELECTED") == true)
			urlItem.put("SELECTED", false);
		else {

			// The previously selected item loses its flag, so at most one item in the shared cache
			// is marked SELECTED.
			if (MediaListAdapter.cache != null) {
				MediaListAdapter.cache.put("SELECTED", false);
			}
			urlItem.put("SELECTED", true);
			MediaListAdapter.cache = urlItem;
			// The FLAVOUR_ID key is what separates a theme from a filter.
			if (urlItem.containsKey("FLAVOUR_ID")) {
				adapter.listener.onSelectingFlavour(urlItem);
			} else {
				adapter.listener.onFilterSelected(urlItem);

			}
		}
		adapter.notifyDataSetChanged();
	}

}
