/*
 * Swipe result that holds a row open instead of removing it. Once the swipe is done, it records
 * the row as swiped to the left, rebinds it so onBindViewHolder keeps the slide at -0.3, and
 * notifies the listener.
 */
package com.ixverio.maker.creators.tube.adapters;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;

class SwipeDeleteAction extends SwipeResultActionMoveToSwipedDirection {

    final ClipTimelineAdapter adapter;
    private final int position;
    SwipeDeleteAction(ClipTimelineAdapter clipTimelineAdapter, ClipTimelineAdapter adapters,int _position) {
        adapter = clipTimelineAdapter;
        position = _position;
    }

    @Override
    protected void onCleanUp() {
        super.onCleanUp();
    }

    @Override
    protected void onPerformAction() {
        super.onPerformAction();

            // These two fields are what onBindViewHolder and computeSwipeReaction read to restore
            // the slide or cancel it.
            adapter.swipedPosition = position;
            adapter.swipeLeft = true;
            adapter.notifyItemChanged(adapter.swipedPosition);
            adapter.listener.onItemSwipe();
    }

    @Override
    protected void onSlideAnimationEnd() {
        super.onSlideAnimationEnd();
    }
}
