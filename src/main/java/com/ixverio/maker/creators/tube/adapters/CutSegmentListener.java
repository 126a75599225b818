/*
 * Callbacks the timeline adapter uses to pass cut edits, row removals, moves, swipes and add-clip
 * requests to its host; all times are global.
 */
package com.ixverio.maker.creators.tube.adapters;

public interface CutSegmentListener {

    void onCutSegmentVisible(boolean _show);

    void openNewCutSegment();

    /**
     * When a cut is first opened, end is -1, and endOpenCutSegment later supplies the end.
     */
    void addCutSegment(long start, long end);

    void endOpenCutSegment(long rightTime);

    void removeCutSegment(long time);

    void onAddClip();

    void onSwipeCancel();

    void onItemRemoved(int position);

    void onItemSwipe();

    void onItemMoved(int fromPosition, int toPosition);
}
