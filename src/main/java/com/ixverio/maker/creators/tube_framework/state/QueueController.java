/*
 * Tracks the current item of a multi-item media source and, as playback time moves, reloads or
 * re-seeks items and calls the play callback to continue. The value 300 marks the settled case.
 * pendingDelay returns to 300 once an item is handled and holds another value only after
 * updateOffset could not seek. switchItem returns 300 whenever the item at the given time differs
 * from the current one.
 */
package com.ixverio.maker.creators.tube_framework.state;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSegment;
import com.globaldelight.multimedia.model.MediaSource;

public class QueueController {

    private MediaSource source;
    private MediaItem currentItem;
    private PlayerEvents listener;
    /**
     * Holds 300 when nothing is pending; any other value makes the next updateOffset re-seek
     * before anything else.
     */
    private int pendingDelay = 300;

    public QueueController(MediaSource source, PlayerEvents listener) {
        this.source = source;
        this.listener = listener;
    }

    private boolean canSeek(long timestamp) {
        return this.source.itemAt(timestamp).isSeekable(timestamp);
    }

    public int switchItem(long timestamp, int nextDelay) {
        MediaItem nextItem = this.source.itemAt(timestamp);

        // On the first call, or when the item is the same, it adopts the item and hands nextDelay
        // back unchanged.
        if (currentItem == null || nextItem == currentItem) {
            currentItem = nextItem;
            return nextDelay;
        }

        MediaSegment old = this.currentItem.segment;

        boolean prepareItem = false;
        boolean needsContinue = false;
        if (currentItem.segment == null || !currentItem.segment.isValid())
            prepareItem = true;
        else
            needsContinue = true;

        // If the current item has no valid segment, it returns 300 without adopting the new item,
        // so the next call compares against the same current item again.
        if (prepareItem) {
            return 300;
        } else if (needsContinue) {
            pendingDelay = 300;
            // Re-seeks the outgoing item to its own position and resumes play before the new item
            // is adopted.
            currentItem.seek(currentItem.getPosition());
            listener.play();
        }

        currentItem = nextItem;

        return 300;
    }

    public void handleSeek(long timestamp) {
        // With no valid segment at this time, nothing is loaded or played.
        if (source.itemAt(timestamp).segment == null || !source.itemAt(timestamp).segment.isValid()) {
            return;
        }

        if (timestamp < source.itemAt(timestamp).segment.getEnd()) {
            source.itemAt(timestamp).load();
            listener.play();
            pendingDelay = 300;
        } else {
            MediaSegment next = source.itemAt(timestamp).nextSegment(timestamp);
            // old is captured before setSegment so that its end, not the new segment's, becomes
            // the start of the offset below. With no next segment nothing changes.
            MediaSegment old = source.itemAt(timestamp).segment;

            if (next != null) {
                source.itemAt(timestamp).reset();
                pendingDelay = 300;
                source.itemAt(timestamp).setSegment(next);
                source.itemAt(timestamp).load();

                source.setOffset(old.getEnd(), next.getStart());
                listener.play();
            }
        }
    }

    public void resetItem(long seekTarget) {
        source.itemForPosition(seekTarget).seek(seekTarget);
    }

    public void updateOffset(long timestamp, int nextDelay) {

        int offset = source.indexOf(timestamp);
        // The index returned by indexOf is compared with nextDelay; when they match, the call
        // changes nothing.
        if (nextDelay == offset) {
            return;
        }

        if (pendingDelay != 300) {
            resetItem(timestamp);
        }

        boolean handled = false;
        if (canSeek(timestamp)) {
            handled = true;
            listener.play();
        }

        // Example: nextDelay is 2 and the time cannot be sought. The offset is set with -1, the
        // item at that time becomes current and pendingDelay becomes 2, so the next call re-seeks
        // through resetItem first.
        if (!handled && nextDelay != 300) {
            source.setOffset(timestamp, -1);
            currentItem = source.itemAt(timestamp);
            pendingDelay = nextDelay;
        } else {
            pendingDelay = 300;
        }
    }
}
