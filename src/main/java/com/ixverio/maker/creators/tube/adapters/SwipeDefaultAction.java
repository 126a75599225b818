/*
 * Swipe result for clip-timeline rows that keeps the swipe library's default handling; both
 * overrides only call the superclass.
 */
package com.ixverio.maker.creators.tube.adapters;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;

class SwipeDefaultAction extends SwipeResultActionDefault {
    SwipeDefaultAction(ClipTimelineAdapter contentAdapter, int position) {
    }

    @Override
    protected void onPerformAction() {
        super.onPerformAction();
    }

    @Override
    protected void onCleanUp() {
        super.onCleanUp();
    }
}
