package com.ixverio.maker.creators.tube.customui;

import android.view.View;

/**
 * Shows the purchase or download badge of a dimmed item once the strip has laid the item out.
 */
class ItemRevealRunnable implements Runnable {
    final FilterListAdapter adapter;
    final FilterItemHolder item;

    ItemRevealRunnable(FilterListAdapter adapter, FilterItemHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void run() {
        item.downloadButton.setVisibility(View.VISIBLE);
    }
}
