/*
 * Reads the position tag that NavDrawerAdapter set on the clicked view and reports the title at
 * that position to the adapter's listener.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class NavItemClickListener  implements  View.OnClickListener{
    final NavDrawerAdapter adapter;

    NavItemClickListener(NavDrawerAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {

        int position = (int)v.getTag();
        adapter.listener.onSelectingItem(adapter.titles[position]);
    }

}
