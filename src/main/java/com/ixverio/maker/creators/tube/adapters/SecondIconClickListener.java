/*
 * Sends the secondKeys entry for the page index held in the tapped view's tag to the
 * ShareViewPagerAdapter listener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class SecondIconClickListener implements View.OnClickListener {

    final ShareViewPagerAdapter adapter;

    SecondIconClickListener(ShareViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v){
        int position = (int)v.getTag();
        String platform = adapter.secondKeys[position];
        adapter.listener.onSelectingApp(platform);
    }
}
