/*
 * Extends the basic store row holder with the calendar frame and days-left text that appear only
 * in the combo layout.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixverio.maker.creators.tube.R;

class StoreListHolder extends StoreSingleItemHolder {
    TextView mDaysLeft;
    FrameLayout mCalander;

    StoreListHolder(DZStoreComboFragment fragment,View view) {
        super(fragment,view);
        mCalander = (FrameLayout) view.findViewById(R.id.calender_layout);
        mDaysLeft = (TextView) view.findViewById(R.id.days_left);
    }
}
