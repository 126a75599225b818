/*
 * Behaves the same as ExpandableChildClickListener, recording a group and child position and
 * passing them to handleItemClick; ExpandableMenuAdapter gives it to the rows of group 2.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.view.View;

class ExpandableGroupClickListener implements View.OnClickListener {

    final ExpandableMenuAdapter adapter;
    final int groupPosition,childPosition;

    ExpandableGroupClickListener(ExpandableMenuAdapter adapter, int groupPosition, int childPosition){
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        adapter.handleItemClick(groupPosition,childPosition);
    }

}
