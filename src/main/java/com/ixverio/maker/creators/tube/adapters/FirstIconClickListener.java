/*
 * Sends the firstKeys entry for the page index held in the tapped view's tag to the
 * ShareViewPagerAdapter listener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class FirstIconClickListener implements View.OnClickListener {

    final ShareViewPagerAdapter adapter;

    FirstIconClickListener(ShareViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v){
        int position = (int)v.getTag();
        String platform = adapter.firstKeys[position];
        adapter.listener.onSelectingApp(platform);
    }
}
