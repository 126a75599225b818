/*
 * Hides a theme/filter cell's determinate progress ring; ThemeFilterViewHolder posts it to that
 * ring when a download starts.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class ProgressHideRunnable implements Runnable {
    final ThemeFilterViewHolder viewHolder;

    ProgressHideRunnable(ThemeFilterViewHolder holder) {
        this.viewHolder=holder;
    }

    @Override
    public void run() {
        viewHolder.determinateProgress.setVisibility(View.GONE);
    }
}
