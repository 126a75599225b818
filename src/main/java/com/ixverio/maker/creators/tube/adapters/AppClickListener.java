/*
 * Relays a tap on a share-app row to the adapter's listener, with the ResolveInfo at the row's
 * tagged position and the adapter's share text.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class AppClickListener implements View.OnClickListener{

    final ShareAppsAdapter adapter;

    AppClickListener(ShareAppsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = (int)v.getTag();

        adapter.listener.onSelectingApp(adapter.apps.get(position), adapter.shareText);
    }
}
