/*
 * Swipe result for a clip-timeline row that, rather than removing the item, records the swiped
 * position on the adapter and clears its swipeLeft flag. It then rebinds only that row and
 * notifies the adapter's listener. The other overrides only defer to the superclass.
 */
package com.ixverio.maker.creators.tube.adapters;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;

class SwipeRemoveAction extends SwipeResultActionRemoveItem {
    final ClipTimelineAdapter adapter;
    private final int position;

    SwipeRemoveAction(ClipTimelineAdapter ClipTimelineAdapter, ClipTimelineAdapter mHostContext, int position) {
        this.adapter = ClipTimelineAdapter;
        this.position = position;
    }

    @Override
    protected void onPerformAction() {
        super.onPerformAction();
        adapter.swipedPosition = position;
        adapter.swipeLeft = false;
        adapter.notifyItemChanged(position);
        adapter.listener.onItemSwipe();
    }

    @Override
    protected void onSlideAnimationEnd() {
        super.onSlideAnimationEnd();
    }

    @Override
    protected void onCleanUp() {
        super.onCleanUp();
    }
}
