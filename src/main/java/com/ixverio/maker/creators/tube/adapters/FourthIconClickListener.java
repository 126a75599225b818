/*
 * Sends the fourthKeys entry for the page index held in the tapped view's tag to the
 * ShareViewPagerAdapter listener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class FourthIconClickListener implements View.OnClickListener{

    final ShareViewPagerAdapter adapter;

    FourthIconClickListener(ShareViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v){
        int position = (int)v.getTag();
        // An empty key marks a page with no fourth target, so the tap is ignored; page 1 is such a
        // page.
        if(!adapter.fourthKeys[position].equals(""))
        {
            String platform = adapter.fourthKeys[position];
            adapter.listener.onSelectingApp(platform);
        }
    }
}
