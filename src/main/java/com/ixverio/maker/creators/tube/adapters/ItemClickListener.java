/*
 * Sends clicks on clip containers and the footer frame to handleItemClick, which reads the view's
 * tag to tell the footer from a clip.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final ClipTimelineAdapter adapter;

    ItemClickListener(ClipTimelineAdapter clipTimelineAdapter) {
        adapter = clipTimelineAdapter;

    }

    @Override
    public void onClick(View v) {
        adapter.handleItemClick(v);
    }
}
