/*
 * Click listener that records a group and child position when the row is bound and passes both to
 * ExpandableMenuAdapter.handleItemClick, which chooses the action from the group position.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class ExpandableChildClickListener implements View.OnClickListener {

    final ExpandableMenuAdapter adapter;
    final int groupPosition,childPosition;

    ExpandableChildClickListener(ExpandableMenuAdapter adapter, int groupPosition, int childPosition){
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }


    @Override
    public void onClick(View v) {
        adapter.handleItemClick(groupPosition,childPosition);
    }
}
