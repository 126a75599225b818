/*
 * Reports the share key for a tapped SocialShareAdapter cell and ignores cells whose key is empty.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class ShareItemClickListener implements View.OnClickListener {

    final SocialShareAdapter adapter;
    final int position;

    ShareItemClickListener(SocialShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v){
        // The emptiness test uses the position captured at bind time and the lookup uses the tag;
        // bindItem sets both to the same value.
        int position = (int)v.getTag();
        if(!adapter.shareKeys[this.position].equals("")) {
            String platform = adapter.shareKeys[position];
            adapter.listener.onSelectingApp(platform);
        }
    }
}
