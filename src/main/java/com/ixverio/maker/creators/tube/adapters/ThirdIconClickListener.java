/*
 * Sends the thirdKeys entry for the page index held in the tapped view's tag to the
 * ShareViewPagerAdapter listener. Empty keys are ignored, such as the one on page 1.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class ThirdIconClickListener implements View.OnClickListener {

    final ShareViewPagerAdapter adapter;

    ThirdIconClickListener(ShareViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v){
        int position = (int)v.getTag();
        if(!adapter.thirdKeys[position].equals("")) {
            String platform = adapter.thirdKeys[position];
            adapter.listener.onSelectingApp(platform);
        }
    }
}
